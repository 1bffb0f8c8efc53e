/*
 * Callback receiving a boolean result once editing a product finishes.
 */
package com.bellebex.kwitki.listeners;

public interface EditProductListener {
    void onEditProductFinished(boolean p_result);
}
