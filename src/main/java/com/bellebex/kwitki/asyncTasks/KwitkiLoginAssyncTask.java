/*
 * Logs a user in with two credential strings while a progress dialog is shown. On success it marks
 * the stored user as registered and notifies a LoginListener; otherwise it shows a toast naming
 * the failure. The dialog is built in the constructor, shown in onPreExecute and dismissed first
 * thing in onPostExecute. Unlike the data tasks, this task has no relogin retry.
 */
package com.bellebex.kwitki.asyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.LoginListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

public class KwitkiLoginAssyncTask extends ThreadPoolAsyncTask<String, Integer, Integer> {
	LoginListener loginListener;
	ProgressDialog progressDialog;
	Context context;
	/**
	 * This stays null until a successful login, and only that branch loads and saves it.
	 */
	User user;

	public KwitkiLoginAssyncTask(Context context, LoginListener loginListener) {
		this.context = context;
		this.loginListener = loginListener;
		this.progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.kwitki_login_fragment_logging));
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
		// execute must be given at least two strings, which are read in order as the two
		// credentials; with fewer, this throws ArrayIndexOutOfBoundsException. The trailing 0 is
		// passed to postLogin as is.
		return ConnectionManager.postLogin(context, params[0], params[1],
				0);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		switch (result) {
		// succesfull login
		case Constants.LOGIN_SUCCESS:
			// Reloads the user from shared preferences, sets its registered flag and writes it
			// back before calling the listener, so the listener already sees the updated record.
			user = User.getCurrentUserFromSharedPreferences(context);
			user.setIs_registered(Constants.USER_REGISTERED);
			user.saveCurrentUserToSharedPreferences(context);
			loginListener.onLoginFinished();
			break;
		case 0:
			Toast toast = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_login_failed),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 20);
			toast.show();
			break;
		case Constants.LOGIN_NO_EMAIL_OR_PASSWORD:
			Toast toastLogin = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_no_email_or_password),
					Toast.LENGTH_SHORT);
			toastLogin.setGravity(Gravity.CENTER, 0, 20);
			toastLogin.show();
			break;
		case Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD:
			Toast toastLogin1 = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_incorrect_email_or_password),
					Toast.LENGTH_SHORT);
			toastLogin1.setGravity(Gravity.CENTER, 0, 20);
			toastLogin1.show();
			break;
		case Constants.LOGIN_NO_USER:
			Toast toastLogin2 = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_no_user),
					Toast.LENGTH_SHORT);
			toastLogin2.setGravity(Gravity.CENTER, 0, 20);
			toastLogin2.show();
			break;
		case Constants.LOGIN_FAILED:
			Toast toastLogin3 = Toast.makeText(context,
					context.getString(R.string.kwitki_custom_httpclient_wrong_login),
					Toast.LENGTH_SHORT);
			toastLogin3.setGravity(Gravity.CENTER, 0, 20);
			toastLogin3.show();
			break;
		// Any result not matched above, including unexpected codes, still ends in a generic
		// unknown-error toast.
		default:
			Toast toastLogin4 = Toast.makeText(context, context.getString(R.string.kwitki_error_unknown),
					Toast.LENGTH_SHORT);
			toastLogin4.setGravity(Gravity.CENTER, 0, 20);
			toastLogin4.show();
			break;
		}
		super.onPostExecute(result);
	}
}
