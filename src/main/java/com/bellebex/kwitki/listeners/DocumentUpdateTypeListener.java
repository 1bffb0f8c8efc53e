/*
 * Callback receiving a boolean result once editing the receipt type finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DocumentUpdateTypeListener {
    void onEditReceiptTypeFinished(boolean m_result);
}
