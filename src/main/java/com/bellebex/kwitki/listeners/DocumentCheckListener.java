/*
 * Callback receiving an integer result once a document check finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentCheckListener {
    void onDocumentCheckFinished(int p_result);
}
