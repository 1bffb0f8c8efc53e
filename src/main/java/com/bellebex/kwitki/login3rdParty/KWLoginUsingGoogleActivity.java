/*
 * Runs a WebView login flow against ConnectionManager.GOOGLE_LOGIN. init wires a client, the
 * HTMLOUT bridge and a spinner; startWithWebView loads the login page, adding the stored user's
 * email as oldemail when only registering. The client hides pages under GOOGLE_LOGIN_WITH_CODE.
 * When one finishes without the GOOGLE_ACCESS_DENIED marker, its body text goes to
 * MyJavaScriptInterface.processHTML, while a denied page closes the screen. processHTML parses the
 * user fields and passes them to ConnectionManager.loginUserFromFacebookAndGoogle. It then
 * finishes (relogin, or registration with a tracking event) or fetches documents, whose listener
 * opens KwitkiListViewActivity; failed results retry the login page, and other load errors close
 * the screen.
 */
package com.bellebex.kwitki.login3rdParty;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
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

public class KWLoginUsingGoogleActivity extends KwitkiActivity {

	/**
	 * Last body string received from the page, written by processHTML.
	 */
	private String data;
	private KwitkiNavigationBar navigationBar;
	private WebView webView;
	private ProgressDialog progressDialog;

	/**
	 * Read from kw_relogin_by_google; a successful login then finishes without fetching documents.
	 */
	private boolean relogin = false;
	/**
	 * Read from onlyRegisterFromGoogle. It changes the start address (oldemail) and the retry
	 * address (token), and on success sends a registration event and finishes.
	 */
	private boolean onlyRegister = false;

