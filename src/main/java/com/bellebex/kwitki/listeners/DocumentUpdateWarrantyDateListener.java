/*
 * Callback receiving a boolean result once a warranty-date update finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentUpdateWarrantyDateListener {
    void onDocumentUpdateWarrantyDateListener(boolean p_result);
}
