/*
 * Creates a new tag on the server through ConnectionManager.addNewTag on a worker thread, with one
 * relogin and retry when the token has expired, then reports the final code. Success calls
 * onAddTagFinished(true); each known failure code only shows a centred toast.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.listeners.AddTagListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

public class KwitkiAddTagAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	Context context;

	Tag tag;

	AddTagListener onAddTagListener;

	public KwitkiAddTagAssyncTask(Context context,Tag tag,AddTagListener onAddTagListener){
		this.context = context;
		this.tag = tag;
		this.onAddTagListener = onAddTagListener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = ConnectionManager.addNewTag(context, tag);
		// 3: login failure, log in again and retry once
		if(result == Constants.RESPONSE_FROM_SERVER_TOKEN_EXPIRED){
			Tools.reloginCurrentUser(context);
			result = ConnectionManager.addNewTag(context, tag);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The listener hears only about success. On failure it gets no call at all, and codes
		// without a case produce no feedback.
		switch (result) {
		case Constants.RESPONSE_CORRECT: // OK from server
			onAddTagListener.onAddTagFinished(true);
			break;
		case Constants.NULL_RESPONSE_FROM_SERVER: // null response from server
			Toast toast = Toast.makeText(context, R.string.kwitki_response_null_from_server, Toast.LENGTH_SHORT);
			// Gravity CENTER with a 20 px downward offset, repeated for each failure toast.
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