	/**
	 * Set on the UI thread after a successful full login; onBackPressed then ignores back.
	 */
	private boolean isLoginComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwitki_login_using_facebook_and_google_activity);

		if (getIntent().getExtras() != null) {
			relogin = getIntent().getExtras().getBoolean(
					"kw_relogin_by_google", false);
			onlyRegister = getIntent().getExtras().getBoolean(
					"onlyRegisterFromGoogle", false);
		}

		// init must run first, because startWithWebView uses the webView it assigns.
		init();
		startWithWebView();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * inits layout and webView
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {

		// =============================================== INIT TOP BAR
		navigationBar = (KwitkiNavigationBar) this.findViewById(R.id.topbar);
		navigationBar.setleftButtonVisibility(View.GONE);
		navigationBar.setrightButtonVisibility(View.GONE);
		navigationBar
				.setLeftButtonBacground(R.drawable.back_button_selector);

		webView = (WebView) this.findViewById(R.id.webViewFacebook);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebViewClient(new FacebookWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.clearCache(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(),
				"HTMLOUT");

		// onPageStarted shows it and onPageFinished dismisses it without nulling the field, so it
		// can be shown again for the next page.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.connecting));
		progressDialog.setCancelable(false);
	}

	private void startWithWebView() {
		// Registering passes the stored user's email; the retry paths below use the token
		// parameter instead.
		if (!onlyRegister) {
			webView.loadUrl(ConnectionManager.GOOGLE_LOGIN);
		} else {
			User user = User.getCurrentUserFromSharedPreferences(getApplicationContext());
			
			webView.loadUrl(ConnectionManager.GOOGLE_LOGIN + "?oldemail="
					+ user.getEmail());
		}
	}

	/**
	 * Checks this screen's GOOGLE_LOGIN_WITH_CODE and GOOGLE_ACCESS_DENIED addresses.
	 */
	private class FacebookWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown for every page start, including the result page.
			if (progressDialog != null)
				progressDialog.show();

			if (url
					.startsWith(ConnectionManager.GOOGLE_LOGIN_WITH_CODE))
				webView.setVisibility(View.GONE);

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Result pages stay hidden so the raw response never shows; other navigated addresses
			// make the view visible, and the default return lets the WebView load them.
			if (url
					.startsWith(ConnectionManager.GOOGLE_LOGIN_WITH_CODE))
				webView.setVisibility(View.GONE);
			else
				webView.setVisibility(View.VISIBLE);

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Dismissed for every finished page, so on the result page the spinner is already gone
			// while processHTML runs.
			if (progressDialog != null)
				progressDialog.dismiss();
			
			Log.d("Login", "url: " + url);
			// the refusal's address also starts with the result page's, and goes to the branch below
			if (url.startsWith(ConnectionManager.GOOGLE_LOGIN_WITH_CODE) && !url.contains(ConnectionManager.GOOGLE_ACCESS_DENIED)) {
				
				// Runs script in the page that hands the body's innerHTML string to the bridge's
				// processHTML.
				webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.innerHTML);");
				
			} else {
				Log.d("TAG", url);
				if (progressDialog != null)
					progressDialog.dismiss();

				// A refusal closes the screen without a toast; any other page that is not a result
				// page just stays shown.
				if (url.contains(ConnectionManager.GOOGLE_ACCESS_DENIED)) {
					webView.setVisibility(View.GONE);
					finish();
				}

			}

			super.onPageFinished(view, url);
		}


		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hidden for every error; a retried page becomes visible again only when a later
			// navigation passes through shouldOverrideUrlLoading.
			webView.setVisibility(View.GONE);
			
			boolean finishFlag = false;
			
			// A failure on the result page shows a toast and reloads the login page in place,
			// keeping the activity open. Any other failure shows a toast picked by errorCode and
			// closes the screen.
			if (failingUrl.startsWith(ConnectionManager.GOOGLE_LOGIN_WITH_CODE)) {
				Toast.makeText(KWLoginUsingGoogleActivity.this,
						R.string.kwitki_custom_httpclient_login_failed, Toast.LENGTH_LONG).show();
				if (!onlyRegister) {
					webView.loadUrl(ConnectionManager.GOOGLE_LOGIN);
				} else {
					User user = User.getCurrentUserFromSharedPreferences(getApplicationContext());
					String token = user.getToken();
					Log.d("TAG", "only register started");
					webView.loadUrl(ConnectionManager.GOOGLE_LOGIN + "?token="
							+ token);
				}
			}
			else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
				Toast.makeText(KWLoginUsingGoogleActivity.this,
						R.string.kwitki_custom_httpclient_error_unknown,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
				Toast.makeText(KWLoginUsingGoogleActivity.this,
						R.string.kwitki_custom_httpclient_error_timeout,
						Toast.LENGTH_LONG).show();
				view.stopLoading();
				finishFlag = true;
			}
			else if (errorCode == WebViewClient.ERROR_CONNECT) {
				Toast.makeText(KWLoginUsingGoogleActivity.this,
						R.string.kwitki_custom_httpclient_error_connect,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			else {
				Toast.makeText(KWLoginUsingGoogleActivity.this,
						R.string.no_internet_connection_edit_not_allowed,
						Toast.LENGTH_LONG).show();
				finishFlag = true;
			}
			
			// The dialog is dismissed and nulled before finish, so no later callback shows it.
			if(finishFlag) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				finish();
			}
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The load with the certificate problem is not continued; this handler itself shows no
			// toast and does not finish.
			handler.cancel();
		}
	}

	/**
	 * The WebView calls processHTML on a background thread, which is why the UI work goes through
	 * runOnUiThread.
	 */
	class MyJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) {
			// process the html as needed by the app
			
			Log.d("TAG", "wchodze... czytac JSONA");
			
			data = html;

			try {
				// Expects an object whose body field is JSON text holding token, email,
				// first_name, last_name and id. Text that is not JSON, or a missing key, throws
				// JSONException and leads to the retry below.
				JSONObject jobj = new JSONObject(data);

				String bodyData = jobj.getString("body");

				JSONObject userobj = new JSONObject(bodyData);
				
				Log.i("Login", "received json");
				
				String token = userobj.getString("token");
				String email = userobj.getString("email");
				String g_name = userobj.getString("first_name");
				String g_last_name = userobj.getString("last_name");
				// id must be numeric; otherwise getLong throws and the retry path runs.
				Long g_id = userobj.getLong("id");

				User loggedUser = ConnectionManager.loginUserFromFacebookAndGoogle(getApplicationContext(), 
						g_id, token, email, g_name, g_last_name,
						2);
				
				// A null result does nothing further: the spinner is already dismissed and the
				// view stays hidden.
				if (loggedUser != null) {
					// relogin is checked before onlyRegister, so when both extras are true only
					// this branch runs and no registration event is sent.
					if (relogin) {
						Log.i("kwitki-test", "login 1");
						finish();
					} else if(onlyRegister){
						
						// Reports the registration through AppsFlyerLib before closing; a
						// registration never fetches documents.
						AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
								"google registration", "");
						
						Log.i("GOOGLE", "register google apsflyer test");
						
						Log.i("kwitki-test", "login 2 - register");
						finish();
					}
					else {
						
						Log.i("kwitki-test", "login 3");
						// Only the full-login path touches UI state, so only it is moved onto the
						// UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								
								isLoginComplete = true;

								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								
								getAgent().reportEvent("Login", "Google login button pressed", "Log in user using google account.");
								
								Log.i("LoginGoogle", "call get List receipt for google user");
								
								AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
										"user login", "");
								
								Log.i("kwitki-test", "login 3,1");
								// The listener below opens the list once the documents arrive.
								new KwitkiGetDocumentsForUserAssyncTask(KWLoginUsingGoogleActivity.this, getDocumenrsListeners).executeOnThreadPool();
								
								Log.i("kwitki-test", "login 3,2");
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
								KWLoginUsingGoogleActivity.this,
								R.string.kwitki_custom_httpclient_login_failed,
								Toast.LENGTH_LONG).show();
						if (!onlyRegister) {
							webView.loadUrl(ConnectionManager.GOOGLE_LOGIN);
						} else {
							User user = User.getCurrentUserFromSharedPreferences( getApplicationContext());
							webView.loadUrl(ConnectionManager.GOOGLE_LOGIN + "?token="
									+ user.getToken());
						}
					}
				});

				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Called when the document fetch after a full login finishes; it opens the list and closes
	 * this screen.
	 */
	private GetDocumentsListener getDocumenrsListeners = new GetDocumentsListener() {
		
		@Override
		public void onGetDocumentsFinished() {
			Log.i("LoginGoogle", " get List receipt for google user on complete");
			Intent kwitkiListViewIntent = new Intent(
					KWLoginUsingGoogleActivity.this,
					KwitkiListViewActivity.class);
			startActivity(kwitkiListViewIntent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Back works until login completes, then is ignored so the fetch and its listener handle
		// navigation.
		if(!isLoginComplete) {
			super.onBackPressed();
		}
	}
}
