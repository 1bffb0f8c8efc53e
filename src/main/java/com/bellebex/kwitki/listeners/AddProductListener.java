/*
 * Callback receiving a boolean result once adding a product finishes.
 */
package com.bellebex.kwitki.listeners;

public interface AddProductListener {
    void onAddProductFinished(boolean p_result);
}
