/*
 * Tests the settings screen reached from the list's bottom bar, against the test server. It covers
 * what the screen shows a registered user, saving the names, the info pages, logging out, and a
 * guest registering through the form or the third-party login page. Two fixtures set up the
 * account: a registered user logged in through the app, or a temporary user, each with one receipt
 * synced to the local database. openSettings then walks from the welcome screen to the list to
 * settings. It keeps the list and the settings intent, which the log-out test needs to pass the
 * settings result back to the list.
 */
package com.bellebex.kwitki.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.login.KwitkiLoginActivityTest;
import com.bellebex.kwitki.login.KwitkiOnlyRegistryActivity;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingFacebookActivity;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Settings, reached from the list's bottom bar: the account, its name, turning a guest into a user, logging out. */
@RunWith(ServerTestRunner.class)
public class KwitkiUserSettingsActivityTest {

	private Context context;
	private MySQLiteHelper database;
	/**
	 * The list and settings screens are both set by openSettings.
	 */
	private KwitkiListViewActivity list;
	private KwitkiUserSettingsActivity settings;
	/**
	 * The intent that opened settings, kept so its result can be handed back to the list.
	 */
	private Intent settingsIntent;

	@Before
	public void setUp() {
		// AsyncTasks run inline, so server calls end inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		database = MySQLiteHelper.getInstance(context);
	}

