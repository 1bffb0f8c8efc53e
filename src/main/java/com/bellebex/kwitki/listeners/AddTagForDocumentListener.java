/*
 * Callback receiving a boolean result once tagging a document finishes.
 */
package com.bellebex.kwitki.listeners;

public interface AddTagForDocumentListener {
    void onAddTagForDocumentFinished(boolean p_success);
}
