/*
 * Asks the server to send a password reminder for an entered email address. The button click
 * starts RemindAsyncTask on the thread pool. The task shows the progress bar, calls
 * ConnectionManager off the main thread, then hides the bar and picks the success or error message
 * from the response code. Either message appears in a dialog whose OK button closes the activity.
 */
package com.bellebex.kwitki.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

public class KwitkiRemindPasswordActivity extends KwitkiActivity {
	
	/**
	 * Shared with the inner task, which shows it before the request and hides it afterwards.
	 */
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwitki_remind_password_activity);
		initComponents();
		
	}

	private void initComponents() {
		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "MuseoSans-700.otf");
		TextView remindPasswordLabel = (TextView) findViewById(R.id.remindPasswordLabel);
		TextView emailLabel = (TextView) findViewById(R.id.emailLabel);
		final EditText emailTextField = (EditText) findViewById(R.id.textFieldEmail);
		Button buttonRemindPassword = (Button) findViewById(R.id.remindPasswordButton);
		remindPasswordLabel.setTypeface(font);
		emailLabel.setTypeface(font);
		emailTextField.setTypeface(font);
		buttonRemindPassword.setTypeface(font);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarRemind);
		
		buttonRemindPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field is ignored silently; no email-format check is made before the
				// request.
				if (emailTextField.getText().length()!=0){
					new RemindAsyncTask(emailTextField.getText().toString()).executeOnThreadPool();	
				}
			}
		});
	}
	
	/**
	 * Not static, so it can reach progressBar and the activity's resources and dialog method.
	 */
	class RemindAsyncTask extends ThreadPoolAsyncTask<Void, Void, Void>{
			
			String email;
			/**
			 * Written in doInBackground and read in onPostExecute, which runs after it; any code
			 * other than the success constant counts as an error.
			 */
			int response;
			
			public RemindAsyncTask(String email) {
				this.email = email;
			}
			

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				response = ConnectionManager.remindPasswordForUserWithEmail(email);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);
				// 10 means the reminder was sent
				if (response == Constants.RESPONSE_SUCCESS) {
					showAlertViewWithMessage(getResources().getString(R.string.kwitki_remind_succes));
				} else {
					showAlertViewWithMessage(getResources().getString(R.string.kwitki_remind_error));
				}
			}
			
			
		}
	
	/**
	 * Both the success and error dialogs finish the activity on OK, so even a failed request
	 * returns the user to the previous screen.
	 */
	private void showAlertViewWithMessage(String message) {
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(getString(R.string.activity_kwitki_user_settings_dialog_title));
		builder3.setMessage(message);
		builder3.setNegativeButton(getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder3.show();
	}
	
	
}
