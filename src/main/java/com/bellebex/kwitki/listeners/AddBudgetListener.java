/*
 * Callback receiving a boolean result once adding a budget finishes.
 */
package com.bellebex.kwitki.listeners;

public interface AddBudgetListener {
    void onAddBudgetFinished(boolean p_result);
}
