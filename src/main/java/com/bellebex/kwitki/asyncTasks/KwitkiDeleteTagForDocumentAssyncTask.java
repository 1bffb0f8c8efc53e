/*
 * Removes one tag from a document on the server through ConnectionManager.removeTagFromServer,
 * which also receives the database helper, and reports the result. The status is retried once
 * after Tools.reloginCurrentUser when the token has expired. Every handled error status first
 * calls the listener with false and then shows its toast. The caller therefore hears about success
 * and about each of the four known failures, unlike the other delete tasks in this package.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.listeners.DeleteTagForDocumentListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiDeleteTagForDocumentAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	
	Context context;
	MySQLiteHelper database;
	Tag tag;
	DeleteTagForDocumentListener onDeleteTagForDocumentListener;
	
	public KwitkiDeleteTagForDocumentAssyncTask(Context context,
			MySQLiteHelper database,
			Tag tag,
			DeleteTagForDocumentListener onDeleteTagForDocumentListener) {
		super();
		this.context = context;
		this.database = database;
		this.tag = tag;
		this.onDeleteTagForDocumentListener = onDeleteTagForDocumentListener;
	}



	@Override
	protected Integer doInBackground(Void... params) {
		
		int status = ConnectionManager.removeTagFromServer(context, tag, database);
		// One retry only; if the token is still reported expired, that status is returned as is.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.removeTagFromServer(context, tag, database);
		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// A status outside the five cases skips the listener entirely, so a caller waiting for
		// true or false gets neither.
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			onDeleteTagForDocumentListener.onDeleteTagForDocumentFinished(true);
			break;
			
			
		case Constants.NULL_RESPONSE_FROM_SERVER:
			// The listener is notified first, so the caller's false callback has already run by
			// the time the toast is shown.
			onDeleteTagForDocumentListener.onDeleteTagForDocumentFinished(false);
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			// Centred, then shifted 20 pixels down by the y offset.
			toastError.setGravity(Gravity.CENTER, 0, 20);
			toastError.show();
			break;
		case Constants.RESPONSE_CODE_ERROR:
			onDeleteTagForDocumentListener.onDeleteTagForDocumentFinished(false);
			Toast toastError4 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_error_message),
					Toast.LENGTH_SHORT);
			toastError4.setGravity(Gravity.CENTER, 0, 20);
			toastError4.show();
			break;
		case Constants.RESPONSE_WITH_ERROR:
			onDeleteTagForDocumentListener.onDeleteTagForDocumentFinished(false);
			Toast toastError5 = Toast.makeText(context,
					context.getString(R.string.kwitki_response_from_server_with_errors),
					Toast.LENGTH_SHORT);
			toastError5.setGravity(Gravity.CENTER, 0, 20);
			toastError5.show();
			break;
		case Constants.RESPONSE_CONNECTION_TIMEOUT:
			onDeleteTagForDocumentListener.onDeleteTagForDocumentFinished(false);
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
