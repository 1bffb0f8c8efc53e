/*
 * Callback receiving a boolean result once removing a document's tag finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DeleteTagForDocumentListener {
    void onDeleteTagForDocumentFinished(boolean p_success);
}
