/*
 * Callback receiving a boolean result once a document attribute update finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentUpdateShopNameListener {
    void onDocumentUpdateAttributeFinished(boolean p_result);
}
