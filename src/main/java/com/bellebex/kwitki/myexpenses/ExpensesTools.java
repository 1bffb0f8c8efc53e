/*
 * Works on an expense list in place: it fills in each item's share of the list total, then sorts
 * the items in Expense's natural order.
 */
package com.bellebex.kwitki.myexpenses;

import android.util.Log;

import java.util.Collections;
import java.util.List;

public class ExpensesTools {
	private static String TAG = "ExpensesTools";

	public static List<Expense> setExpensePercentageForList(
			List<Expense> expenses) {
		Log.i(TAG, "setExpensePercentageForList");
		double totalExpenses = 0;
		for (Expense expense : expenses) {
			totalExpenses += expense.getPrice();
		}
		for (Expense expense : expenses) {
			double percentage = 0;
			// Prices of 30 and 70 give 30 and 70 percent. A total of zero or less gives every item
			// 0 and avoids dividing by zero.
			if (totalExpenses > 0) {
				percentage = (expense.getPrice() / totalExpenses) * 100;
			}
			expense.setPercentage(percentage);
		}
		return expenses;
	}

	public static void sortExpensesList(List<Expense> expenses) {
		Log.i(TAG, "sortExpensesList");
		// The order comes entirely from Expense's compareTo.
		Collections.sort(expenses);
	}
}
