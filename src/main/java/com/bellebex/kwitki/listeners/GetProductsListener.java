/*
 * Callback with no arguments, invoked once fetching products finishes.
 */
package com.bellebex.kwitki.listeners;

public interface GetProductsListener {
    void onGetProductsFinished();
}
