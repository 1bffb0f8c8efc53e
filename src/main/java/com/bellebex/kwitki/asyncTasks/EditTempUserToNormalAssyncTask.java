/*
 * Upgrades a temporary user to a normal account by posting the user and database helper through
 * ConnectionManager off the UI thread, then acts on the integer code it returns: success and an
 * existing-email failure go to the listener, while a timeout only shows a toast.
 */
package com.bellebex.kwitki.asyncTasks;

import android.content.Context;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.EditTempUserToNormalListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

public class EditTempUserToNormalAssyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

	private Context context;
	private User user;
	private MySQLiteHelper db;
	private EditTempUserToNormalListener editTempUserToNormalListener;
	
	public EditTempUserToNormalAssyncTask(Context context, User user, MySQLiteHelper db, EditTempUserToNormalListener editTempUserToNormalListener) {
		this.context = context;
		this.user = user;
		this.db = db;
		this.editTempUserToNormalListener = editTempUserToNormalListener;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		
		return ConnectionManager.postRegistryTempToNormalNew(context, user,db);
	}
	
	@Override
	protected void onPostExecute(Integer serverResponse) {
		// Only code 1 and GIVEN_EMAIL_EXISTS reach the listener, so on a timeout or any other code
		// it is never called. The switch unboxes serverResponse, so the background step must not
		// yield null.
		switch (serverResponse) {
		case 1: // OK from server
			editTempUserToNormalListener.editTempUserToNormalFinished(true);
			break;
		case 6: // HTTP client timeout
			Toast.makeText(context, R.string.kwitki_custom_httpclient_error_timeout, Toast.LENGTH_SHORT).show();
			break;
		case Constants.GIVEN_EMAIL_EXISTS: // registration failure
			editTempUserToNormalListener.editTempUserToNormalFinished(false);
			break;
		default:
			break;
		}
		super.onPostExecute(serverResponse);
	}

}
