/*
 * Fetches the user's first page of documents through ConnectionManager.retrieveFirstPageDocs,
 * passing the database helper, while a progress dialog is shown. It then reports how many receipts
 * the database holds for the current user. doInBackground relogins and retries once on an expired
 * token, and on success counts rows with getCountReceiptsForUserById. onPostExecute closes the
 * dialog and passes that count to the listener, or shows a toast for a known failure.
 */
package com.bellebex.kwitki.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DocumentCheckListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiCheckForUserDocumentsAssyncTask extends ThreadPoolAsyncTask<String, Integer, Integer> {

	Context context;
	ProgressDialog progressDialog;
	MySQLiteHelper database;
	/**
	 * Receipt count for the current user, set only after a successful fetch; it stays 0 otherwise
	 * and is read in onPostExecute.
	 */
	int pageCount;
	DocumentCheckListener listener;

	public KwitkiCheckForUserDocumentsAssyncTask(Context context, DocumentCheckListener listener){
		this.context = context;
		this.listener = listener;
		// The dialog is created once here and only shown in onPreExecute.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.kwitki_login_fragment_logging));
		database = MySQLiteHelper.getInstance(context);
	}
	
	@Override
	protected void onPreExecute() {
		if (progressDialog != null){
			progressDialog.show();
		}
		super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(String... params) {

		int result = ConnectionManager.retrieveFirstPageDocs(context,database);
		// 3: login failure, log in again and retry once
		if(result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			result = ConnectionManager.retrieveFirstPageDocs(context, database);
			// The count is read only when the retried call succeeds. Both branches count the same
			// way, after the fetch has finished.
			if (result == Constants.RESPONSE_CORRECT){
				pageCount = database.getCountReceiptsForUserById(User.getCurrentUserId(context));
			}
		}
		else{
			if (result == Constants.RESPONSE_CORRECT){
				pageCount = database.getCountReceiptsForUserById(User.getCurrentUserId(context));
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		Log.i("CheckForDoc"," check for ducoment result "+result+" document count "+pageCount);
		if (progressDialog != null){			
			progressDialog.dismiss();
		}
		// Only success reaches the listener. Failures show a toast, and codes without a case, such
		// as a second expiry, give no feedback.
		switch (result) {
		case Constants.RESPONSE_CORRECT: // OK from server
			listener.onDocumentCheckFinished(pageCount);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER: // null response from server
			Toast toast = Toast.makeText(context, R.string.kwitki_response_null_from_server, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CODE_ERROR: // error message from server
			toast = Toast.makeText(context, context.getString(R.string.kwitki_response_from_server_error_message), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
			
		case Constants.RESPONSE_WITH_ERROR: // response with errors
			toast = Toast.makeText(context, context.getString(R.string.kwitki_response_from_server_with_errors), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT: // HTTP client timeout
			toast = Toast.makeText(context, R.string.kwitki_custom_httpclient_error_timeout, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;

		default:
			break;
		}
		super.onPostExecute(result);
	}

}
