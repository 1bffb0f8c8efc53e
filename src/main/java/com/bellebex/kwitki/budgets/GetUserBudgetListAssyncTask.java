/*
 * Fetches the user's budget from the server on a background thread and reports success or failure
 * to a listener on the UI thread. doInBackground may call the server twice, and onPostExecute
 * turns RESPONSE_CORRECT into true and any other status into false plus an error toast chosen by
 * that status.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.listeners.GetUserBudgetListener;
import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

public class GetUserBudgetListAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{
	private Context context;
	private GetUserBudgetListener onGetUserBudgetListener;
	
	public GetUserBudgetListAssyncTask(Context context, GetUserBudgetListener onGetUserBudgetListener){
		this.context = context;
		this.onGetUserBudgetListener = onGetUserBudgetListener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Only this status code is passed on to onPostExecute; the task keeps no fetched data of
		// its own.
		int status = ExpensesConnectionManager.getBudget(context);
		// 3: session expired, log in again and retry once
		if(status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			// The second status replaces the first, so an expiry on the retry is reported as a
			// failure rather than retried again.
			status = ExpensesConnectionManager.getBudget(context);
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(result.intValue() == Constants.RESPONSE_CORRECT){
			onGetUserBudgetListener.onGetUserBudgetFinished(true);
		}else{
			onGetUserBudgetListener.onGetUserBudgetFinished(false);
			// The listener is told first; the toast then shows the message for the raw status
			// code.
			ToastGenerator.showToastWithErrorId(context, result);
		}
		
		super.onPostExecute(result);
	}

}
