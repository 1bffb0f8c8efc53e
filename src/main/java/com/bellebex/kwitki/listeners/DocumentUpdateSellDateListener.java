/*
 * Callback receiving a boolean result once a sell-date update finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentUpdateSellDateListener {
    void onDocumentUpdateSellDateFinished(boolean p_result);
}
