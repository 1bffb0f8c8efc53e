/*
 * Sends a new price for one receipt to the server through ConnectionManager.editReceiptAttribute,
 * keyed by Constants.RECEIPT_PRICE, and reports the outcome to a DocumentUpdatePriceListener.
 * doInBackground makes the call with the stored receipt, value and database. If the token has
 * expired, it logs in again, repeats the call once and returns the status. onPostExecute turns
 * that status into true on success, or into a toast followed by false for each known failure.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentUpdatePriceListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiUpdateDocumentPriceAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	MySQLiteHelper database;
	/**
	 * The new price as text, sent unchanged on both the first call and the retry and not parsed
	 * here.
	 */
	String positionValue;
	DocumentUpdatePriceListener onDocumentUpdatePriceListener;

	Receipt receipt;

	/**
	 * 
	 * @param context
	 * @param database
	 * @param receipt
	 * @param positionValue : new value
	 * @param onDocumentUpdatePriceListener : listener for receipt update status
	 */
	public KwitkiUpdateDocumentPriceAssyncTask(Context context,
			MySQLiteHelper database, Receipt receipt, String positionValue,
			DocumentUpdatePriceListener onDocumentUpdatePriceListener) {
		this.context = context;
		this.database = database;
		this.positionValue = positionValue;

		this.receipt = receipt;
		this.onDocumentUpdatePriceListener = onDocumentUpdatePriceListener;

	}

	@Override
	protected Integer doInBackground(Void... params) {
		// attribute 21: price
		int result = ConnectionManager.editReceiptAttribute(context,
				Constants.RECEIPT_PRICE, positionValue, database,
				receipt);

		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// Repeats the exact call with the same receipt and value, and its status is final even
			// if the token has expired again.
			result = ConnectionManager.editReceiptAttribute(context,
					Constants.RECEIPT_PRICE, positionValue, database,
					receipt);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Toast toast;
		// Each failure branch shows its toast before calling the listener with false. A code
		// outside these five cases gives neither a toast nor a callback.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onDocumentUpdatePriceListener.onDocumentUpdatePriceFinished(true);
			break;
		case Constants.RESPONSE_WITH_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_with_errors),
							Toast.LENGTH_SHORT);
			// Centred with a vertical offset of 20, like every toast in this task.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdatePriceListener.onDocumentUpdatePriceFinished(false);
			break;
		case Constants.RESPONSE_CODE_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_error_message),
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdatePriceListener.onDocumentUpdatePriceFinished(false);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			toast = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdatePriceListener.onDocumentUpdatePriceFinished(false);
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			toast = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdatePriceListener.onDocumentUpdatePriceFinished(false);
			break;
		}
		super.onPostExecute(result);
	}

}
