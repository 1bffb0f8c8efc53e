/*
 * Reports whether a single-position delete succeeded and which list row it concerns.
 */
package com.bellebex.kwitki.budgets;

public interface DeleteSinglePositionFromBudgetListener {

	public void onDeleteSinglePositionFromBudgetFinished(boolean isSuccessful,int position);
	
}
