/*
 * Updates the sell date of one receipt on the server through
 * ConnectionManager.editReceiptAttribute with Constants.RECEIPT_SELL_DATE, and reports the result
 * to a DocumentUpdateSellDateListener. The steps match the price update task: one call, then a
 * relogin and one repeat if the token has expired. onPostExecute then maps the status to a
 * callback. Success gives true, and each of the four handled failures shows a short toast and then
 * gives false.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentUpdateSellDateListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiUpdateDocumentSellDateAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	MySQLiteHelper database;
	/**
	 * The new sell date as a string, passed untouched to editReceiptAttribute; no format is
	 * checked in this class.
	 */
	String positionValue;
	DocumentUpdateSellDateListener onDocumentUpdateSellDateListener;

	/**
	 * The receipt being edited, which is passed together with the database to both calls.
	 */
	Receipt receipt;

	/**
	 * 
	 * @param context
	 * @param database
	 * @param receipt
	 * @param positionValue : new value
	 * @param onDocumentUpdateSellDateListener : listener for receipt update status
	 */
	public KwitkiUpdateDocumentSellDateAssyncTask(Context context,
			MySQLiteHelper database, Receipt receipt, String positionValue,
			DocumentUpdateSellDateListener onDocumentUpdateSellDateListener) {
		this.context = context;
		this.database = database;
		this.positionValue = positionValue;

		this.receipt = receipt;
		this.onDocumentUpdateSellDateListener = onDocumentUpdateSellDateListener;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		// attribute 15: sell date
		int result = ConnectionManager.editReceiptAttribute(context,
				Constants.RECEIPT_SELL_DATE, positionValue, database,
				receipt);

		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// The second and last attempt uses identical arguments, and its status goes to
			// onPostExecute whatever it is.
			result = ConnectionManager.editReceiptAttribute(context,
					Constants.RECEIPT_SELL_DATE, positionValue, database,
					receipt);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Toast toast;
		// Any status other than these five leaves the listener uncalled, so a caller waiting on
		// the callback gets none.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onDocumentUpdateSellDateListener.onDocumentUpdateSellDateFinished(true);
			break;
		case Constants.RESPONSE_WITH_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_with_errors),
							Toast.LENGTH_SHORT);
			// Every toast below uses this same centred placement with a y offset of 20.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateSellDateListener.onDocumentUpdateSellDateFinished(false);
			break;
		case Constants.RESPONSE_CODE_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_error_message),
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateSellDateListener.onDocumentUpdateSellDateFinished(false);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			toast = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateSellDateListener.onDocumentUpdateSellDateFinished(false);
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			toast = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateSellDateListener.onDocumentUpdateSellDateFinished(false);
			break;
		}
		super.onPostExecute(result);
	}

}
