/*
 * Callback through which the report tasks deliver their prepared expense list.
 */
package com.bellebex.kwitki.myexpenses;

import java.util.List;

public interface GetExpensesListener {
	public void onGetExpensesFinished(List<Expense> list);
}
