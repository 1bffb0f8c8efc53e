/*
 * Callback with no arguments, invoked once a document deletion finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DeleteDocumentListener {
    void onDocumentDeleteFinished();
}
