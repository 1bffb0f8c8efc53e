/*
 * Callback receiving a file name once a PDF download finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DownloadPdfFileListener {
    void downloadPdfFileFinished(String p_fileName);
}
