/*
 * Asks the server, through ConnectionManager.removeReceipt, to remove a receipt, and tells the
 * listener when that succeeds. Only the context is passed to the removal call, so this task does
 * not choose which receipt is removed. On an expired token, the call is retried once after
 * Tools.reloginCurrentUser. A correct response then calls onDocumentDeleteFinished with no
 * arguments, while each known error shows a short centred toast.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiDeleteReceiptAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	
	Context context;
	DeleteDocumentListener onDeleteDocumentListener;
	
	public KwitkiDeleteReceiptAssyncTask(Context context, DeleteDocumentListener onDeleteDocumentListener) {
		super();
		this.context = context;
		this.onDeleteDocumentListener = onDeleteDocumentListener;
	}



	@Override
	protected Integer doInBackground(Void... params) {
		
		int status = ConnectionManager.removeReceipt(context);
		
		// A second expired token is not retried; that status reaches onPostExecute unchanged.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.removeReceipt(context);
		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The listener is called only for a correct response; it is never told about errors, so
		// callers must not wait for a failure callback.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onDeleteDocumentListener.onDocumentDeleteFinished();
			break;
		
		case Constants.NULL_RESPONSE_FROM_SERVER:
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			// The y offset of 20 places the toast 20 pixels below the centre.
			toastError.setGravity(Gravity.CENTER, 0, 20);
			toastError.show();
			break;
		case Constants.RESPONSE_CODE_ERROR:
			Toast toastError4 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_error_message),
					Toast.LENGTH_SHORT);
			toastError4.setGravity(Gravity.CENTER, 0, 20);
			toastError4.show();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			Toast toastError5 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_with_errors),
					Toast.LENGTH_SHORT);
			toastError5.setGravity(Gravity.CENTER, 0, 20);
			toastError5.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			Toast toastError6 = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toastError6.setGravity(Gravity.CENTER, 0, 20);
			toastError6.show();
			break;

		}

		super.onPostExecute(result);
	}
}
