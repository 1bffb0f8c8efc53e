/*
 * Callback receiving a file id once its thumbnail download finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DownloadThumbnailListener {
    void onThumbnailDownloadFinished(long p_fileId);
}
