/*
 * Fetches the products for a receipt from the server and then either notifies a listener or shows
 * a toast for the kind of failure. doInBackground calls ConnectionManager.getProductsForKwitek
 * with the stored context and database. When the token has expired it logs the user in again and
 * repeats the call once, then returns the status code. onPostExecute switches on that code to
 * decide what the user sees.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.listeners.GetProductsListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiGetProductsForReceiptAssynTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	GetProductsListener getProductsListener;
	MySQLiteHelper database;

	public KwitkiGetProductsForReceiptAssynTask(Context context,
			MySQLiteHelper database, GetProductsListener getProductsListener) {
		this.context = context;
		this.database = database;
		this.getProductsListener = getProductsListener;

	}

	@Override
	protected Integer doInBackground(Void... params) {

		int result = ConnectionManager.getProductsForKwitek(context, database);
		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// This uses the same context and database as the first call, and whatever it returns
			// is final, so a second token expiry is passed on and not retried.
			result = ConnectionManager.getProductsForKwitek(context, database);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Toast toast;
		// Only RESPONSE_CORRECT reaches the listener. The four failure codes each show a short
		// toast and leave the listener uncalled, and any other code does nothing at all.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			getProductsListener.onGetProductsFinished();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_with_errors),
							Toast.LENGTH_SHORT);
			// Every toast in this class is centred and shifted by a y offset of 20.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CODE_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_error_message),
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			toast = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			toast = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		}
		super.onPostExecute(result);
	}

}
