/*
 * Registers the User given to the constructor by calling ConnectionManager.postRegistry in
 * doInBackground while a progress dialog is shown. On success the listener receives that user's
 * email and password. Known failures each show a centred toast, and any other code just closes the
 * dialog. No relogin retry is attempted.
 */
package com.bellebex.kwitki.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.RegistrationListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

public class KwitkiRegisterAssyncTask extends ThreadPoolAsyncTask<String, Integer, Integer> {

	RegistrationListener registrationFinishedListener;
	ProgressDialog progressDialog;
	Context context;
	User user;

	public KwitkiRegisterAssyncTask(Context context, User user, RegistrationListener registrationFinishedListener) {
		this.context = context;
		this.user = user;
		this.registrationFinishedListener = registrationFinishedListener;
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.kwitki_login_fragment_registring));
	}

	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The String params given to execute are ignored, and everything sent comes from the user
		// field.
		return ConnectionManager.postRegistry(context, user);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// This toast is shared by the two registry failure cases, while the 0 case uses its own
		// local toast.
		Toast toastregistry;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (result) {
		// succesfull registration
		case Constants.REGISTRY_SUCCESS:
			// The credentials come from the same User object that was posted, not from any server
			// reply.
			registrationFinishedListener.onRegistrationFinished(user.getEmail(), user.getPassword());
			break;
		case 0:
			// Shows the same login-failed message that the login task shows for a 0 result.
			Toast toast = Toast.makeText(context, context.getString(R.string.kwitki_custom_httpclient_login_failed),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.REGISTRY_FAILED:
			toastregistry = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_registry_failed), Toast.LENGTH_SHORT);
			toastregistry.setGravity(Gravity.CENTER, 0, 20);
			toastregistry.show();
			break;
		case Constants.REGISTRY_EMAIL_EXISTS:
			toastregistry = Toast.makeText(context, context.getString(R.string.registry_email_already_exists),
					Toast.LENGTH_SHORT);
			toastregistry.setGravity(Gravity.CENTER, 0, 20);
			toastregistry.show();
			break;
		}
		super.onPostExecute(result);
	}
}
