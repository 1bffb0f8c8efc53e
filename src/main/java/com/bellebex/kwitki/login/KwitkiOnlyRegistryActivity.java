/*
 * Turns the temporary, unregistered user kept in shared preferences into a registered account,
 * either from the form fields or from a Facebook profile. On the form path, the registration click
 * validates the input, copies the temporary user's id and token into a new User, and runs
 * EditTempUserToNormalAssyncTask; its listener then shows an error or closes the screen. On the
 * Facebook path, the SDK's UiLifecycleHelper receives every lifecycle call and reports session
 * changes to the status callback. An opened session triggers a profile request whose result goes
 * to TemporaryUserAsyncTask. The separate Facebook and Google buttons hand off to their own
 * activities instead.
 */
package com.bellebex.kwitki.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.kwitki.KwitkiFragmentActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.EditTempUserToNormalAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.EditTempUserToNormalListener;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingFacebookActivity;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingGoogleActivity;
import com.bellebex.kwitki.settings.KwitkiWebViewActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.TemporaryUserAsyncTask;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.Tools;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class KwitkiOnlyRegistryActivity extends KwitkiFragmentActivity {
	KwitkiNavigationBar topbar;
	TextView emaillabel;
	TextView namelabel;
	TextView regulationlabel;
	EditText password;
	EditText email;
	ImageView registry;
	EditText name;
	EditText surname;
	TextView surnamelabel;
	TextView passwordlabel;
	ImageView loginFB; //start facebook activity
	ImageView loginGoogle;//start google activity
	/**
	 * Built in onCreate with the status callback; onActivityResult, onPause, onResume and
	 * onDestroy each forward to it, so it must exist before any of them runs.
	 */
	private UiLifecycleHelper uiHelper;
	 
	/**
	 * Called through uiHelper whenever the Facebook session changes state; it only delegates, so
	 * all handling lives in onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	        @Override
	        public void call(Session session, SessionState state, Exception exception) {
	            onSessionStateChange(session, state, exception);
	        }
	    };
	
	/**
	 * Only an opened session leads to a profile request; a closed session is just logged, and any
	 * other state does nothing beyond the first log line.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		
		Log.i("TAG","cos sie dzieje..."+state.name());
	    if (state.isOpened()) {
	        Log.i("Facebook login", "Logged in...");
	        makeMeRequest(session);
	    } else if (state.isClosed()) {
	        Log.i("Facebook login", "Logged out...");
	    }
	}
	
	/**
	 * A false result is shown as the email-already-exists dialog and leaves the user on the form
	 * to retry; a true result closes this screen.
	 */
	EditTempUserToNormalListener editTempUserToNormalListener = new EditTempUserToNormalListener() {
		
		@Override
		public void editTempUserToNormalFinished(boolean isSucessfullyEdited) {
			if (!isSucessfullyEdited) {
				Tools.createDialog(KwitkiOnlyRegistryActivity.this, getString(R.string.registry_email_already_exists));
			} else
				finish();	
		}
	};
	
	/**
	 * The request runs asynchronously, and its callback drops the result if another session became
	 * active meanwhile or no user came back. The email is read by key from the raw graph object
	 * and cast to String, while the names come from typed getters.
	 */
	private void makeMeRequest(final Session session) {
	    // Make an API call to get user data and define a 
	    // new callback to handle the response.
	    Request request = Request.newMeRequest(session, 
	            new Request.GraphUserCallback() {
	        @Override
	        public void onCompleted(GraphUser user, Response response) {
	            // Only use the data if the session is still the active one
	            if (session == Session.getActiveSession()) {
	                if (user != null) {
	                	String email =(String) response.getGraphObject().getProperty("email");
	                	String name = user.getFirstName();
	                	String lastname = user.getLastName();
	                	changeTemUserToUserLoggedFromFB(name,lastname,email);
	                }
	            }
	        }
	    });
	    request.executeAsync();
	} 
	
	
	/**
	 * Sends nothing unless the device is online and the stored user is still unregistered; a user
	 * who is already registered makes this a silent no-op. Unlike the form path, no password is
	 * set on the User.
	 */
	private void changeTemUserToUserLoggedFromFB(String name, String surname, String email) {
		
		User tempuser = User.getCurrentUserFromSharedPreferences(this);
		
		if (Tools.isDeviceOnline(this)){

			User user = new User();
			user.setEmail(email);
			user.setName(name);
			user.setSurname(surname);
			
			if (tempuser.getIs_registered() == Constants.USER_UNREGISTERED){
				// Reusing the temporary user's id and token lets the server convert that account
				// rather than create a new one.
				user.setId_user(tempuser.getId_user());
				user.setToken(tempuser.getToken());
				// convert the temporary user to one logged in via Facebook
				new TemporaryUserAsyncTask(this, Constants.REGISTRY_TEMP_USER_USING_FACEBOOK, user).executeOnThreadPool();
			}
				
		} else {
			Tools.notifyDeviceIsOffline(this);
		}
	}
	
	
	
	/**
	 * Forwarding the result lets the Facebook login screen's outcome reach the session and,
	 * through it, the status callback.
	 */
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 uiHelper.onActivityResult(requestCode, resultCode, data);
	 }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 setContentView(R.layout.activity_kwitki_only_registry);
	 uiHelper = new UiLifecycleHelper(this, callback);
	 uiHelper.onCreate(savedInstanceState);
	
		// Must run before the typeface and listener setup below, which dereference the fields that
		// init assigns.
		init();
		// Hides the navigation bar's left button.
		topbar.getButtonLeft().setVisibility(View.GONE);
		//FONT
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		
		TextView nameLabel = (TextView)findViewById(R.id.nameLabel);
		TextView emailLabel = (TextView)findViewById(R.id.emailLabel);
		TextView passwordLabel = (TextView)findViewById(R.id.passwordLabel);
		TextView regulationsLabel = (TextView)findViewById(R.id.regulationsLabel);
		TextView surnameLabel = (TextView) findViewById(R.id.surnameLabel);
		
		nameLabel.setTypeface(font);
		surnameLabel.setTypeface(font);
		emailLabel.setTypeface(font);
		passwordLabel.setTypeface(font);
		regulationsLabel.setTypeface(font);
		
		name.setTypeface(font);
		email.setTypeface(font);
		surname.setTypeface(font);
		password.setTypeface(font);
		
		// Checks run in this order: online, all four fields non-empty, then email format. For
		// example, a filled form with "abc" as the email only shows the incorrect-email toast. If
		// the stored user is already registered, the click does nothing.
		registry.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				User tempuser = User.getCurrentUserFromSharedPreferences(KwitkiOnlyRegistryActivity.this);
				
				if (Tools.isDeviceOnline(KwitkiOnlyRegistryActivity.this)){
					if (email.getText().length()>0 && password.getText().length()> 0 && name.getText().length() > 0 && surname.getText().length() > 0 ){
						if (Tools.isValidEmail(email.getText().toString())){
			     			User user = new User();
			     			user.setEmail(email.getText().toString());
			     			user.setPassword(password.getText().toString());
			     			user.setName(name.getText().toString());
			     			user.setSurname(surname.getText().toString());
			     			
			     			if (tempuser.getIs_registered()==Constants.USER_UNREGISTERED){
						
			     				// Hands the shared database helper to the task along with the
			     				// listener that decides whether this screen closes.
			     				MySQLiteHelper database = MySQLiteHelper.getInstance(getApplicationContext());
			     				user.setId_user(tempuser.getId_user());
			     				user.setToken(tempuser.getToken());
			     				new EditTempUserToNormalAssyncTask(KwitkiOnlyRegistryActivity.this, user, database , editTempUserToNormalListener).executeOnThreadPool();
			     			}
						} else {
							Toast.makeText(KwitkiOnlyRegistryActivity.this, R.string.kwitki_incorrect_email, Toast.LENGTH_SHORT).show();
						}
			 		} else {
			 			Tools.showAlertDialog(KwitkiOnlyRegistryActivity.this, getString(R.string.registry_fill_all_fields));
			 		}
				} else {
					Tools.notifyDeviceIsOffline(KwitkiOnlyRegistryActivity.this);
				}
			}
		});
		
		
		regulationsLabel.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KwitkiOnlyRegistryActivity.this, KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.terms-service.example/regulamin");
				startActivity(intent);
			}
		});
		
		// Finishing here removes this screen from the back stack, so returning from the Facebook
		// activity does not land on it again.
		loginFB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KwitkiOnlyRegistryActivity.this, KWLoginUsingFacebookActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		loginGoogle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KwitkiOnlyRegistryActivity.this, KWLoginUsingGoogleActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	 @Override
	 protected void onPause() {
	 super.onPause();
	 uiHelper.onPause();
	 }
	
	 @Override
	 protected void onResume() {
	 super.onResume();
	 uiHelper.onResume();
	 // Reported on every resume, not just the first display.
	 getAgent().reportPageView("Registry screen.");
	 }
	
	 @Override
	 protected void onDestroy() {
	 super.onDestroy();
	 uiHelper.onDestroy();
	 }
	
	/**
	 * Binds the fields used by onCreate. It requests the email permission on the Facebook button
	 * so the profile request can read that property. Name, surname and password get the text
	 * filter; email does not.
	 */
	void init(){
		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
 		authButton.setReadPermissions(Arrays.asList("email", "basic_info"));
		topbar = (KwitkiNavigationBar)findViewById(R.id.topbarOnlyregister);
		name = (EditText)findViewById(R.id.textFieldName);
		surname = (EditText)findViewById(R.id.textFieldSurname);
		email  = (EditText)findViewById(R.id.textFieldEmail);
		password = (EditText)findViewById(R.id.textFieldPassword);
		registry = (ImageView)findViewById(R.id.registrationButton);
		loginFB = (ImageView) findViewById(R.id.loginUsingFBButton_onlyregistry);
		loginGoogle = (ImageView) findViewById(R.id.loginUsingGoogleButton_onlyregistry);
		name.setFilters(new InputFilter[] { new TextInputFilter() });
		surname.setFilters(new InputFilter[] { new TextInputFilter() });
		password.setFilters(new InputFilter[] { new TextInputFilter() });
	}

}
