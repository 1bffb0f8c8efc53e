/*
 * Checks the status of a list of receipts through ConnectionManager, passing the shared database
 * helper along, and reports the outcome on the UI side. doInBackground makes the call. If the
 * server reports an expired token, it calls Tools.reloginCurrentUser, retries the call once, and
 * returns the integer status. onPostExecute maps that status to one of two outcomes. A correct
 * response calls the listener with true and an unprocessed document calls it with false. Each
 * known error status shows a short centred toast instead, and any other status does nothing.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentCheckStatusListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;

public class KwitkiCheckStatusForDocumentsAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	
	Context context;
	MySQLiteHelper database;
	ArrayList<Receipt> statusList;
	DocumentCheckStatusListener onDocumentCheckStatusFinished;
	
	public KwitkiCheckStatusForDocumentsAssyncTask(Context context,
			ArrayList<Receipt> arrayListForStatus, MySQLiteHelper database, DocumentCheckStatusListener onDocumentCheckStatusFinished) {
		super();
		this.context = context;
		this.database = database;
		this.statusList = arrayListForStatus;
		this.onDocumentCheckStatusFinished = onDocumentCheckStatusFinished;
	}


	@Override
	protected Integer doInBackground(Void... params) {
		int status = ConnectionManager.checkReceiptStatus(context, statusList, database);
		
		// Only one retry is made; if the second call also reports an expired token, that status is
		// returned as is.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.checkReceiptStatus(context, statusList, database);
		}

		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// result is boxed from an int, so it is never null when unboxed here; the case labels need
		// the Constants values to be distinct compile-time ints.
		switch (result){
		case Constants.RESPONSE_CORRECT:
			onDocumentCheckStatusFinished.onDocumentCheckStatusFinished(true);
			break;
		case Constants.RESPONSE_CODE_ERROR:
			Toast toastError4 = Toast.makeText(context, context.getString(R.string.kwitki_response_from_server_error_message), Toast.LENGTH_SHORT);
			// The y offset of 20 moves the toast 20 pixels below the exact centre; every toast in
			// this file uses the same placement.
			toastError4.setGravity(Gravity.CENTER, 0, 20);
			toastError4.show();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			Toast toastError5 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_with_errors), Toast.LENGTH_SHORT);
			toastError5.setGravity(Gravity.CENTER, 0, 20);
			toastError5.show();
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER:
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			toastError.setGravity(Gravity.CENTER, 0, 20);
			toastError.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			Toast toastError6 = Toast.makeText(context,
					R.string.kwitki_custom_httpclient_error_timeout,
					Toast.LENGTH_SHORT);
			toastError6.setGravity(Gravity.CENTER, 0, 20);
			toastError6.show();
			break;
		case Constants.DOCUMENT_NOT_PROCESSED:
			onDocumentCheckStatusFinished.onDocumentCheckStatusFinished(false);
			break;
		}
		super.onPostExecute(result);
	}

}
