/*
 * Callback receiving a boolean result once converting a temporary user finishes.
 */
package com.bellebex.kwitki.listeners;

public interface EditTempUserToNormalListener {
    void editTempUserToNormalFinished(boolean result);
}
