/*
 * Requests amounts for the given begin and end dates and planned tags, and hands the parsed
 * positions to a listener. doInBackground retries once after re-login when the token has expired,
 * and parses the reply only when the final status is RESPONSE_CORRECT. onPostExecute runs on the
 * main thread and passes those positions on success, or null plus an error toast otherwise.
 * Because parsing and delivery depend on the same status, a success always delivers a non-null
 * list, possibly empty.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;

import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ServerResponse;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.ToastGenerator;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class GetRealisationFromPreviousForCurrentBudgetAssyncTask extends
		ThreadPoolAsyncTask<Void, Void, Integer> {

	private Context context;
	private GetRealisationPriceAsPlannedListener listener;
	private List<BLPosition> positions;
	private List<Tag> tags;
	private String beginDate;
	private String endDate;
	
	public GetRealisationFromPreviousForCurrentBudgetAssyncTask(Context context,String beginD,String endD,List<Tag> plannedTags,GetRealisationPriceAsPlannedListener l){
		this.context = context;
		beginDate = beginD;
		endDate = endD;
		tags = plannedTags;
		listener = l;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		ServerResponse response = ExpensesConnectionManager.getRealisationFromPrevoiusMonthAsPlannedForCurrentBudget(context, beginDate, endDate, tags);
		// status 3: session expired, log in again and retry once
		if (response.getStatusCode() == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			response = ExpensesConnectionManager.getRealisationFromPrevoiusMonthAsPlannedForCurrentBudget(context, beginDate, endDate, tags);
			if (response.getStatusCode() == Constants.RESPONSE_CORRECT) {
				positions = BudgetTools.parseJsonAndSetPlannedPriceForTags(response.getData());
			}
		} else if (response.getStatusCode() == Constants.RESPONSE_CORRECT) {
			positions = BudgetTools.parseJsonAndSetPlannedPriceForTags(response.getData());
		}
		// Returns the status of the last request made, so an expiry that persists after the retry
		// reaches onPostExecute as a failure.
		return response.getStatusCode();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (result == Constants.RESPONSE_CORRECT) {

			listener.onGetRealisationPriceAsPlannedFinished(true, positions);

		} else {

			listener.onGetRealisationPriceAsPlannedFinished(false, null);
			ToastGenerator.showToastWithErrorId(context, result);
		}
		super.onPostExecute(result);
	}
	
	
}
