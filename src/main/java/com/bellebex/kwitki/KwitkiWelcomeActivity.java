/*
 * Welcome screen that routes the user by login state and by how many receipts are stored locally.
 * onCreate starts crash reporting and install tracking, wires the three buttons, and opens the
 * receipt list at once when a user with a token already has receipts. On each resume the buttons
 * are wired again and checkUserStatus hides the login button for registered users, clearing local
 * data for a temporary user with no receipts. The add-receipt button opens the list, shows the
 * new-receipt dialog, or, for an online user without a token, shows that dialog and registers a
 * temporary user in the background. database is set in initButtons, which must run before any of
 * these uses.
 */
package com.bellebex.kwitki;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.asyncTasks.RegisterTempUserAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.RegisterTempUserListener;
import com.bellebex.kwitki.login.KwitkiLoginActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.Tools;
import com.crashlytics.android.Crashlytics;

public class KwitkiWelcomeActivity extends KwitkiActivity {

	/**
	 * Assigned only in initButtons; onCreate, onResume and the add-receipt click all read it after
	 * that call.
	 */
	MySQLiteHelper database;
	ImageView buttonAddNewReceipt;
	ImageView buttonHowItWorks;
	Button buttonLoginRegister;

	/**
	 * Decides among three outcomes: open the list, show the new-receipt dialog, or show an offline
	 * alert.
	 */
	View.OnClickListener onAddNewReceiptClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			if (User.getCurrentUserToken(KwitkiWelcomeActivity.this) != null) {
				long count = database.getCountReceiptsForUserById(User.getCurrentUserFromSharedPreferences(KwitkiWelcomeActivity.this).getId_user());
				// Any stored receipt for the current user opens the list; with none, the
				// new-receipt dialog is shown instead.
				if (count > 0) {
					intent = new Intent(getApplicationContext(), KwitkiListViewActivity.class);
					startActivity(intent);
				} else {
					Tools.createNewReceiptDialog(KwitkiWelcomeActivity.this);
				}
			} else {
				if (Tools.isDeviceOnline(KwitkiWelcomeActivity.this)) {
					Tools.createNewReceiptDialog(KwitkiWelcomeActivity.this);
					// The dialog is shown before temporary registration finishes, and
					// registerTempUserListener does nothing when it ends.
					new RegisterTempUserAssyncTask(KwitkiWelcomeActivity.this, database, registerTempUserListener).executeOnThreadPool();
					getAgent().reportEvent("Temporary user", "Add new receipt button click when not logged in", "Create temporary user.");					
				} else {
					// Offline without a token, no temporary user is created and only an alert is
					// shown.
					Tools.showAlertDialog(KwitkiWelcomeActivity.this, getString(R.string.no_internet_connection_edit_not_allowed));
				}
			}
		}
	};

	View.OnClickListener onHowItWorksClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), KwitkiHIWActivityFragment.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onLoginRegisterButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), KwitkiLoginActivity.class);
			// false marks a regular login or registration, not one started for a temporary user.
			intent.putExtra("temp_user", false);
			startActivity(intent);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_kwitki_welcome);
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.setCurrencyCode("PLN");
		AppsFlyerLib.sendTracking(this);
		// Must come before the receipt count below, which reads database.
		initButtons();
		User user = User.getCurrentUserFromSharedPreferences(this);
		if (user.getToken() != null) {
			long kwitkiCount = database.getCountReceiptsForUserById(User.getCurrentUserFromSharedPreferences(this).getId_user());
			if (kwitkiCount > 0) {
				Intent intent = new Intent(this, KwitkiListViewActivity.class);
				// The welcome screen is not finished, so it remains under the list in the back
				// stack.
				startActivity(intent);
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including right after onCreate, so the font is loaded and
		// listeners are set twice on first start.
		initButtons();
		checkUserStatus();
	}

	private void initButtons() {
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		buttonHowItWorks = (ImageView) findViewById(R.id.howItWorkButton);
		buttonAddNewReceipt = (ImageView) findViewById(R.id.addNewReceiptButton);
		buttonLoginRegister = (Button) findViewById(R.id.loginRegistrationViewButton);
		buttonLoginRegister.setTypeface(font);
		database = MySQLiteHelper.getInstance(getApplicationContext());
		buttonHowItWorks.setOnClickListener(onHowItWorksClick);
		buttonAddNewReceipt.setOnClickListener(onAddNewReceiptClick);
		buttonLoginRegister.setOnClickListener(onLoginRegisterButtonClick);
	}

	private void checkUserStatus() {
		if (User.getCurrentUserToken(KwitkiWelcomeActivity.this) != null) {
			getAgent().reportPageView("Welcome screen user  logged in.");
			// Only a user whose is_registered equals Constants.USER_REGISTERED has the login
			// button hidden.
			if (User.getCurrentUserFromSharedPreferences(this).getIs_registered() == Constants.USER_REGISTERED) {
				buttonLoginRegister.setVisibility(View.GONE);
			} else {
				// temporary user without receipts is dropped
				long rows = database.getCountReceiptsForUserById(User.getCurrentUserFromSharedPreferences(this).getId_user());
				if (rows == 0)
					clearDB();
				buttonLoginRegister.setVisibility(View.VISIBLE);
			}
		} else {
			getAgent().reportPageView("Welcome screen user not logged in.");
			buttonLoginRegister.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the stored user first, then clears the whole local database, not just that user's
	 * rows.
	 */
	private void clearDB(){
		User.clearCurrentUserFromSharedPreferences(getApplicationContext());
		MySQLiteHelper database = MySQLiteHelper.getInstance(getApplicationContext());
		database.clearDatabase();
	}

	/**
	 * Empty callback; nothing on this screen changes when temporary registration completes.
	 */
	private RegisterTempUserListener registerTempUserListener = new RegisterTempUserListener() {
		@Override
		public void onRegisterTempUserFinished() {

		}
	};

}
