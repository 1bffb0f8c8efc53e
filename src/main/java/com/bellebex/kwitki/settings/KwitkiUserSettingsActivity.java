/*
 * Shows the signed-in user's account details and links to the app's information pages. Each create
 * and resume rebuilds the view state from the user stored in shared preferences: init binds the
 * views and fills the fields, checkifRegistered picks the registered or unregistered panel, and
 * setLogintTypeLogo locks the name fields for third-party logins. Name and surname edits are
 * committed on Done or loss of focus into tempName/tempSurname, which ChangeAsyncTask sends
 * through ConnectionManager and then writes back to the stored user. Facebook session changes
 * reach onSessionStateChange through UiLifecycleHelper; an opened session triggers a profile
 * request that can turn an unregistered temporary user into a Facebook-registered one.
 */
package com.bellebex.kwitki.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.login.KwitkiLoginActivity;
import com.bellebex.kwitki.login.KwitkiOnlyRegistryActivity;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingFacebookActivity;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingGoogleActivity;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.TemporaryUserAsyncTask;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class KwitkiUserSettingsActivity extends KwitkiActivity {

	/**
	 * Snapshot of the stored user taken in the last init call; the logout dialog reads its login
	 * type from here rather than re-reading preferences.
	 */
	User user;

	KwitkiNavigationBar topbar;

	// -------- Dane użytkownika
	LinearLayout registeredUserInfo; // wszystkie dane
	EditText name;
	EditText surname;
	EditText email;
	EditText password;
	Button logoutButton, loginButton, registry;
	LinearLayout unregisteredButtons;
	/**
	 * Created in onCreate with the session callback; every lifecycle override forwards to it, so
	 * it must exist before onResume, onPause or onActivityResult run.
	 */
	private UiLifecycleHelper uiHelper;
	ImageButton loginByFB, loginByGoogle;

	ImageView loginTypeimage;

	// labels
	TextView youraccount, txtname, txtsurname, txtemail, txtpassword,
			txtabout, allrights, versionName;
	TextView txtversion;
	/**
	 * Last committed name and surname. They are compared with the field text to detect a real
	 * change, and ChangeAsyncTask reads them when it runs, so they also carry the value to be
	 * sent.
	 */
	private String tempName, tempSurname;

	// -------- Informacje o aplikacji
	Button aboutKwitki, webviewrules, webviewpolicy, webviewfaq;
	/**
	 * Handed to UiLifecycleHelper, which invokes it whenever the Facebook session state changes.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	private ProgressBar progressBar;

	// -------- Metoda obslugujaca logowanie z FB
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		Log.i("TAG", "cos sie dzieje..." + state.name());

		// Only an opened session triggers the profile request; a closed session is just logged,
		// and any other state does nothing.
		if (state.isOpened()) {
			Log.i("Facebook login", "Logged in...");

			makeMeRequest(session);

		} else if (state.isClosed()) {
			Log.i("Facebook login", "Logged out...");

		}
	}

	/**
	 * Runs the request asynchronously, so the callback arrives later on the callback thread,
	 * possibly after the active session has changed.
	 */
	private void makeMeRequest(final Session session) {
		// Make an API call to get user data and define a
		// new callback to handle the response.
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// Drops results that belong to a session that is no longer the active one,
						// so a stale response cannot register the user.
						if (session == Session.getActiveSession()) {
							if (user != null) {// ---dane witkownika;

								// The email is read as a raw property of the response graph
								// object, next to the typed first and last name accessors.
								String email = (String) response.getGraphObject().getProperty("email");
								String name = user.getFirstName();
								String lastname = user.getLastName();
								changeTemUserToUserLoggedFromFB(name, lastname,email);
							}
						}
						// Checked apart from the session test, so a failed request shows the toast
						// whether or not the session still matches.
						if (response.getError() != null) {
							Toast.makeText(KwitkiUserSettingsActivity.this, R.string.kwitki_custom_httpclient_login_failed, Toast.LENGTH_LONG).show();
						}
					}
				});
		request.executeAsync();
	}

	// -------- Metoda obslugi rejestracji uzytkownika tymczasowego
	// na uzytkownika bedacego w bazie
	private void changeTemUserToUserLoggedFromFB(String name, String surname,String email) {

		User tempuser = User.getCurrentUserFromSharedPreferences(this);

		if (Tools.isDeviceOnline(this)) {
			User user = new User();
			user.setEmail(email);
			user.setName(name);
			user.setSurname(surname);

			// Only a temporary (unregistered) user is converted; the new User carries the
			// temporary user's id and token into TemporaryUserAsyncTask. For an already registered
			// user this method does nothing beyond the online check.
			if (tempuser.getIs_registered() == Constants.USER_UNREGISTERED) {
				user.setId_user(tempuser.getId_user());
				user.setToken(tempuser.getToken());
				TemporaryUserAsyncTask taskChange = new TemporaryUserAsyncTask(this, Constants.REGISTRY_TEMP_USER_USING_FACEBOOK, user);
				taskChange.executeOnThreadPool();
			}

		} else {
			Tools.notifyDeviceIsOffline(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the Facebook SDK can finish login flows whose result comes back to this
		// activity.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAgent().reportPageView("User settings screen.");
                
		// init runs on every resume, re-reading the stored user so changes made in other
		// activities show here; checkifRegistered and setLogintTypeLogo depend on the views init
		// binds, so this order must hold. On first start init therefore runs twice, once from
		// onCreate and once here.
		init();
		checkifRegistered();
		setLogintTypeLogo();
		uiHelper.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_user_settings);

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Must run before the version label is read below, because init binds versionName.
		init();
		checkifRegistered();

		// set version number
		String txt = versionName.getText().toString();
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			versionName.setText(txt + version +" )");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		topbar.setrightButtonVisibility(View.VISIBLE);
		topbar.setRightButtonBackground(R.drawable.off_button_selector);

		topbar.getButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Minimize the application
		topbar.getButtonRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intentBack = new Intent(Intent.ACTION_MAIN);
				intentBack.addCategory(Intent.CATEGORY_HOME);
				startActivity(intentBack);

			}
		});

		// Each information button opens KwitkiWebViewActivity with the page URL under "selected"
		// and a Constants page id under "selected_id", which that activity uses for its page-view
		// report.
		aboutKwitki.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KwitkiUserSettingsActivity.this,
						KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.receipts-app.example/o-aplikacji");
				intent.putExtra("selected_id", Constants.ABOUT);
				startActivity(intent);

			}
		});

		webviewrules.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KwitkiUserSettingsActivity.this,
						KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.receipts-app.example/regulamin");
				intent.putExtra("selected_id", Constants.RULES);
				startActivity(intent);

			}
		});

		webviewpolicy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KwitkiUserSettingsActivity.this,
						KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.receipts-app.example/polityka");
				intent.putExtra("selected_id", Constants.POLICY);
				startActivity(intent);

			}
		});

		webviewfaq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(KwitkiUserSettingsActivity.this,
						KwitkiWebViewActivity.class);
				intent.putExtra("selected", "http://www.receipts-app.example/faq");
				intent.putExtra("selected_id", Constants.FAQ);
				startActivity(intent);

			}
		});

		// Opens registration and finishes this screen, so returning from registration does not
		// land here.
		registry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent registryintent = new Intent(
						KwitkiUserSettingsActivity.this,
						KwitkiOnlyRegistryActivity.class);
				startActivity(registryintent);

				finish();

			}
		});

	}

	/**
	 * A non-zero login type disables name and surname editing and swaps the name label for a logo:
	 * type 1 shows the big_facebook_logo drawable and type 2 the big_google_logo drawable. Any
	 * other non-zero type keeps whatever image the view already has. init re-enables both fields
	 * on each call, so this must run after init.
	 */
	void setLogintTypeLogo() {

		User user = User.getCurrentUserFromSharedPreferences(this);

		if (user.getLoginType() != 0) {

			name.setClickable(false);
			name.setEnabled(false);

			surname.setEnabled(false);
			surname.setClickable(false);

			txtname.setVisibility(View.GONE);
			loginTypeimage.setVisibility(View.VISIBLE);

			if (user.getLoginType() == 1) {
				loginTypeimage.setImageResource(R.drawable.big_facebook_logo);
			} else if (user.getLoginType() == 2) {
				loginTypeimage.setImageResource(R.drawable.big_google_logo);
			}
		} else {

			txtname.setVisibility(View.VISIBLE);
			loginTypeimage.setVisibility(View.GONE);

			name.setClickable(true);
			surname.setClickable(true);

			name.setEnabled(true);
			surname.setEnabled(true);
		}

	}

	void init() {

		// Both typefaces are created from assets again on every init call, so on every resume as
		// well.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"MuseoSans-700.otf");
		Typeface lightFont = Typeface.createFromAsset(getAssets(),
				"MuseoSans-300.otf");

		 // The layout's Facebook login button requests the "email" permission that makeMeRequest
		 // later reads from the response.
		 LoginButton authButton = (LoginButton)
		 findViewById(R.id.authButton); authButton.setReadPermissions(
		 Arrays.asList("email", "basic_info"));

		youraccount = (TextView) findViewById(R.id.textviewyouraccount);
		txtname = (TextView) findViewById(R.id.textviewname);
		txtsurname = (TextView) findViewById(R.id.textviewsurname);
		txtemail = (TextView) findViewById(R.id.textviewemail);
		txtpassword = (TextView) findViewById(R.id.textviewpassword);
		txtabout = (TextView) findViewById(R.id.textviewabout);
		allrights = (TextView) findViewById(R.id.textviewAllrightreserved);
		versionName = (TextView) findViewById(R.id.txtversionName);

		topbar = (KwitkiNavigationBar) findViewById(R.id.topbar);

		name = (EditText) findViewById(R.id.edittextname);
		surname = (EditText) findViewById(R.id.edittextsurname);
		email = (EditText) findViewById(R.id.edittextemail);
		password = (EditText) findViewById(R.id.edittextpassword);


		aboutKwitki = (Button) findViewById(R.id.buttonAbout);
		webviewrules = (Button) findViewById(R.id.buttonRules);
		webviewpolicy = (Button) findViewById(R.id.buttonpolicy);
		webviewfaq = (Button) findViewById(R.id.buttonFAQ);
		registry = (Button) findViewById(R.id.registryUserUnregistered);
		logoutButton = (Button) findViewById(R.id.logout_button);
		loginButton = (Button) findViewById(R.id.login_button);

		loginByFB=(ImageButton) findViewById(R.id.loginUsingFBButtonUnregistered);
		loginByGoogle=(ImageButton) findViewById(R.id.loginUsingGoogleButtonUnregistered);
		
		loginTypeimage =(ImageView) findViewById(R.id.user_settings_loged_type_image);
		
		youraccount.setTypeface(font);
		txtname.setTypeface(font);
		txtsurname.setTypeface(font);
		txtemail.setTypeface(font);
		txtpassword.setTypeface(font);
		txtabout.setTypeface(font);
		allrights.setTypeface(lightFont);
		versionName.setTypeface(font);

		name.setTypeface(lightFont);
		surname.setTypeface(lightFont);
		email.setTypeface(lightFont);
		password.setTypeface(lightFont);

		aboutKwitki.setTypeface(font);
		webviewrules.setTypeface(font);
		webviewpolicy.setTypeface(font);
		webviewfaq.setTypeface(font);
		registry.setTypeface(font);
		logoutButton.setTypeface(font);
		loginButton.setTypeface(font);
		
		// Both third-party buttons launch their login activity with a flag extra and finish this
		// screen.
		loginByFB.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),KWLoginUsingFacebookActivity.class);
				intent.putExtra("onlyRegisterFromFacebook", true);
                startActivity(intent);
                finish();
				
			}
		});
		
		loginByGoogle.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),KWLoginUsingGoogleActivity.class);
				intent.putExtra("onlyRegisterFromGoogle", true);
				startActivity(intent);
				finish();
			}
		});

		// Login and logout share one listener that tells them apart by view id.
		logoutButton.setOnClickListener(onLogoutButtonClickListener);
		loginButton.setOnClickListener(onLogoutButtonClickListener);

		// The user is re-read on each init, so the fields and tempName/tempSurname are reset to
		// the stored values and any text left uncommitted is overwritten.
		user = User.getCurrentUserFromSharedPreferences(this);
		// --- Ustawanie danych dla uzytkownika
		tempName = user.getName();
		tempSurname = user.getSurname();

		name.setText(tempName);
		surname.setText(tempSurname);
		email.setText(user.getEmail());
		password.setText(user.getPassword());

		name.setEnabled(true);
		name.setOnEditorActionListener(editorListener);
		name.setOnFocusChangeListener(editorFocusChanged);
		// Replaces any filters the layout set with a single TextInputFilter.
		name.setFilters(new InputFilter[] { new TextInputFilter() });

		surname.setEnabled(true);
		surname.setOnEditorActionListener(editorListener);
		surname.setOnFocusChangeListener(editorFocusChanged);
		surname.setFilters(new InputFilter[] { new TextInputFilter() });


		// Bound after the listeners are set, but only ChangeAsyncTask uses it, and that task
		// starts after init has finished.
		progressBar = (ProgressBar) findViewById(R.id.progressBarUserSettings);

		unregisteredButtons = (LinearLayout) findViewById(R.id.linearUnregisteredButtons);
		registeredUserInfo = (LinearLayout) findViewById(R.id.linearUserInfo);
	}

	/**
	 * On Done, a field is committed only when its text is non-empty and differs from the last
	 * committed value; empty text is never sent. The keyboard is hidden for every Done action, and
	 * only Done returns true, so other actions keep their default handling.
	 */
	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				if (v.getId() == name.getId() && v.getText().length() > 0) {

					// compareTo returns 0 only for identical text. With tempName "Ann" and typed
					// "Anna", tempName becomes "Anna" and changeName starts a task. Because
					// tempName is updated here, the focus loss that follows sees no difference and
					// sends nothing a second time.
					if (v.getText().toString().compareTo(tempName) != 0) {
						tempName = v.getText().toString();
						changeName();
					}

				} else if (v.getId() == surname.getId()
						&& v.getText().length() > 0) {
					if (v.getText().toString().compareTo(tempSurname) != 0) {
						tempSurname = v.getText().toString();
						changeSurname();
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				handled = true;
			}
			return handled;
		}
	};

	OnClickListener onLogoutButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.login_button:

				showLoginActivity();

				break;

			case R.id.logout_button:

				showLogOutDialog();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Losing focus commits with the same rule as Done. Gaining focus while offline clears the
	 * focus at once, hides the keyboard and shows an alert, so editing can only begin online.
	 */
	private OnFocusChangeListener editorFocusChanged = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v.getId() == name.getId() && hasFocus == false) {

				if (name.getText().toString().compareTo(tempName) != 0
						&& name.getText().length() > 0) {
					tempName = name.getText().toString();
					changeName();
				}
			} else if (v.getId() == name.getId() && hasFocus) {

				if (!Tools.isDeviceOnline(KwitkiUserSettingsActivity.this)) {
					name.clearFocus();

					Tools.hideKeyboard(KwitkiUserSettingsActivity.this);
					Tools.showAlertDialog(
							KwitkiUserSettingsActivity.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}

			} else if (v.getId() == surname.getId() && hasFocus == false) {

				if (surname.getText().toString().compareTo(tempSurname) != 0
						&& surname.getText().length() > 0) {

					tempSurname = surname.getText().toString();
					changeSurname();
				}

			} else if (v.getId() == surname.getId() && hasFocus) {

				if (!Tools.isDeviceOnline(KwitkiUserSettingsActivity.this)) {
					surname.clearFocus();
					Tools.hideKeyboard(KwitkiUserSettingsActivity.this);
					Tools.showAlertDialog(
							KwitkiUserSettingsActivity.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		}
	};

	/**
	 * Reads the registration flag fresh from preferences. A registered user sees the account panel
	 * and the logout button; anyone else sees the registration and third-party buttons instead.
	 */
	void checkifRegistered() {

		if (User.getCurrentUserFromSharedPreferences(this).getIs_registered() == Constants.USER_REGISTERED) {
			unregisteredButtons.setVisibility(View.GONE);
			registeredUserInfo.setVisibility(View.VISIBLE);

			logoutButton.setVisibility(View.VISIBLE);
		} else {

			unregisteredButtons.setVisibility(View.VISIBLE);
			registeredUserInfo.setVisibility(View.GONE);

			logoutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The confirm action deletes local files, logs out of the third-party provider when the login
	 * type is non-zero, closes any open Facebook session, and clears both the stored user and the
	 * database. It then sets USER_SETTINGS_RESULT_CODE so the calling activity can react, and
	 * finishes.
	 */
	void showLogOutDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.activity_kwitki_user_settings_dialog_title));
		builder.setMessage(getString(R.string.activity_kwitki_user_settings_dialog_logout_message));
		builder.setPositiveButton(
				getString(R.string.activity_kwitki_user_settings_dialog_continue),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Tools.deleteFilesOnLogout(KwitkiUserSettingsActivity.this);
						//logout from fb/google
						if (user.getLoginType() != 0) {
							Tools.logoutFrom3rdParty(user.getLoginType(), getApplicationContext());
						}
						if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
							// Closing with token clearing removes the cached Facebook token, and
							// setting the active session to null keeps later requests from using
							// it.
							Session.getActiveSession().closeAndClearTokenInformation();
							Session.setActiveSession(null);
						}

						User.clearCurrentUserFromSharedPreferences(KwitkiUserSettingsActivity.this);
						MySQLiteHelper database = MySQLiteHelper
								.getInstance(getApplicationContext());
						database.clearDatabase();
						setResult(Constants.USER_SETTINGS_RESULT_CODE);

						dialog.dismiss();
						
						getAgent().reportEvent("User settings", "Log out dialog positive button pressed","Log out user, clear all data and show Welcome screen."); 
						finish();
					}
				});

		builder.setNegativeButton(
				getString(R.string.activity_kwitki_user_settings_dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void showLoginActivity() {

		Intent loginIntent = new Intent(getApplicationContext(),
				KwitkiLoginActivity.class);
		startActivity(loginIntent);
	}

	private void changeName() {
		// Option 0 selects the name update; changeSurname passes 1.
		ChangeAsyncTask taskChange = new ChangeAsyncTask(0);
		taskChange.executeOnThreadPool();

	}

	private void changeSurname() {
		ChangeAsyncTask taskChange = new ChangeAsyncTask(1);
		taskChange.executeOnThreadPool();
	}

	// --------------------- Backend tasks ---------------------

	class ChangeAsyncTask extends ThreadPoolAsyncTask<Void, Void, Void> {

		/**
		 * An option of 0 sends the name; any other value sends the surname.
		 */
		int option, response;

		public ChangeAsyncTask(int option) {
			this.option = option;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the progress bar shows while
			// the request is in flight.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (option == 0) {
				// tempName is read when the task runs, not when it was created, so a later edit
				// made before the task starts sends the newer value.
				ConnectionManager.changeNameWithName(tempName,
						getApplicationContext());
			} else {
				ConnectionManager.changeNameWithSurname(tempSurname,
						getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Both tempName and tempSurname are written into the stored user, whichever field
			// changed. The stored record is cleared and saved again, replacing it as a whole.
			User user = User
					.getCurrentUserFromSharedPreferences(getApplicationContext());
			user.setName(tempName);
			user.setSurname(tempSurname);

			User.clearCurrentUserFromSharedPreferences(getApplicationContext());
			user.saveCurrentUserToSharedPreferences(getApplicationContext());

			progressBar.setVisibility(View.GONE);

		}
	}
}
