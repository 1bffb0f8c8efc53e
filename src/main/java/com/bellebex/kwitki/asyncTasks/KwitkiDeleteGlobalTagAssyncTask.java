/*
 * Removes every tag on the server that matches the given tag's name, via
 * ConnectionManager.removeAllTagsByName, and reports back. doInBackground retries the removal once
 * after Tools.reloginCurrentUser when the token has expired. onPostExecute logs the status and
 * calls the listener with true and the tag's name only on a correct response. Otherwise it shows
 * one of four error toasts, and the listener is not called on failure.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.listeners.DeleteTagListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiDeleteGlobalTagAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{
	
	Context context;
	DeleteTagListener onDeleteTagListener;
	Tag tag;
	
	public KwitkiDeleteGlobalTagAssyncTask(Context context, Tag tag, DeleteTagListener onDeleteTagListener) {
		super();
		this.context = context;
		this.tag = tag;
		this.onDeleteTagListener = onDeleteTagListener;
	}

	
	@Override
	protected Integer doInBackground(Void... params) {
		
		int status = ConnectionManager.removeAllTagsByName(context, tag);
		
		// Retried only once; a second expired-token status is passed through unchanged.
		if (status == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED) {
			Tools.reloginCurrentUser(context);
			status = ConnectionManager.removeAllTagsByName(context, tag);
		}
		return status;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Logs every status under the tag DeleteGlobalTag, including ones the switch below
		// ignores.
		Log.i("DeleteGlobalTag", " result " + result);
		switch (result) {
		case Constants.RESPONSE_CORRECT:
			
			// The name is read from the same Tag object that was sent to the server at
			// construction.
			onDeleteTagListener.onDeleteTagFinished(true, tag.getName());
			break;
		
		case Constants.NULL_RESPONSE_FROM_SERVER:
			Toast toastError = Toast.makeText(context,
					R.string.kwitki_response_null_from_server,
					Toast.LENGTH_SHORT);
			// Centred, then moved 20 pixels down by the y offset, as for every toast in this file.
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
