/*
 * Callback receiving a boolean result once a document status check finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentCheckStatusListener {
    void onDocumentCheckStatusFinished(boolean result);
}
