/*
 * The same fetch, retry and prepare flow as the shop task, for the by-tag report and its parser.
 * Success here is RESPONSE_CORRECT, and it decides both whether the list is built and whether it
 * is delivered. Unlike the shop task, a failure still calls the listener, with null, before the
 * error toast. Listeners must therefore accept a null list.
 */
package com.bellebex.kwitki.myexpenses;

import android.content.Context;
import android.util.Log;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.listeners.GetDocumentsListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ServerResponse;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class GetExpensesForTagsAssyncTask extends
		ThreadPoolAsyncTask<Void, Void, Integer> {

	private static String TAG = "GetExpensesAssyncTask";
	List<Expense> expensesList;
	GetDocumentsListener getDocumentsListener;
	MySQLiteHelper database;
	private GetExpensesListener expensesListener;
	Context context;
	String dateSince;
	String dateFor;
	int status;

	public GetExpensesForTagsAssyncTask(Context context,
			GetExpensesListener expensesListener, String dateSince,
			String dateFor) {
		Log.i(TAG, "GetExpensesAssyncTask created");
		this.expensesListener = expensesListener;
		this.context = context;
		this.dateSince = dateSince;
		this.dateFor = dateFor;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.i(TAG, "GetExpensesAssyncTask doInBackGround");
		ServerResponse serverResponse = ExpensesConnectionManager
				.getExpensesReportForTags(context, dateSince, dateFor);
		// status 3: session expired, log in again and retry once
		if (serverResponse.getStatusCode() == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			serverResponse = ExpensesConnectionManager
					.getExpensesReportForTags(context, dateSince, dateFor);
			// After the single retry, any status other than RESPONSE_CORRECT leaves expensesList
			// null, and that status is returned.
			if (serverResponse.getStatusCode() == Constants.RESPONSE_CORRECT) {
				expensesList = ExpensesParser
						.parseTagExpensesListFromJson(serverResponse.getData());
				ExpensesTools.setExpensePercentageForList(expensesList);
				ExpensesTools.sortExpensesList(expensesList);
			}
		} else if (serverResponse.getStatusCode() == Constants.RESPONSE_CORRECT) {
			expensesList = ExpensesParser
					.parseTagExpensesListFromJson(serverResponse.getData());
			ExpensesTools.setExpensePercentageForList(expensesList);
			ExpensesTools.sortExpensesList(expensesList);
		}
		return serverResponse.getStatusCode();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Must match the constant tested in doInBackground, since expensesList is only filled when
		// that constant matched.
		if (result == Constants.RESPONSE_CORRECT) {
			expensesListener.onGetExpensesFinished(expensesList);
		} else {
			// This covers every failure, including a failed retry after re-login.
			expensesListener.onGetExpensesFinished(null);
			ToastGenerator.showToastWithErrorId(context, result);
		}
		super.onPostExecute(result);
	}

}
