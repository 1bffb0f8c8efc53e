/*
 * Changes the shop name of one receipt on the server through
 * ConnectionManager.editReceiptAttribute with Constants.RECEIPT_SHOP_NAME, and shows a progress
 * dialog while it runs. The dialog is created in the constructor, shown in onPreExecute and
 * dismissed at the start of onPostExecute, before any toast or callback. In between,
 * doInBackground makes the call, logs in again and repeats it once on an expired token, and
 * returns the status. That status becomes true or false on the listener's
 * onDocumentUpdateAttributeFinished.
 */
package com.bellebex.kwitki.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentUpdateShopNameListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiUpdateDocumentShopNameAssyncTask extends
		ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	MySQLiteHelper database;
	/**
	 * The new shop name, sent as given on both attempts.
	 */
	String positionValue;
	DocumentUpdateShopNameListener onDocumentUpdateShopNameListener;

	Receipt receipt;
	ProgressDialog progressDialog;

	/**
	 * 
	 * @param context
	 * @param database
	 * @param receipt
	 * @param positionValue
	 *            : new value
	 * @param onDocumentUpdateShopNameListener
	 *            : listener for receipt update status
	 */
	public KwitkiUpdateDocumentShopNameAssyncTask(Context context,
			MySQLiteHelper database, Receipt receipt, String positionValue,
			DocumentUpdateShopNameListener onDocumentUpdateShopNameListener) {
		this.context = context;
		this.database = database;
		this.positionValue = positionValue;

		this.receipt = receipt;
		this.onDocumentUpdateShopNameListener = onDocumentUpdateShopNameListener;

		// The dialog is created with the task, so onPreExecute and onPostExecute work on the same
		// dialog instance.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.kwitki_update_document_attribute_preloader_text));
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// attribute 50: shop name
		int result = ConnectionManager.editReceiptAttribute(context,
				Constants.RECEIPT_SHOP_NAME, positionValue, database,
				receipt);

		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// The status of the repeated call is returned as is, so there is never a second
			// relogin.
			result = ConnectionManager.editReceiptAttribute(context,
					Constants.RECEIPT_SHOP_NAME, positionValue,
					database, receipt);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Because the dialog is dismissed first, it is closed even for a status that no case below
		// matches.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Toast toast;
		// Each handled failure shows its toast and then reports false, and any other status leaves
		// the listener uncalled.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onDocumentUpdateShopNameListener
					.onDocumentUpdateAttributeFinished(true);
			break;
		case Constants.RESPONSE_WITH_ERROR:
			toast = Toast
					.makeText(
							context,
							context.getString(R.string.kwitki_response_from_server_with_errors),
							Toast.LENGTH_SHORT);
			// Centred with a vertical offset of 20, matching the other toasts here.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateShopNameListener
					.onDocumentUpdateAttributeFinished(false);
			break;
		case Constants.RESPONSE_CODE_ERROR:
			toast = Toast
					.makeText(
							context,
							context.getString(R.string.kwitki_response_from_server_error_message),
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateShopNameListener
					.onDocumentUpdateAttributeFinished(false);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			toast = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateShopNameListener
					.onDocumentUpdateAttributeFinished(false);
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			toast = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onDocumentUpdateShopNameListener
					.onDocumentUpdateAttributeFinished(false);
			break;
		}
		super.onPostExecute(result);
	}

}
