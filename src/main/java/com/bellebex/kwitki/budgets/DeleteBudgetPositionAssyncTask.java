/*
 * Deletes one named position from a budget on the server in the background, retrying once after
 * re-login when the token has expired. The list position given at construction is not sent to the
 * server; it is passed back unchanged with the outcome so the caller can update that row. On
 * failure the listener is called before the error toast appears.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

public class DeleteBudgetPositionAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	
	private DeleteSinglePositionFromBudgetListener listener;
	private Context context;
	private String budgetDate;
	private String positionToRemove;
	private int position;
	
	public DeleteBudgetPositionAssyncTask(Context con,String data, String positionName, int pos,DeleteSinglePositionFromBudgetListener l){
		context = con;
		budgetDate = data;
		positionToRemove = positionName;
		listener = l;
		position = pos;
		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		int serverStatus = ExpensesConnectionManager.deleteBudgetPosition(context, budgetDate, positionToRemove);
		// status 3: session expired, log in again and retry once
		if(serverStatus == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			serverStatus = ExpensesConnectionManager.deleteBudgetPosition(context, budgetDate, positionToRemove);
		} 
		return serverStatus;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Any status other than RESPONSE_CORRECT reports false, including a token expiry that
		// persists after the retry.
		if(result == Constants.RESPONSE_CORRECT){
			listener.onDeleteSinglePositionFromBudgetFinished(true,position);
        } else {
        	listener.onDeleteSinglePositionFromBudgetFinished(false,position);
        	ToastGenerator.showToastWithErrorId(context, result);
        }
		super.onPostExecute(result);
	}
}
