/*
 * Callback receiving a boolean result once a document price update finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentUpdatePriceListener {
    void onDocumentUpdatePriceFinished(boolean p_result);
}
