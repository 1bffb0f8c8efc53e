/*
 * Callback receiving a boolean result once deleting a budget finishes.
 */
package com.bellebex.kwitki.listeners;

public interface DeleteBudgetListener {
    void onDeleteBudgetFinished(boolean p_result);
}
