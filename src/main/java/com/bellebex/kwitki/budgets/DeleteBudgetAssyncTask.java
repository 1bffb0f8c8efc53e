/*
 * Deletes the budget named by the given string on the server, off the main thread, and reports the
 * outcome to a DeleteBudgetListener. The background step retries once after re-login when the
 * token has expired. onPostExecute runs on the main thread, shows an error toast for any failing
 * status, and then notifies the listener.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.listeners.DeleteBudgetListener;
import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

public class DeleteBudgetAssyncTask extends ThreadPoolAsyncTask <Void, Void, Integer> {

	private DeleteBudgetListener onDeleteBudgetListener;
	private Context context;
	private String budgetDate;
	
	public DeleteBudgetAssyncTask(Context con,String data,DeleteBudgetListener listener){
		context = con;
		budgetDate = data;
		onDeleteBudgetListener = listener;
	}
	
	@Override
	protected Integer doInBackground(Void ... params) {
		int serverStatus = ExpensesConnectionManager.deleteBudget(context,budgetDate);
		// status 3: session expired, log in again and retry once
		if(serverStatus == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			serverStatus = ExpensesConnectionManager.deleteBudget(context,budgetDate);
		} 
		return serverStatus;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any status other than RESPONSE_CORRECT is reported as failure, including a token expiry
		// that persists after the retry.
		if(result == Constants.RESPONSE_CORRECT){

			onDeleteBudgetListener.onDeleteBudgetFinished(true);
			
        } else {
        	ToastGenerator.showToastWithErrorId(context, result);
        	onDeleteBudgetListener.onDeleteBudgetFinished(false);
        }
		super.onPostExecute(result);
	}

	
	
}
