/*
 * A background task that fetches the by-shop expense report for a date range. It parses the reply,
 * sets each item's percentage and sorts the list, then hands the status code to the UI thread. A
 * token-expired reply triggers a re-login and one retry, and only the retry's result counts. On
 * success onPostExecute gives the prepared list to the listener. On any other code it shows an
 * error toast, and the listener is not called.
 */
package com.bellebex.kwitki.myexpenses;

import android.content.Context;
import android.util.Log;

import com.bellebex.kwitki.listeners.GetDocumentsListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ServerResponse;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class GetExpensesForShopsAssyncTask extends
		ThreadPoolAsyncTask<Void, Void, Integer> {

	private GetExpensesListener expensesListener;
	Context context;
	private static String TAG = "GetExpensesForShopsAssyncTask";
	List<Expense> expensesList;
	GetDocumentsListener getDocumentsListener;
	/**
	 * The range bounds are passed unchanged to the connection manager on both attempts.
	 */
	String dateSince;
	String dateFor;

	public GetExpensesForShopsAssyncTask(Context context,
			GetExpensesListener expensesListener, String dateSince,
			String dateFor) {
		this.context = context;
		this.expensesListener = expensesListener;
		this.dateSince = dateSince;
		this.dateFor = dateFor;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.i(TAG, "Do in background started");
		ServerResponse serverResponse = ExpensesConnectionManager
				.getExpensesReportForShops(context, dateSince, dateFor);
		// status 3: session expired, log in again and retry once
		if (serverResponse.getStatusCode() == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			serverResponse = ExpensesConnectionManager
					.getExpensesReportForShops(context, dateSince, dateFor);
			// If the retry fails too, its status code, not the expired one, goes to onPostExecute.
			if (serverResponse.getStatusCode() == Constants.RESPONSE_SUCCESS) {
				expensesList = ExpensesParser
						.parseShopExpensesListFromJson(serverResponse.getData());
				ExpensesTools.setExpensePercentageForList(expensesList);
				ExpensesTools.sortExpensesList(expensesList);
			}
		} else if (serverResponse.getStatusCode() == Constants.RESPONSE_SUCCESS) {
			expensesList = ExpensesParser
					.parseShopExpensesListFromJson(serverResponse.getData());
			ExpensesTools.setExpensePercentageForList(expensesList);
			ExpensesTools.sortExpensesList(expensesList);
		}
		Log.i(TAG, "Do in background finished");
		// expensesList is set only on success, so onPostExecute must read it only for that same
		// code.
		return serverResponse.getStatusCode();
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		Log.i(TAG, "On post execute");
		// This check has to use the same constant as doInBackground, or the listener would get a
		// list that was never filled.
		if (result == Constants.RESPONSE_SUCCESS) {
			Log.i(TAG, "On post execute response success");
			expensesListener.onGetExpensesFinished(expensesList);
		} else {
			Log.i(TAG, "On post execute response error");
			ToastGenerator.showToastWithErrorId(context, result);
		}

	}
}
