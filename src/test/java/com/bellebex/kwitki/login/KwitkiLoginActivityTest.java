/*
 * Tests the login screen end to end against the server that ServerCalls and ConnectionManager talk
 * to. Each test opens the welcome screen, presses its login button, and builds KwitkiLoginActivity
 * from the intent that starts, then fills the form and clicks. Accounts get unique nanoTime-based
 * emails so tests never collide. Results are checked in three places: the user kept in shared
 * preferences, the local MySQLiteHelper database, and the server itself. AsyncTasks run inline and
 * click idles the main looper on both sides of each press, so server answers, toasts and dialogs
 * are in place when a test asserts. signIn and listsStarted are public static helpers.
 */
package com.bellebex.kwitki.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.login3rdParty.KWLoginUsingGoogleActivity;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.facebook.Session;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The login screen from the welcome screen: log in, register, remind password, the sign-in buttons. */
@RunWith(ServerTestRunner.class)
public class KwitkiLoginActivityTest {

	private KwitkiWelcomeActivity welcome;
	/**
	 * The controller is kept so recreate() can rebuild the same screen.
	 */
	private ActivityController<KwitkiLoginActivity> screen;
	private KwitkiLoginActivity login;

	@Before
	public void openLoginScreen() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.loginRegistrationViewButton).performClick();
		screen = Robolectric.buildActivity(KwitkiLoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		login = screen.get();
	}

	@Test
	public void tabsStillSwitchAfterTheScreenIsRecreated() {
		// e.g. a rotation: the screen comes back with its saved state
		login = screen.recreate().get();
		click(R.id.showRegistrationView);
		assertNotNull(login.findViewById(R.id.registrationButton));
		click(R.id.showLoginView);
		assertNotNull(login.findViewById(R.id.loginButton));
	}

	@Test
	public void userWithReceiptsLogsInAndGoesOnToTheList() {
		String email = account("Anna", "Nowak");
		// One receipt is added on the server before logging in, to be synced down.
		ServerCalls.addReceipt(ServerCalls.login(email, "tajne1"));

		fill(R.id.textFieldEmail, email);
		fill(R.id.textFieldPassword, "tajne1");
		click(R.id.loginButton);

		User user = User.getCurrentUserFromSharedPreferences(login);
		assertEquals(email, user.getEmail());
		assertEquals("Anna", user.getName());
		assertEquals(1, user.getIs_registered());
		// The stored token is accepted by the server. 10 is the code account() also expects from a
		// successful call.
		assertEquals(10, ServerCalls.code(ServerCalls.post("/api/document", user.getToken(), "mode", "doc-list")));
		// The receipt from the server is now in the local database.
		assertEquals(1, MySQLiteHelper.getInstance(login).getCountReceiptsForUserById(user.getId_user()));
		assertEquals(KwitkiListViewActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFormMalformedEmailAndWrongPasswordEachGiveTheirMessage() {
		String email = account("Jan", "Kowalski");
		click(R.id.loginButton);
		assertEquals(login.getString(R.string.kwitki_empty_form), ShadowToast.getTextOfLatestToast());

		// No @ sign, so the email check fails before any server call.
		fill(R.id.textFieldEmail, "jan.kowalski.example");
		fill(R.id.textFieldPassword, "tajne1");
		click(R.id.loginButton);
		assertEquals(login.getString(R.string.kwitki_incorrect_email), ShadowToast.getTextOfLatestToast());

		fill(R.id.textFieldEmail, email);
		fill(R.id.textFieldPassword, "zle-haslo");
		click(R.id.loginButton);
		assertEquals(login.getString(R.string.kwitki_custom_httpclient_incorrect_email_or_password), ShadowToast.getTextOfLatestToast());
		// A wrong password leaves no token and starts no screen.
		assertNull(User.getCurrentUserToken(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registrationCreatesTheAccountAndLogsInAndATakenEmailIsRefused() {
		// the progress dialog shows over the activity on top of the task
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(login, KwitkiLoginActivity.class);
		// The login screen is made the top activity of the only running task.
		shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		click(R.id.showRegistrationView);
		String email = "ewa" + System.nanoTime() + "@example.com";
		fill(R.id.textFieldName, "Ewa");
		fill(R.id.textFieldSurname, "Lis");
		fill(R.id.textFieldEmail, email);
		// The password includes symbols, to test that it is sent intact.
		fill(R.id.textFieldPassword, "Gory#2024!");
		click(R.id.registrationButton);

		User user = User.getCurrentUserFromSharedPreferences(login);
		assertEquals(email, user.getEmail());
		assertEquals(1, user.getIs_registered());
		assertTrue(MySQLiteHelper.getInstance(login).checkIfUserExists(user.getId_user()));
		assertEquals("Ewa", ServerCalls.account(email, "Gory#2024!").optString("first_name"));

		// The same form sent again hits the already-registered email.
		click(R.id.registrationButton);
		assertEquals(login.getString(R.string.registry_email_already_exists), ShadowToast.getTextOfLatestToast());

		// the password as typed, symbols and all, logs in on the login tab
		User.clearCurrentUserFromSharedPreferences(login);
		click(R.id.showLoginView);
		fill(R.id.textFieldEmail, email);
		fill(R.id.textFieldPassword, "Gory#2024!");
		click(R.id.loginButton);
		// The login tab reaches the same account the registration created.
		assertEquals(user.getId_user(), User.getCurrentUserFromSharedPreferences(login).getId_user());
	}

	@Test
	public void refusingGoogleAccessClosesTheSignInScreen() {
		click(R.id.loginUsingGoogleButton);
		KWLoginUsingGoogleActivity google = Robolectric.buildActivity(KWLoginUsingGoogleActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) google.findViewById(R.id.webViewFacebook);
		// Arms the shadow to call the web view client's page-load callbacks on the next load.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		// Loading the denial address is what the screen reacts to by finishing.
		webView.loadUrl(ConnectionManager.GOOGLE_ACCESS_DENIED);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(google.isFinishing());
		assertEquals(ConnectionManager.GOOGLE_ACCESS_DENIED, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void remindPasswordSendsTheRequestAndShowsTheAnswer() {
		String email = account("Ola", "Wrona");
		click(R.id.remindPasswordButton);
		Activity remind = Robolectric.buildActivity(KwitkiRemindPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) remind.findViewById(R.id.textFieldEmail)).setText(email);
		remind.findViewById(R.id.remindPasswordButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(remind.getString(R.string.kwitki_remind_succes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void facebookButtonOpensNoSessionAndGooglePageLogsInAndGoesOnToTheListOnce() throws Exception {
		click(R.id.loginUsingFBButton);
		// The Facebook button opens no session and starts no screen.
		assertFalse(Session.getActiveSession().isOpened());
		assertNull(shadowOf(login).getNextStartedActivity());

		click(R.id.loginUsingGoogleButton);
		KWLoginUsingGoogleActivity google = Robolectric.buildActivity(KWLoginUsingGoogleActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) google.findViewById(R.id.webViewFacebook);
		// The Google screen first opens the Google login page.
		assertEquals(ConnectionManager.GOOGLE_LOGIN, shadowOf(webView).getLastLoadedUrl());

		String email = "g" + System.nanoTime() + "@example.com";
		// The same query is sent in the web view's address and in the server request, so the body
		// handed to the bridge matches the account named in the address.
		String result = "?email=" + email + "&first_name=Piotr&last_name=Gil";
		signIn(webView, ConnectionManager.GOOGLE_LOGIN_WITH_CODE + result, "/auth/oauth-token-mobile" + result);

		User user = User.getCurrentUserFromSharedPreferences(google);
		assertEquals(email, user.getEmail());
		// A login type of 2 is what this Google flow is expected to record.
		assertEquals(2, user.getLoginType());
		assertEquals(1, user.getIs_registered());
		assertEquals(10, ServerCalls.code(ServerCalls.post("/api/document", user.getToken(), "mode", "doc-list")));
		// Exactly one list screen is started, not one per callback.
		assertEquals(1, listsStarted(google));
		assertTrue(google.isFinishing());
	}

	/**
	 * The web view reaches the replacement's result page: its client hears the load and asks for the page's body
	 * through the JS bridge, which is handed the body the server sends.
	 */
	public static void signIn(WebView webView, String url, String path) throws Exception {
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl(url);
		shadowOf(Looper.getMainLooper()).idle();
		// After the page loads, the client runs script that passes the page body to the HTMLOUT
		// bridge.
		assertEquals("javascript:window.HTMLOUT.processHTML(document.body.innerHTML);", shadowOf(webView).getLastLoadedUrl());
		String page = ServerCalls.get(path);
		// The offset of 6 skips the "<body>" tag itself. indexOf returns -1 when a tag is missing,
		// and substring then throws, failing the test.
		String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
		Object bridge = shadowOf(webView).getJavascriptInterface("HTMLOUT");
		Method processHTML = bridge.getClass().getDeclaredMethod("processHTML", String.class);
		// setAccessible lets the reflective call through whatever the bridge class's access level
		// is.
		processHTML.setAccessible(true);
		processHTML.invoke(bridge, body);
		// Lets the work the bridge posts, such as saving the user and starting the list, run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int listsStarted(Activity activity) {
		int lists = 0;
		// Drains the whole queue of started activities, so a later call to getNextStartedActivity
		// returns null.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			if (next.getComponent().getClassName().equals(KwitkiListViewActivity.class.getName()))
				lists++;
		return lists;
	}

	/** A registered account on the server with the password tajne1. */
	private static String account(String name, String surname) {
		String email = name.toLowerCase() + System.nanoTime() + "@example.com";
		// A direct register request to the server. 10 is the code expected when it succeeds.
		assertEquals(10, ServerCalls.code(ServerCalls.post("/api/auth", null, "mode", "register", "email", email, "password", "tajne1",
				"first_name", name, "last_name", surname)));
		return email;
	}

	private void fill(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void click(int id) {
		// The first idle settles work left over from the previous step. The second lets the
		// click's results, such as toasts, dialogs and started screens, arrive before the test
		// checks them.
		shadowOf(Looper.getMainLooper()).idle();
		login.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
