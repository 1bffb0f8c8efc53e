/*
 * Callback with no arguments, invoked once fetching tags finishes.
 */
package com.bellebex.kwitki.listeners;

public interface GetTagsListener {
    public void onGetTagsFinished();
}
