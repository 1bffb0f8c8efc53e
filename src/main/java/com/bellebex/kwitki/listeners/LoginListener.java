/*
 * Callback with no arguments, invoked once a login attempt finishes.
 */
package com.bellebex.kwitki.listeners;

public interface LoginListener {
    void onLoginFinished();
}
