/*
 * Callback with no arguments, invoked once temporary-user registration finishes.
 */
package com.bellebex.kwitki.listeners;

public interface RegisterTempUserListener {
    void onRegisterTempUserFinished();
}
