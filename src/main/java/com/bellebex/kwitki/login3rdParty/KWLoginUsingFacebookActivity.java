/*
 * Runs a login flow inside a WebView. init sets up the top bar, the WebView with its client and
 * the HTMLOUT JavaScript bridge, and a spinner; startWithWebView then loads
 * ConnectionManager.FACEBOOK_LOGIN. FacebookWebViewClient hides every page whose address starts
 * with FACEBOOK_LOGIN_WITH_CODE, and when such a page finishes it sends the page's body text to
 * MyJavaScriptInterface.processHTML. That method parses the user fields and passes them to
 * ConnectionManager.loginUserFromFacebookAndGoogle, then either finishes (relogin) or fetches the
 * user's documents, whose listener opens KwitkiListViewActivity. mSpinner and isLoginComplete are
 * shared by the client callbacks, the bridge and the back button.
 */
package com.bellebex.kwitki.login3rdParty;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.asyncTasks.KwitkiGetDocumentsForUserAssyncTask;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.GetDocumentsListener;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class KWLoginUsingFacebookActivity extends KwitkiActivity {

	private KwitkiNavigationBar navigationBar;
	private WebView webView;
	private ProgressDialog mSpinner;

	/**
	 * Read from the intent extra kw_relogin_by_facebook; when true, a successful login just
	 * finishes instead of fetching documents.
	 */
	private boolean relogin = false;
	/**
	 * Read from onlyRegisterFromFacebook; it only changes the retry address, which then carries
	 * the stored user's token. The first load in startWithWebView does not read it.
	 */
	private boolean onlyRegister = false;

	/**
	 * Set on the UI thread once login has succeeded and the document fetch has started; from then
	 * on onBackPressed ignores back.
	 */
	private boolean isLoginComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwitki_login_using_facebook_and_google_activity);

		// Without extras, both flags keep their false defaults.
		if (getIntent().getExtras() != null) {
			relogin = getIntent().getExtras().getBoolean(
					"kw_relogin_by_facebook", false);

			onlyRegister = getIntent().getExtras().getBoolean(
					"onlyRegisterFromFacebook", false);
		}

		// init must run first, because startWithWebView uses the webView field that init assigns.
		init();
		startWithWebView();
	}

	@Override
	protected void onDestroy() {
		// An error or a successful login may already have dismissed and nulled the dialog, which
		// is why it is checked for null here.
		if (mSpinner != null) {
			mSpinner.dismiss();
			mSpinner = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	public void init() {

		// =============================================== INIT TOP BAR
		navigationBar = (KwitkiNavigationBar) this.findViewById(R.id.topbar);
		navigationBar.setleftButtonVisibility(View.GONE);
		navigationBar.setrightButtonVisibility(View.GONE);
		navigationBar
				.setLeftButtonBacground(R.drawable.back_button_selector);

		webView = (WebView) this.findViewById(R.id.webViewFacebook);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new FacebookWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.clearCache(true);
		// The bridge is registered under the name HTMLOUT, which the javascript: URL in showSource
		// calls as window.HTMLOUT.processHTML.
		webView.addJavascriptInterface(new MyJavaScriptInterface(),
				"HTMLOUT");

		// Not cancelable by the user. onPageStarted shows it, and later steps hide or dismiss it.
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage(getResources().getString(R.string.connecting));
		mSpinner.setCancelable(false);
	}

	public void startWithWebView() {

		// createInstance has to come before getInstance, which throws if no instance exists.
		CookieSyncManager.createInstance(webView.getContext());
		CookieSyncManager.getInstance().startSync();

		webView.loadUrl(ConnectionManager.FACEBOOK_LOGIN);

	}

	public class FacebookWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			boolean finishFlag = false;

			// Hidden for every error; after a retry it becomes visible again only when a later
			// navigation to another address goes through shouldOverrideUrlLoading.
			webView.setVisibility(View.GONE);

			// A failure on the result page counts as a failed login: the login page is reloaded in
			// place, finishFlag stays false and the activity stays open. Any other failure shows a
			// toast chosen by errorCode and closes the screen.
			if (failingUrl.startsWith(ConnectionManager.FACEBOOK_LOGIN_WITH_CODE)) {
				Toast.makeText(KWLoginUsingFacebookActivity.this,
						R.string.kwitki_custom_httpclient_login_failed,
						Toast.LENGTH_LONG).show();
				if (!onlyRegister) {
					webView.loadUrl(ConnectionManager.FACEBOOK_LOGIN);
				} else {
					User user = User.getCurrentUserFromSharedPreferences(getApplicationContext());
					webView.loadUrl(ConnectionManager.FACEBOOK_LOGIN + "?token="
							+ user.getToken());
				}
			}
			else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
				Toast.makeText(KWLoginUsingFacebookActivity.this,
						R.string.kwitki_custom_httpclient_error_unknown,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
				Toast.makeText(KWLoginUsingFacebookActivity.this,
						R.string.kwitki_custom_httpclient_error_timeout,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			else if (errorCode == WebViewClient.ERROR_CONNECT) {
				Toast.makeText(KWLoginUsingFacebookActivity.this,
						R.string.kwitki_custom_httpclient_error_connect,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			else {
				Toast.makeText(KWLoginUsingFacebookActivity.this,
						R.string.no_internet_connection_edit_not_allowed,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}

			// The dialog is dismissed and nulled before finish, so later callbacks see null and
			// skip it.
			if (finishFlag) {
				if (mSpinner != null) {
					mSpinner.dismiss();
					mSpinner = null;
				}
				finish();
			}

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown for every page, including the result page, where it stays up until processHTML
			// succeeds.
			if (mSpinner != null)
				mSpinner.show();

			if (url
					.startsWith(ConnectionManager.FACEBOOK_LOGIN_WITH_CODE))
				webView.setVisibility(View.GONE);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Result pages stay hidden so the raw response is never shown; any other address
			// reached by a navigation makes the view visible. Returning the default lets the
			// WebView load the URL itself.
			if (url
					.startsWith(ConnectionManager.FACEBOOK_LOGIN_WITH_CODE))
				webView.setVisibility(View.GONE);
			else
				webView.setVisibility(View.VISIBLE);

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			showSource(url);

			super.onPageFinished(view, url);
		}

		public void showSource(String url) {

			// Loading this URL runs script in the current page, passing the body's innerHTML
			// string to processHTML on the bridge.
			if (url
					.startsWith(ConnectionManager.FACEBOOK_LOGIN_WITH_CODE)) {
				// hand the response body over to the JavaScript interface
				webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.innerHTML);");
			} else {
				// hide rather than dismiss keeps the dialog available for the next onPageStarted.
				if (mSpinner != null)
					mSpinner.hide();
			}
		}
	}

	/**
	 * Last string received from the page, written by processHTML.
	 */
	private String data;

	/**
	 * The WebView calls its methods on a background thread, not the UI thread, so UI work below
	 * goes through runOnUiThread.
	 */
	class MyJavaScriptInterface {
		
		@JavascriptInterface
		public void processHTML(String html) {
			// process the html as needed by the app
			data = html;

			try {
				// Expects an object whose body field is itself JSON text holding token, email,
				// first_name, last_name and id. Text that is not JSON, or a missing key, throws
				// JSONException and leads to the retry below.
				JSONObject jobj = new JSONObject(data);

				String bodyData = jobj.getString("body");

				JSONObject userobj = new JSONObject(bodyData);

				String token = userobj.getString("token");
				String email = userobj.getString("email");
				String fb_name = userobj.getString("first_name");
				String fb_last_name = userobj.getString("last_name");
				// id must be numeric; otherwise getLong throws and the retry path runs.
				Long fb_id = userobj.getLong("id");

				User loggedUser = ConnectionManager.loginUserFromFacebookAndGoogle(getApplicationContext(), 
						fb_id,
						token, email, fb_name, fb_last_name,
						1);
				
				// A null result ends processing without any message, leaving the spinner up and
				// the view hidden.
				if (loggedUser != null) {
					if (relogin) {
						finish();
					} else {

						runOnUiThread(new Runnable() {
							public void run() {
								
								isLoginComplete = true;
								
								if (mSpinner != null) {
									mSpinner.dismiss();
									mSpinner = null;
								}
								
								getAgent().reportEvent("Login", "Facebook login button pressed", "Log in user using facebook account.");
								
								// The listener below moves on to the list screen once the
								// documents arrive.
								new KwitkiGetDocumentsForUserAssyncTask(KWLoginUsingFacebookActivity.this, getDocumentsListeners).executeOnThreadPool();
							}
						});
					}
				}

			} catch (JSONException e) {

				// Covers failures at both parsing levels. The login page is reloaded, with the
				// stored user's token appended when only registering.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								KWLoginUsingFacebookActivity.this,
								R.string.kwitki_custom_httpclient_login_failed,
								Toast.LENGTH_LONG).show();
						if (!onlyRegister) {
							webView.loadUrl(ConnectionManager.FACEBOOK_LOGIN);
						} else {
							User user = User.getCurrentUserFromSharedPreferences(getApplicationContext());
							
							webView.loadUrl(ConnectionManager.FACEBOOK_LOGIN + "?token="
									+ user.getToken());
						}
					}
				});

				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Called when the document fetch started after a non-relogin success; it opens the list and
	 * closes this screen.
	 */
	private GetDocumentsListener getDocumentsListeners = new GetDocumentsListener() {
		
		@Override
		public void onGetDocumentsFinished() {
			Log.i("FbLogin", "get documents finished after login through fb");
			
			Intent kwitkiListViewIntent = new Intent(
					KWLoginUsingFacebookActivity.this,
					KwitkiListViewActivity.class);
			startActivity(kwitkiListViewIntent);
			finish();
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back works normally until login completes; after that it is ignored, so the fetch can
		// finish and the listener handles navigation.
		if(!isLoginComplete)
			super.onBackPressed();
	}
}
