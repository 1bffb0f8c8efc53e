/*
 * Changes a receipt's type on the server through ConnectionManager.editReceiptCategory, calling it
 * with just the context and the type string and passing no receipt or database. doInBackground
 * makes the call, logs in again and repeats it once on an expired token, and returns the status.
 * onPostExecute reports true to the DocumentUpdateTypeListener on success. For each of four known
 * failures it shows a toast and reports false.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.listeners.DocumentUpdateTypeListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiUpdateDocumentTypeAssyncTask extends
		ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	/**
	 * The type value as text, sent unchanged on both attempts.
	 */
	String receiptType;
	DocumentUpdateTypeListener onEditReceiptTypeListener;

	public KwitkiUpdateDocumentTypeAssyncTask(Context context,
			String receiptType,
			DocumentUpdateTypeListener onEditReceiptTypeListener) {
		this.context = context;
		this.receiptType = receiptType;
		this.onEditReceiptTypeListener = onEditReceiptTypeListener;

	}

	@Override
	protected Integer doInBackground(Void... params) {

		int result = ConnectionManager.editReceiptCategory(context, receiptType);
		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// Uses the same argument as before, and whatever this returns is final.
			result = ConnectionManager.editReceiptCategory(context,
					receiptType);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Toast toast;
		// A status outside these five cases gives no toast and no callback.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onEditReceiptTypeListener.onEditReceiptTypeFinished(true);
			break;
		case Constants.RESPONSE_WITH_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_with_errors),
							Toast.LENGTH_SHORT);
			// Centred with a y offset of 20, as in every branch below.
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			// The listener is called after the toast is shown, so the caller learns of the failure
			// once the message has appeared.
			onEditReceiptTypeListener.onEditReceiptTypeFinished(false);
			break;
		case Constants.RESPONSE_CODE_ERROR:
			toast = Toast
					.makeText(context,
							context.getString(R.string.kwitki_response_from_server_error_message),
							Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onEditReceiptTypeListener.onEditReceiptTypeFinished(false);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			toast = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onEditReceiptTypeListener.onEditReceiptTypeFinished(false);
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			toast = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			onEditReceiptTypeListener.onEditReceiptTypeFinished(false);
			break;
		}
		super.onPostExecute(result);
	}

}
