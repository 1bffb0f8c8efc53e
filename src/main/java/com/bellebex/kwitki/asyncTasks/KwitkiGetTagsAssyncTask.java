/*
 * Downloads all tags through ConnectionManager.getAllTags into the given database, then tells a
 * GetTagsListener on success or shows a toast for a known failure. An expired token leads to one
 * relogin and one repeated call before the status is returned. Unlike the product task,
 * onPostExecute shows and calls nothing once the task has been cancelled.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.listeners.GetTagsListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiGetTagsAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer> {

	Context context;
	MySQLiteHelper database;
	GetTagsListener getTagsListener;

	public KwitkiGetTagsAssyncTask(Context context, MySQLiteHelper database,
			GetTagsListener getTagsListener) {
		this.context = context;
		this.database = database;
		this.getTagsListener = getTagsListener;
	}

	@Override
	protected Integer doInBackground(Void... params) {

		int result = ConnectionManager.getAllTags(context, database);
		// status 3: log the user in again and retry once
		if (result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			// The status from this repeated call is returned unchanged, so each task run makes at
			// most one relogin.
			result = ConnectionManager.getAllTags(context, database);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// A cancelled task skips both the toasts and the listener, but super.onPostExecute below
		// still runs.
		if (!isCancelled()) {
			Toast toast;
			// No case here handles RESPONSE_CODE_ERROR, so that code ends silently, like any other
			// unlisted code.
			switch (result) {
			case Constants.RESPONSE_CORRECT:
				getTagsListener.onGetTagsFinished();
				break;
			case Constants.RESPONSE_WITH_ERROR:
				toast = Toast
						.makeText(context,
								context.getString(R.string.kwitki_response_from_server_with_errors),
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
		}
		super.onPostExecute(result);
	}

}
