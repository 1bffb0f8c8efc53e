/*
 * Callback receiving an array of file names once downloading finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DownloadSelectedFilesListener {
    void onDownloadFinished(String[] p_fileNames);
}