	@Test
	public void settingsShowTheAccountEditTheNamesAndOpenTheirPages() {
		String email = registeredUserWithAReceipt();
		openSettings();
		assertEquals("Anna", text(R.id.edittextname));
		assertEquals(email, text(R.id.edittextemail));
		// The log-out button shows for a registered user, while the guest test expects it GONE.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.logout_button).getVisibility());

		// Each name is saved on the keyboard's done action. Both the stored user and the server
		// account must then carry the new names.
		edit(R.id.edittextname, "Hanna");
		edit(R.id.edittextsurname, "Nowicka");
		User user = User.getCurrentUserFromSharedPreferences(context);
		assertEquals("Hanna", user.getName());
		assertEquals("Nowicka", user.getSurname());
		// Reads the account back from the server with the fixture's password.
		JSONObject account = ServerCalls.account(email, "tajne1");
		assertEquals("Hanna Nowicka", account.optString("first_name") + " " + account.optString("last_name"));

		// In this order, the four buttons pass selected_id 0 to 3, and each page loads the URL
		// passed in its selected extra.
		int[] buttons = { R.id.buttonAbout, R.id.buttonRules, R.id.buttonpolicy, R.id.buttonFAQ };
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			Intent page = shadowOf(settings).getNextStartedActivity();
			assertEquals(i, page.getIntExtra("selected_id", -1));
			KwitkiWebViewActivity web = Robolectric.buildActivity(KwitkiWebViewActivity.class, page).setup().get();
			assertEquals(page.getStringExtra("selected"), shadowOf((WebView) web.findViewById(R.id.webviewabout)).getLastLoadedUrl());
		}
	}

	@Test
	public void logOutClearsTheUserTheDatabaseAndTheFilesAndClosesTheList() throws Exception {
		registeredUserWithAReceipt();
		// An empty file in the app's PDF folder, used to show that log-out removes stored files.
		File pdf = new File(Tools.getFilesPdfDirectoryPath(), "1.pdf");
		assertTrue(pdf.createNewFile());
		openSettings();
		long id = User.getCurrentUserId(context);
		// The fixture's receipt is in the local database before log-out.
		assertEquals(1, database.getCountReceiptsForUserById(id));

		settings.findViewById(R.id.logout_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(User.getCurrentUserToken(context));
		// After log-out no token is stored, and the user id reads -1.
		assertEquals(-1, User.getCurrentUserId(context));
		assertEquals(0, database.getCountReceiptsForUserById(id));
		assertFalse(database.checkIfUserExists(id));
		assertFalse(pdf.exists());
		assertTrue(settings.isFinishing());
		// The code settings finishes with, which, handed to the list, makes the list finish too.
		assertEquals(112, shadowOf(settings).getResultCode());
		shadowOf(list).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		assertTrue(list.isFinishing());
	}

	@Test
	public void guestRegistersThroughTheFormAndTheWelcomeScreenHidesItsLoginButton() {
		guestWithAReceipt();
		openSettings();
		assertEquals(View.GONE, settings.findViewById(R.id.logout_button).getVisibility());
		settings.findViewById(R.id.registryUserUnregistered).performClick();
		KwitkiOnlyRegistryActivity form = Robolectric
				.buildActivity(KwitkiOnlyRegistryActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		// The server lives for the whole JVM and keeps its accounts between tests, so the
		// nanosecond clock keeps each email new.
		String email = "tomek" + System.nanoTime() + "@example.com";
		((EditText) form.findViewById(R.id.textFieldName)).setText("Tomek");
		((EditText) form.findViewById(R.id.textFieldSurname)).setText("Ryba");
		((EditText) form.findViewById(R.id.textFieldEmail)).setText(email);
		((EditText) form.findViewById(R.id.textFieldPassword)).setText("haslo12");
		// The guest's id is kept to show that registering turns the same account into a registered
		// one.
		long guestId = User.getCurrentUserId(context);
		form.findViewById(R.id.registrationButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(form.isFinishing());
		User user = User.getCurrentUserFromSharedPreferences(context);
		assertEquals(1, user.getIs_registered());
		assertEquals(email, user.getEmail());
		// The new email and password open the account that has the guest's id.
		assertEquals(guestId, ServerCalls.account(email, "haslo12").optLong("id"));
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		// Once registered, a fresh welcome screen hides its login button.
		assertEquals(View.GONE, welcome.findViewById(R.id.loginRegistrationViewButton).getVisibility());
	}

	@Test
	public void guestSignsInThroughTheFacebookPageAndGoesOnToTheListOnce() throws Exception {
		guestWithAReceipt();
		openSettings();
		settings.findViewById(R.id.loginUsingFBButtonUnregistered).performClick();
		KWLoginUsingFacebookActivity facebook = Robolectric
				.buildActivity(KWLoginUsingFacebookActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) facebook.findViewById(R.id.webViewFacebook);
		// The page first loads the login start address.
		assertEquals(ConnectionManager.FACEBOOK_LOGIN, shadowOf(webView).getLastLoadedUrl());

		String email = "f" + System.nanoTime() + "@example.com";
		// The code query carries the email and both names, and the sign-in helper replays it
		// through the web view.
		String query = email + "&first_name=Ala&last_name=Sowa";
		KwitkiLoginActivityTest.signIn(webView, ConnectionManager.FACEBOOK_LOGIN_WITH_CODE + "=" + query, "/auth/login?code=" + query);

		User user = User.getCurrentUserFromSharedPreferences(context);
		assertEquals(email, user.getEmail());
		assertEquals(1, user.getLoginType());
		assertEquals(1, user.getIs_registered());
		// The stored token is accepted by the server's document list request.
		assertEquals(10, ServerCalls.code(ServerCalls.post("/api/document", user.getToken(), "mode", "doc-list")));
		// The login screen started the list exactly once, then finishes.
		assertEquals(1, KwitkiLoginActivityTest.listsStarted(facebook));
		assertTrue(facebook.isFinishing());
	}

	/** An account with a receipt, logged in through the app, its receipts synced. */
	private String registeredUserWithAReceipt() {
		String email = "anna" + System.nanoTime() + "@example.com";
		// Registers straight through the server API and adds a receipt with a fresh login token.
		// Only then does the app log in, so it finds an account that already holds one receipt.
		ServerCalls.post("/api/auth", null, "mode", "register", "email", email, "password", "tajne1", "first_name", "Anna", "last_name", "Nowak");
		ServerCalls.addReceipt(ServerCalls.login(email, "tajne1"));
		// The app's own login and first sync must each return 1.
		assertEquals(1, ConnectionManager.postLogin(context, email, "tajne1", 0));
		assertEquals(1, ConnectionManager.retrieveFirstPageDocs(context, database));
		return email;
	}

	/** A temporary user, as the guest start makes it, with a receipt synced. */
	private void guestWithAReceipt() {
		// The guest start must return 10, and it leaves the temporary user's token stored for the
		// receipt upload.
		assertEquals(10, ConnectionManager.postTempRegistryNew(context, database));
		ServerCalls.addReceipt(User.getCurrentUserToken(context));
		assertEquals(1, ConnectionManager.retrieveFirstPageDocs(context, database));
	}

	/** The welcome screen goes on to the list, whose bottom bar opens settings. */
	private void openSettings() {
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		list = Robolectric.buildActivity(KwitkiListViewActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		// Drains the list's posted start-up work before the bottom bar is used.
		shadowOf(Looper.getMainLooper()).idle();
		// Settings opens from the bottom bar's left button, not the top bar's.
		list.findViewById(R.id.bottombar).findViewById(R.id.navigationBarLeftButton).performClick();
		settingsIntent = shadowOf(list).getNextStartedActivity();
		settings = Robolectric.buildActivity(KwitkiUserSettingsActivity.class, settingsIntent).setup().get();
	}

	private String text(int id) {
		return ((EditText) settings.findViewById(id)).getText().toString();
	}

	private void edit(int id, String text) {
		EditText field = (EditText) settings.findViewById(id);
		field.setText(text);
		// Pressing done on the keyboard triggers the save, and idling runs whatever it posted.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
