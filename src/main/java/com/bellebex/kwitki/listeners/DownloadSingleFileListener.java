/*
 * Callback receiving a boolean result and file name after a download.
 */
package com.bellebex.kwitki.listeners;

public interface DownloadSingleFileListener {
    void onDownloadSingleFileFinished(boolean p_result, String p_fileName);
}
