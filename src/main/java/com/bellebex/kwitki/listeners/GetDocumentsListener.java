/*
 * Callback with no arguments, invoked once fetching documents finishes.
 */
package com.bellebex.kwitki.listeners;

public interface GetDocumentsListener {
    void onGetDocumentsFinished();
}
