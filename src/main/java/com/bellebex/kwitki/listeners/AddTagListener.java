/*
 * Callback receiving a boolean result once adding a tag finishes.
 */
package com.bellebex.kwitki.listeners;

public interface AddTagListener {
    void onAddTagFinished(boolean p_success);
}
