/*
 * Callback receiving a username and password once registration finishes.
 */
package com.bellebex.kwitki.listeners;

public interface RegistrationListener {
    void onRegistrationFinished(String username, String password);
}
