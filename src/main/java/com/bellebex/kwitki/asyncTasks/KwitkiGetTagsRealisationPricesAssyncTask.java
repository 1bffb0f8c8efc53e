/*
 * Asks the server, through ExpensesConnectionManager, for the realised prices of a list of budget
 * positions between two date strings. It logs the user in again and retries once on an expired
 * token. onPostExecute passes true to the listener on success, and every other status is dropped
 * after a log line, so the listener hears nothing on failure.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.util.Log;

import com.bellebex.kwitki.budgets.BLPosition;
import com.bellebex.kwitki.listeners.GetTagsRealisationPricesListener;
import com.bellebex.kwitki.myexpenses.ExpensesConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class KwitkiGetTagsRealisationPricesAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	private Context context;
	/**
	 * The list is passed as is to both server calls, and the field holds the caller's own list
	 * rather than a copy.
	 */
	private List<BLPosition> tagsWithPlannedPrice;
	private String beginDate, endDate;
	private GetTagsRealisationPricesListener listener;

	public KwitkiGetTagsRealisationPricesAssyncTask(Context context, List<BLPosition> tagsWithPlannedPrice, String beginDate,
			String endDate, GetTagsRealisationPricesListener listener) {
		this.context = context;
		this.tagsWithPlannedPrice = tagsWithPlannedPrice;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int status = ExpensesConnectionManager.getTagsRealisationPrices(context, tagsWithPlannedPrice, beginDate, endDate);
		// status 3: log the user in again and retry once
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ExpensesConnectionManager.getTagsRealisationPrices(context, tagsWithPlannedPrice, beginDate, endDate);
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Logs the fixed text "result", not the status value itself.
		Log.i("tagRealisation", "result");
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			listener.onGetTagsRealisationPricesFinished(true);
			break;
		}
		super.onPostExecute(result);
	}

}
