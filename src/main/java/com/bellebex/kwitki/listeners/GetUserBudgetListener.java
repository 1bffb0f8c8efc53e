/*
 * Callback receiving a boolean result once fetching the user's budget finishes.
 */
package com.bellebex.kwitki.listeners;

public interface GetUserBudgetListener {
    void onGetUserBudgetFinished(boolean p_result);
}
