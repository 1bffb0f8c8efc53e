/*
 * Every HTTP exchange between the app and its receipt server runs through here: uploading scans,
 * reading and editing receipts, tags and products, registering and logging in users, and
 * downloading PDFs and thumbnails. Almost every method builds its own HttpClient with the shared
 * timeouts, posts a form whose "mode" field selects the server action, sends the user token as a
 * header, and turns the JSON "code" field into a small integer result. Local SQLite changes are
 * made only after the server reports success, so local data follows the server. Upload progress is
 * the one piece of shared state: sendFile resets the static isFileUploaded flag, and
 * CountingOutputStream reads and sets it while it counts bytes and broadcasts progress. All
 * methods block on the network, so they are meant to run off the main thread, and they post any
 * toast back through runOnUiThread.
 */
package com.bellebex.kwitki.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Image;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.data.User;
import com.facebook.Session;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. Most int-returning methods follow one result scheme: -1 when no usable
 * reply arrived, 1 on success, 3 when the server says the token expired, 4 for any other server
 * code, 5 when the body is not valid JSON, and 6 on a connect timeout.
 */
public class ConnectionManager {

	/* the server: the system property kwitki.server, read once */
	public static final String SERVER = System.getProperty("kwitki.server", "https://app.receiptscan.example");

	/**
	 * A single document endpoint serves receipts, tags, products and uploads; the posted "mode"
	 * field, such as "doc-list" or "delete-document", decides what the server does.
	 */
	public static final String URL_DATA = SERVER + "/api/document";

	/* Google and Facebook login-logout URLs */
	public static final String FACEBOOK_LOGIN = SERVER + "/auth/login-facebook";
	public static final String FACEBOOK_LOGIN_WITH_CODE = SERVER + "/auth/login?code";
	public static final String FACEBOOK_LOGOUT = SERVER + "/auth/logout-facebook";

	public static final String GOOGLE_LOGIN = SERVER + "/auth/oauth";
	public static final String GOOGLE_LOGIN_WITH_CODE = SERVER + "/auth/oauth-token-mobile";
	public static final String GOOGLE_ACCESS_DENIED = SERVER + "/auth/oauth-token-mobile?error=access_denied";
	public static final String GOOGLE_LOGOUT = SERVER + "/auth/logout-google";

	/* REGISTER URL's */
	public static final String urlLogin = SERVER + "/api/auth";

	/**
	 * Shared between sendFile and CountingOutputStream and never synchronized. sendFile resets it
	 * before each upload, the stream sets it once the counted bytes reach the entity length, and
	 * while it is true every progress value gets 50 added.
	 */
	public static boolean isFileUploaded = false;

	/**
	 * Counts the bytes written and broadcasts the file upload progress
	 * as a percentage.
	 */
	static class CountingOutputStream extends FilterOutputStream {

		Notification mNotification;
		NotificationManager mNotifyManager;
		/**
		 * FileSize is the multipart entity's full content length, headers and boundaries included,
		 * not just the file's bytes. bytesSend is the running total of bytes passed through, and
		 * both are long so files over 2 GB do not overflow.
		 */
		long FileSize = 0, bytesSend = 0;
		/**
		 * Holds the last percentage that was broadcast, before doubling. It starts at 0 for each
		 * new stream instance, which is what the 10-point throttle in showProgress compares
		 * against.
		 */
		int progress = 0;
		int notificationId = 0;
		/**
		 * The upload service is used only as the Context that sends the progress broadcasts.
		 */
		KWUploadFileService service;
		String doc_id;

		/**
		 * One instance is created each time the entity's writeTo runs, so if the body is written a
		 * second time the byte count starts again at zero while the static isFileUploaded flag
		 * keeps its value.
		 */
		CountingOutputStream(KWUploadFileService service, final OutputStream out,
				final long FileSize, String doc_id) {
			super(out);

			this.FileSize = FileSize;
			this.service = service;
			this.doc_id = doc_id;

			// Broadcasting 0 before any byte is written lets the receiver registered for
			// "updateservice" reset its progress display at the start of every pass over the body.
			Intent intentupdate = new Intent();
			intentupdate.setAction("updateservice");
			intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
			intentupdate.putExtra("value_progress", 0);
			service.sendBroadcast(intentupdate);
		}

		@Override
		public void write(final int b) throws IOException {
			// Each write override forwards straight to the wrapped stream and adds exactly the
			// number of bytes it forwarded, so the count stays exact whichever overload HttpClient
			// happens to call.
			out.write(b);
			this.bytesSend += 1;
			showProgress();
		}

		@Override
		public void write(final byte[] b) throws IOException {
			// The array is handed to the wrapped stream in one call instead of going through
			// FilterOutputStream's byte-by-byte default, and its full length is counted.
			out.write(b);
			this.bytesSend += b.length;
			showProgress();
		}

		@Override
		public void write(final byte[] b, final int off, final int len)
				throws IOException {
			// Only len bytes starting at off are forwarded and counted; the rest of the buffer is
			// ignored.
			out.write(b, off, len);
			this.bytesSend += len;
			showProgress();
		}

		/**
		 * Called after every write. It computes a percentage from the bytes counted so far,
		 * broadcasts only when that value has moved enough, and marks the upload finished when the
		 * count reaches the total.
		 */
		private void showProgress() {

			Intent intentupdate = new Intent();
			intentupdate.setAction("updateservice");
			intentupdate.addCategory(Intent.CATEGORY_DEFAULT);
			// The byte count is divided by twice the size, so the whole body maps to 0–50.
			// Example: FileSize 1000 and bytesSend 300 give (300/2000)*100 = 15.
			int currentProgress = (int) (((double) bytesSend / (double) (FileSize * 2)) * 100);
			// After isFileUploaded is true, every later computation starts from 50. With FileSize
			// 1000 and bytesSend 300 this gives 65 instead of 15.
			currentProgress += (isFileUploaded) ? 50 : 0;

			// The 10-point step cuts down the number of broadcasts. Example: with progress 20, a
			// value of 27 is dropped and 30 is sent. Once the value reaches 100, every write
			// broadcasts.
			if (currentProgress >= 100 || currentProgress >= progress + 10) {
				this.progress = currentProgress;
				// The receiver gets twice the stored value. On a single pass 50 is stored when the
				// last byte is written, and 100 is broadcast.
				intentupdate.putExtra("value_progress", this.progress * 2);
				service.sendBroadcast(intentupdate);
			}
			// Exact equality is needed, so the flag is set only on the write that brings the count
			// to exactly the entity length; the flag stays set until sendFile clears it.
			if (bytesSend == FileSize) {
				isFileUploaded = true;
			}

		}

	}

	/**
	 * Asks the server for the processing state of the given receipts.
	 *@return 1 if success, 9099 if the state list could not be parsed, -1 if no response,
	 *3 token expired, 4 response with errors, 5 json exception, 6 cannot connect to the server.
	 */
	public static int checkReceiptStatus(final Context context,
			ArrayList<Receipt> receipt, MySQLiteHelper database) {
		// Stays -1 when the response has no "code" field or when an exception other than a connect
		// timeout is caught.
		int result = -1;
		try {
			// The connect and socket timeouts come from Constants and apply to this client only;
			// each call builds a new client, so nothing is pooled between calls.
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(URL_DATA);
			// The token is read from the stored current user. The server uses it to pick whose
			// documents are queried.
			httpPost.addHeader("token", User.getCurrentUserToken(context));
			httpPost.addHeader("Current-Type", "application/x-www-form-urlencoded");

			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			// Every receipt's id goes into one JSON array. Example: ids 12 and 15 produce
			// data={"documents":[12,15]}. An empty list sends an empty array.
			for (int i = 0; i < receipt.size(); i++) {
				array.put(receipt.get(i).getId());
				Log.i("Check status", " status for doc id " + receipt.get(i).getId());
			}
			obj.put("documents", array);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "documents-state"));
			nameValuePairs.add(new BasicNameValuePair("data", obj.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// A blocking call. Connect and socket timeouts surface as exceptions that the outer
			// catches handle.
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				// Reads the whole body into memory as a string before any parsing.
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					Log.i("CM", " receipt status response " + receivedJson);
					JSONObject jSonResponse = new JSONObject(receivedJson);

					// A reply without "code" skips every branch and leaves result at -1.
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// Only a success code lets the parser write state changes into the
							// database. Its boolean result decides between 1 and
							// DOCUMENT_NOT_PROCESSED.
							if (KwitkiParser.parseDocListFromCheckStatus(receivedJson, context, database)) {
								result = 1;
							} else {
								result = Constants.DOCUMENT_NOT_PROCESSED;
							}
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							// Callers can use 3 to send the user back to login, because the stored
							// token is no longer accepted.
							result = 3;
						} else {
							result = 4;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or a "code" that is not an integer, ends up here.
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			// The toast needs the UI thread, so it is posted through runOnUiThread. This requires
			// context to be an Activity: the cast happens inside the catch block, so any other
			// Context type makes it throw out of the method.
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			// 6 tells the caller that the server could not be reached in time, as opposed to a
			// reply with an error code.
			result = 6;

		} catch (Exception e) {

			// Any other failure, such as an I/O error or a missing entity, is only logged and the
			// method returns -1.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * uploads a new Kwitek to our web service.
	 */
	public static String sendFile(final KWUploadFileService service,
			final File file, String token, long idUSer, final String doc_id) {

		String receivedJson = null;
		// Nothing is sent when the service reports the device as not ready, and the method returns
		// null at once.
		if (service.status_device == true) {
			
			// Must be reset before the entity is written; otherwise the previous upload's true
			// value would add 50 to this upload's progress from the first byte.
			isFileUploaded = false;
			// Basic credentials are offered for any host and port, so a server that answers with
			// an authentication challenge gets them. This client has no timeout parameters, unlike
			// the other requests.
			CredentialsProvider credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD"));
			DefaultHttpClient httpclient = new DefaultHttpClient();
			httpclient.setCredentialsProvider(credProvider);

			HttpPost httppost = new HttpPost(URL_DATA);
			// The multipart content type comes from the entity itself; this extra header is sent
			// as a plain request header.
			httppost.addHeader("enctype", "multipart/form-data");
			httppost.addHeader("token", token);

			try {
				// An anonymous subclass overrides writeTo so every byte HttpClient writes passes
				// through a CountingOutputStream sized to this entity's total length.
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE) {
					@Override public void writeTo(OutputStream outstream) throws IOException {
					    // getContentLength covers every part plus the boundaries, so progress is
					    // measured against the full request body, not the file alone.
					    super.writeTo(new CountingOutputStream(service, outstream, this.getContentLength(),doc_id));
					}
				};
				entity.addPart("mode", new StringBody("upload-file"));
				entity.addPart("userId", new StringBody(String.valueOf(idUSer)));
				// The file is streamed from disk while the request is written, not loaded into
				// memory first.
				entity.addPart("filedata", new FileBody(file));
				httppost.setEntity(entity);

				// Blocks until the whole body has been sent and the server has answered, so all
				// progress broadcasts happen inside this call.
				HttpResponse response = httpclient.execute(httppost);

				if (response != null) {
					// The body is read before the status check, so it is logged even for a non-200
					// reply.
					receivedJson = Tools.inputStreamToString(response.getEntity().getContent())
							.toString();
					Log.i("ConnectionManager", "Upload file response "+ receivedJson);
				}
				int statusCode = response.getStatusLine().getStatusCode();

				// status == 200 means everything's ok.
				if (statusCode == 200) {
					
				} else {
					// Any status other than 200 makes the method return null, even when the server
					// sent a body.
					receivedJson = null;
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// A protocol or I/O failure, timeouts included, is only logged; no toast is shown
				// and the method returns null.
				receivedJson = null;
			} catch (IOException e) {
				e.printStackTrace();
				receivedJson = null;
			} finally {

				// Runs on every path, so the client's connections are released whether the upload
				// succeeded or not.
				httpclient.getConnectionManager().shutdown();
			}
		}

		// On success this is the raw JSON reply; the caller parses it.
		return receivedJson;
	}

	/**
	 *removes the selected receipt on the server and locally
	 *@return 1 if success, -1 if not responce, 3 token expired, 4 response with errors, 5 json exception, 6 cannot connect to the server.
	 */	
	public static int removeReceipt(final Context context) {
		// -1 is kept when the reply has no "code" or when a non-timeout exception is caught.
		int result = -1;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			// The document to delete is the one currently selected in Tools, not a parameter; the
			// caller must set the selection first.
			httpPost.addHeader("token", User.getCurrentUserToken(context));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "delete-document"));
			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The server is asked first; the local row is touched only once the server has
			// confirmed.
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				Log.i("Receipt", "delete reeipt result " + receivedJson);
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);

					if (jSonResponse.has("code")) {

						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							MySQLiteHelper db = MySQLiteHelper
									.getInstance(context);
							// Deletes the same selected id that was sent. If the selection changed
							// between the two reads, a different local row would be removed.
							db.deleteReceipt(Tools
									.getSelectedKwitekId(context));
							result = 1;

						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							// Token expiry and other error codes leave the local database
							// untouched, so the receipt stays listed.
							result = 3;
						} else {
							result = 4;

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}

			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			// The same timeout path as every other method: a toast on the UI thread, which needs
			// an Activity context, then result 6.
			result = 6;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	
	/**
	 *Used while applying new warranty date to the selected receipt.
	 *
	 */
	public static int editReceiptWarrantyDate(final Context context, String active,
			String date, Receipt receipt, MySQLiteHelper database) {
		// The same result scheme as the other document requests: 1, 3, 4, 5, 6, or -1 when no
		// "code" is found.
		int result = -1;

		// The token here comes from the user stored in shared preferences, where other methods
		// call getCurrentUserToken.
		User user = User.getCurrentUserFromSharedPreferences(context);
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "warranty"));
			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			// active and date are forwarded as the caller's strings with no checks here; their
			// format is whatever the server accepts.
			nameValuePairs.add(new BasicNameValuePair("active", active));
			nameValuePairs.add(new BasicNameValuePair("date", date));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {

							// On success the receipt is flagged as edited by hand and saved. The
							// warranty fields themselves are only written if the caller has
							// already set them on this Receipt object.
							receipt.setIs_manually_edited(1L);
							database.insertOrUpdateReceipt(receipt);
							result = 1;

						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;

						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}

			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Used while editing a receipt category on the server side
	 */
	public static int editReceiptCategory(final Context context, String newReceiptCategory) {
		// Changes only the server copy. No local row is updated on success, so the caller must
		// refresh or update its own data.
		int result = -1;

		User user = User.getCurrentUserFromSharedPreferences(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", User.getCurrentUserToken(context));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-type"));
			// Sends both the user id and the selected document id, together with the new type id
			// as given.
			nameValuePairs.add(new BasicNameValuePair("userId",
					String.valueOf(user.getId_user())));
			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			nameValuePairs.add(new BasicNameValuePair("type_id",
					newReceiptCategory));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							result = 1;

						} 
						else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} 
						else {
							result = 4;

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}

			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Used while editing a receipt attribute on the server side and locally. 
	 */
	public static int editReceiptAttribute(final Context context, int attrId, String newAttrValue, MySQLiteHelper database, Receipt receipt) {
		// Sends one attribute id and value pair for the selected document. The local receipt is
		// only flagged and re-saved, so the caller must have applied the new value to the object
		// beforehand.
		int result = -1;

		User user = User.getCurrentUserFromSharedPreferences(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", User.getCurrentUserToken(context));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-attribute"));
			nameValuePairs.add(new BasicNameValuePair("userId",
					String.valueOf(user.getId_user())));
			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			nameValuePairs.add(new BasicNameValuePair("attr_id", String
					.valueOf(attrId)));
			nameValuePairs.add(new BasicNameValuePair("attr_value",
					newAttrValue));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// Setting the manual-edit flag before saving marks this receipt as
							// changed by the user in the local database.
							receipt.setIs_manually_edited(1L);
							database.insertOrUpdateReceipt(receipt);
							result = 1;

						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}

			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Get all user tags
	 */
	public static int getAllTags(final Context context, MySQLiteHelper database) {
		// Fetches the user's full tag list. The parser stores it, and only the result code is
		// returned.
		int result = -1;
		User user = User.getCurrentUserFromSharedPreferences(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost httpPost = new HttpPost(URL_DATA);
		try {
			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// Only the mode is posted; the token header tells the server which user's tags to
			// send.
			nameValuePairs.add(new BasicNameValuePair("mode", "all-tags"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {

				String receivedJSon = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonObject = new JSONObject(receivedJSon);

					if (jSonObject.has("code")) {
						if (jSonObject.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// The parser is only reached on a success code, so an error reply
							// leaves the stored tags as they were.
							KwitkiParser
									.parseTagsList(receivedJSon, context, database);
							result = 1;

						} else if (jSonObject.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Add a tag to the user on the server side
	 */
	
	public static int addTagtoServer(final Context context, Tag tag, MySQLiteHelper database) 

	{

		// Attaches a tag to the selected receipt on the server, then mirrors the link locally and
		// marks the receipt as edited.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {
			// The tag name is sent twice, once as a header and once as the "tag_value" form field.
			httpPost.addHeader("tag_value", tag.getName());
			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-tag"));

			nameValuePairs.add(new BasicNameValuePair("userId",
					String.valueOf(user.getId_user())));

			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			nameValuePairs.add(new BasicNameValuePair("tag_value", tag
					.getName()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();

				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);

					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// A new ReceiptTag row links the tag name to the selected receipt id.
							// Adding the same name twice inserts two rows unless the database
							// layer rejects it.
							ReceiptTag tmp = new ReceiptTag();
							tmp.setName_tag(tag.getName());
							tmp.setId_receipt(Tools.getSelectedKwitekId(context));
							database.insertReceiptTag(tmp);
							// The receipt is reloaded from the database rather than passed in, so
							// its manual-edit flag is set on the stored copy.
							Receipt receipt = database.getSingleReceipt(Tools
									.getSelectedKwitekId(context));
							receipt.setIs_manually_edited(1L);
							database.insertOrUpdateReceipt(receipt);
							result = 1;
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Remove the tag from the user on the server side and in the local cache.
	 */
	public static int removeTagFromServer(final Context context, Tag tag,
			MySQLiteHelper database) {
		// Removes one tag from the selected receipt on the server and, on success, deletes the
		// local link found by receipt id and tag name.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "delete-tag"));
			nameValuePairs.add(new BasicNameValuePair("userId",
					String.valueOf(user.getId_user())));

			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			// Both the tag id and its name are sent, but the local delete below matches by name
			// only.
			nameValuePairs.add(new BasicNameValuePair("tag_id", String
					.valueOf(tag.getId_tag())));
			nameValuePairs.add(new BasicNameValuePair("tag_value", String
					.valueOf(tag.getName())));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();

				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);

					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {

							// Every local link with this name on the selected receipt is removed,
							// even if duplicates exist.
							database.deleteReceiptTagFromReceipt(
									Tools.getSelectedKwitekId(context),
									tag.getName());
							result = 1;
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Used remove all tags with a given a tag name.
	 */
	public static int removeAllTagsByName(final Context context, Tag tag) {
		// Asks the server to strip a tag name from all of the user's documents. No local rows are
		// changed here.
		User user = User.getCurrentUserFromSharedPreferences(context);

		int result = -1;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpPost httpPost = new HttpPost(URL_DATA);
		try {
			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("mode", "delete-all-tags"));
			nameValuePairs.add(new BasicNameValuePair("tag_value", tag.getName()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {

				String receivedJSon = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonObject = new JSONObject(receivedJSon);

					if (jSonObject.has("code")) {
						// no document carries this tag, treated as success
						if (jSonObject.getInt("code") == Constants.RESPONSE_SUCCESS
								|| jSonObject.getInt("code") == Constants.NO_TAG_IN_DB) {
							// NO_TAG_IN_DB also counts as success, so deleting a name that no
							// document carries still returns 1.
							result = 1;

						} else if (jSonObject.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Allows to add new tag to current user List of tags
	 */
	public static int addNewTag(final Context context, Tag tag) {
		// Uses the same "edit-tag" mode as addTagtoServer but omits userId and makes no local
		// change, so only the server's list grows.
		User user = User.getCurrentUserFromSharedPreferences(context);

		int result = -1;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {
			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-tag"));

			nameValuePairs.add(new BasicNameValuePair("document_id",
					String.valueOf(Tools.getSelectedKwitekId(context))));
			nameValuePairs.add(new BasicNameValuePair("tag_value", tag
					.getName()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {

				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);

					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							result = 1;
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Get all products from server side. Each user receipt has its own
	 * products.
	 */

	public static int getProductsForKwitek(final Context context, MySQLiteHelper database) {
		// Reads the selected receipt id once, asks for that single document, and lets the parser
		// store its details and products locally.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;
		long id = Tools.getSelectedKwitekId(context);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {
			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// Mode "doc-id" takes the document id in a field named "id", not "document_id" as in
			// the other document calls.
			nameValuePairs.add(new BasicNameValuePair("mode", "doc-id"));
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String receivedJSon = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonObject = new JSONObject(receivedJSon);
					if (jSonObject.has("code")) {
						if (jSonObject.getInt("code") == Constants.RESPONSE_SUCCESS) {

							// The parser gets the raw string and the database; nothing is stored
							// when the server reports an error code.
							KwitkiParser.parseSingleDocument(receivedJSon, context,
							 database);
							result = 1;
						} else if (jSonObject.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}

		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Add new product fot the current user receipst on the server side
	 */
	public static int addProductForKwitek(final Context context, Product product,
			MySQLiteHelper database) {
		// Posts one new product line for the selected receipt. On success it stores the
		// server-assigned position, saves the product, and adds its price to the receipt total.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;
		long id = Tools.getSelectedKwitekId(context);
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		try {
			// The name and price go under the JSON keys "1" and "8", which the server reads as
			// field ids. The JSON is built inside the try, so a put failure is caught as an
			// exception and gives -1.
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("1", product.getName());
			jsonobj.put("8", product.getPrice());
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(URL_DATA);

			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "add-position"));
			nameValuePairs.add(new BasicNameValuePair("document_id", String
					.valueOf(id)));
			nameValuePairs.add(new BasicNameValuePair("data", jsonobj
					.toString()));
			// The product's current position is sent as "position_lp"; the server's reply then
			// sets the value used locally.
			nameValuePairs
					.add(new BasicNameValuePair("position_lp", String
							.valueOf(product.getPosition_lp())));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {

				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// On success, "body" must hold the new position as a number. A missing
							// or non-numeric body throws JSONException and gives 5, before any
							// local write.
							long position_lp = jSonResponse.getLong("body");
							product.setPosition_lp(position_lp);
							// The selected id is read again through the application context; it
							// should match the id sent above.
							Receipt receipt = database.getSingleReceipt(Tools
									.getSelectedKwitekId(context
											.getApplicationContext()));
							// The receipt total grows by the product price. Example: a total of
							// 20.0 and a price of 5.5 give 25.5. The flag marks the receipt as
							// edited by hand.
							receipt.setPrice(receipt.getPrice()
									+ product.getPrice());
							receipt.setIs_manually_edited(1L);
							// The product is saved before the receipt. If the second write fails,
							// the product exists locally without the updated total.
							database.insertOrUpdateProduct(product);
							database.insertOrUpdateReceipt(receipt);
							result = 1;
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}

		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Updates a product field for a corresponding receipt
	 */
	public static int UpdateProductFromKwitek(final Context context,
			MySQLiteHelper database, Product product, int position_id,
			String position_value) {
		// Changes one field of an existing product on the server. On success the product object is
		// saved as given, so the caller must have applied the new value to it beforehand.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;
		long id = Tools.getSelectedKwitekId(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-position"));
			nameValuePairs.add(new BasicNameValuePair("userId", String
					.valueOf(user.getId_user())));
			nameValuePairs.add(new BasicNameValuePair("document_id", String
					.valueOf(id)));
			// position_id chooses which field changes and position_value is its new text;
			// position_lp picks the product line within the document.
			nameValuePairs.add(new BasicNameValuePair("position_id", String
					.valueOf(position_id)));
			nameValuePairs.add(new BasicNameValuePair("position_value",
					position_value));
			nameValuePairs
					.add(new BasicNameValuePair("position_lp", String
							.valueOf(product.getPosition_lp())));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {

				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {

							// The receipt total is not recalculated here, even when the edited
							// field is the price.
							database.insertOrUpdateProduct(product);
							result = 1;

						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}

		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Used when trying to delete product from a receipt
	 */
	public static int DeleteProductFromKwitek(final Context context,
			Product product) {
		// Deletes one product line, found by its position, from the selected receipt on the server
		// only. No local row or receipt total changes here.
		User user = User.getCurrentUserFromSharedPreferences(context);
		int result = -1;
		long id = Tools.getSelectedKwitekId(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(URL_DATA);
		try {

			httpPost.addHeader("token", user.getToken());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs
					.add(new BasicNameValuePair("mode", "delete-position"));
			nameValuePairs.add(new BasicNameValuePair("document_id", String
					.valueOf(id)));
			nameValuePairs
					.add(new BasicNameValuePair("position_lp", String
							.valueOf(product.getPosition_lp())));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {

				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonResponse = new JSONObject(receivedJson);
					if (jSonResponse.has("code")) {
						if (jSonResponse.getInt("code") == Constants.RESPONSE_SUCCESS) {
							result = 1;
						} else if (jSonResponse.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} else {
							result = 4;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}

		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;

	}

	/**
	 * posts current temporary user and retrieves the normal registered user.
	 */
	public static int postRegistryTempToNormalNew(final Context context,
			User user, MySQLiteHelper db) {

		// Starts at 0, which the method also returns for a success reply without "body", for any
		// unknown code, and for non-JSON, non-timeout exceptions.
		int result = 0;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);

		// The temporary user's token identifies which account the server turns into a full one.
		httpPost.addHeader("token", user.getToken());

		JSONObject userobj = new JSONObject();
		// JSON building failures are only logged, and the request still goes out with whichever
		// fields were added.
		try {
			userobj.put("password", user.getPassword());
			userobj.put("first_name", user.getName());
			userobj.put("email", user.getEmail());
			userobj.put("last_name", user.getSurname());

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-user"));
			nameValuePairs.add(new BasicNameValuePair("data", userobj
					.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				JSONObject editTempUserJson = new JSONObject(receivedJson);

				if (editTempUserJson.has("code")) {
					int responseCode = editTempUserJson.getInt("code");

					// GIVEN_EMAIL_EXISTS is passed through unchanged so the caller can tell the
					// user the address is taken.
					if (responseCode == Constants.GIVEN_EMAIL_EXISTS) {
						result = Constants.GIVEN_EMAIL_EXISTS;
					} else if (responseCode == Constants.RESPONSE_SUCCESS) {
						if (editTempUserJson.has("body")) {

							// The "body" object carries the upgraded account. The User helper
							// copies it onto the given user and the database, and only then is 1
							// returned.
							User.parseTempUserToNormalJson(
									context,
									user,
									editTempUserJson
											.getJSONObject("body"),
									db);
							result = 1;

						}
					}
				}
			} else {
				// Only a null response gives -1 here. Exceptions map to 5, to 6, or leave 0.
				result = -1;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			result = 5;
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			// Unlike the document methods, a timeout here gives 6 without showing a toast, so
			// context need not be an Activity on this path.
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Upgrades a temporary account using only name and email, with no password. It returns the raw
	 * reply body, or null on any failure, and leaves parsing and storage to the caller.
	 */
	public static String postRegistryTempToNormalUsingFacebook(
			final Context context, User user) {
		String receivedData = null;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);

		httpPost.addHeader("token", user.getToken());

		JSONObject userobj = new JSONObject();
		try {
			userobj.put("first_name", user.getName());
			userobj.put("email", user.getEmail());
			userobj.put("last_name", user.getSurname());

		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "edit-user"));
			nameValuePairs.add(new BasicNameValuePair("data", userobj
					.toString()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				receivedData = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();

			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The timeout toast is the only signal on this path; the return value is null,
					// just as for other failures.
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {

			e.printStackTrace();
		}
		return receivedData;
	}

	/**
	 * post the request to the server to register a temporary user.
	 */
	public static int postTempRegistryNew(final Context context, MySQLiteHelper database) {
		// Result values: RESPONSE_SUCCESS when the reply holds "body", 2 when it has none, -1 for
		// a null response, 5 for invalid JSON, 6 for a timeout, and 0 for other exceptions.
		int result = 0;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		try {
			// No token is sent: this call creates the temporary account whose token later calls
			// will use.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs
					.add(new BasicNameValuePair("mode", "create-test-user"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				JSONObject userJson = new JSONObject(receivedJson);
				// Success is decided by the presence of "body" alone, whatever the reply's "code"
				// says.
				if (userJson.has("body")) {

					// The User helper stores the new temporary account from the body using the
					// given database.
					User.parseTempUserRegistration(context,
							userJson.getJSONObject("body"), database);
					result = Constants.RESPONSE_SUCCESS;
				} else {
					result = 2;
				}
			} else {
				result = -1;
			}

		} catch (JSONException e) {
			result = 5;
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			result = 6;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * registers a new user
	 */
	public static int postRegistry(final Context context, User user) {
		// Returns REGISTRY_SUCCESS, REGISTRY_EMAIL_EXISTS or REGISTRY_FAILED from the server code,
		// 0 for a null response, and -1 for any exception.
		int result = 0;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode", "register"));
			nameValuePairs.add(new BasicNameValuePair("email", user.getEmail()));
			nameValuePairs.add(new BasicNameValuePair("password", user
					.getPassword()));
			nameValuePairs.add(new BasicNameValuePair("first_name", user
					.getName()));
			nameValuePairs.add(new BasicNameValuePair("last_name", user
					.getSurname()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();

				JSONObject userObj = new JSONObject(receivedJson);
				// getLong throws when "code" is missing or not numeric; the generic catch then
				// returns -1.
				long code = userObj.getLong("code");
				if (code == Constants.RESPONSE_SUCCESS) {
					result = Constants.REGISTRY_SUCCESS;
				} 
				else if (code == Constants.REGISTRY_EMAIL_EXISTS) {
					result = Constants.REGISTRY_EMAIL_EXISTS;
				} else {
					// Any other code, including token or validation errors, collapses to
					// REGISTRY_FAILED.
					result = Constants.REGISTRY_FAILED;
				}
			}
		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			// A timeout gives -1 here instead of 6, the same value as any other exception, so
			// callers cannot tell the two apart.
			result = -1;
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/**
	 * registers a user having only his/her email address while authenticating using Facebook or Google
	 */
	public static int postRegistryUsingFacebook(final Context context,
			String userMail, String userName, String userLastName) {
		// The same mapping as postRegistry, except that success returns REGISTRY_USING_FB_SUCCESS.
		// The account is created with no password, from the email and names given by the social
		// sign-in.
		int result = 0;

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("mode",
					"register-only-email"));
			nameValuePairs.add(new BasicNameValuePair("email", userMail));
			nameValuePairs.add(new BasicNameValuePair("first_name", userName));
			nameValuePairs.add(new BasicNameValuePair("last_name", userLastName));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				JSONObject userObj = new JSONObject(receivedJson);
				long code = userObj.getLong("code");
				if (code == Constants.RESPONSE_SUCCESS) {
					result = Constants.REGISTRY_USING_FB_SUCCESS;
				} 
				else if (code == Constants.REGISTRY_EMAIL_EXISTS) {
					result = Constants.REGISTRY_EMAIL_EXISTS;
				} else {
					result = Constants.REGISTRY_FAILED;
				}
			}
		} catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = -1;
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	/*
	 * email - email adres for account login password - password for the
	 * account loginStatus - 0 is using email and password, otherwise facebook
	 * or google account
	 */
	public static int postLogin(final Context context, String email, String password,
			int loginStatus) {
		// 0 is returned for a null response, any exception, a timeout, or a reply that never
		// reaches the success branch below.
		int result = 0;
	

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// A status of 0 sends email and password without a mode field. Any other value is
			// treated as a social login and sends only the email, with mode "login-only-email".
			if (loginStatus == 0) {
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("email", email));
			} else {
				nameValuePairs.add(new BasicNameValuePair("mode",
						"login-only-email"));
				nameValuePairs.add(new BasicNameValuePair("email", email));

				// A social login first closes any active Facebook session and clears its token, so
				// this app session no longer depends on it.
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
					Session.setActiveSession(null);
				}
			}

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				User data_user = new User();
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();

				JSONObject jSonResponse = new JSONObject(receivedJson);

				// getLong throws when "code" is missing; the generic catch then leaves result at
				// 0.
				long code = jSonResponse.getLong("code");

				if (code == Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD) {
					// For a social login, a wrong email means the server has no such account, so
					// the caller is told to register the user instead of seeing a credentials
					// error.
					result = (loginStatus == 0) ? Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD : Constants.LOGIN_FROM_FACEBOOK_NO_USER_IN_DATABASE_REGISTER_HIM;

				} else if (code == Constants.LOGIN_NO_EMAIL_OR_PASSWORD) {
					result = Constants.LOGIN_NO_EMAIL_OR_PASSWORD;

				} else if (code == Constants.LOGIN_NO_USER) {
					result = Constants.LOGIN_NO_USER;

				} else {
					// Any other code is treated as a possible success, and "body" is parsed as a
					// JSON string holding a "user" string that is parsed in turn. A missing key
					// throws and leaves result at 0.
					String body = jSonResponse.getString("body");
					JSONObject bodyobj = new JSONObject(body);
					String user = bodyobj.getString("user");

					JSONObject userobj = new JSONObject(user);

					if (userobj.has("token")) {
						String receivedToken = userobj.getString("token");
						// An empty token gives no LOGIN_SUCCESS, and the user is neither saved nor
						// stored.
						if (receivedToken.equals("") || receivedToken == null) {
							code = jSonResponse.getLong("code");

							if (code == Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD) {
								result = Constants.LOGIN_INCORRECT_EMAIL_OR_PASSWORD;

							} else if (code == Constants.LOGIN_NO_EMAIL_OR_PASSWORD) {
								result = Constants.LOGIN_NO_EMAIL_OR_PASSWORD;

							} else if (code == Constants.LOGIN_NO_USER) {
								result = Constants.LOGIN_NO_USER;

							}

						} else {
							// The user is saved both to shared preferences, which later token
							// lookups read, and to the database. The password is stored as typed;
							// for a social login it is whatever the caller passed.
							result = Constants.LOGIN_SUCCESS;
							data_user.setId_user(userobj.getLong("id"));
							data_user.setEmail(email);
							data_user.setPassword(password);
							data_user.setToken(receivedToken);
							data_user.setName(userobj.getString("first_name"));
							data_user.setSurname(userobj.getString("last_name"));
							data_user.setIs_registered(Constants.USER_REGISTERED);
							// The login type is stored so later code can tell email logins from
							// social ones.
							data_user.setLoginType(loginStatus);
							data_user.saveCurrentUserToSharedPreferences(context);
							MySQLiteHelper.getInstance(context)
									.insertOrUpdateUser(data_user);
						}
					}
				}
			}
		} catch (final ConnectTimeoutException e) {
			e.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// This path shows the connect-error string instead of the timeout string used
					// elsewhere, and keeps result at 0.
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_connect,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * treats Facebook and Google authentication as a one. It stores the given user data locally.
	 * @return current logged in user
	 */
	public static User loginUserFromFacebookAndGoogle(final Context context, long id,
			String token, String email, String name, String surname,
			int loginType) {
		// No network call is made. The given id, token and names become the current user with an
		// empty password, then go to shared preferences and the database, and the same object is
		// returned.
		User user = new User(id, token, email, "", name, surname,
				Constants.USER_REGISTERED, loginType);
		user.saveCurrentUserToSharedPreferences(context);
		MySQLiteHelper database = MySQLiteHelper.getInstance(context);
		database.insertOrUpdateUser(user);
		return user;
	}

	/**
	 * Asks the server to reset the password of the user with the given email.
	 */
	public static int remindPasswordForUserWithEmail(String email) {
		// Stays 0 on a null response or on any caught exception, so 0 also means "no answer".
		int responseCode = 0;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		// No token is sent, because the user is not logged in when asking for a reset.
		HttpPost httpPost = new HttpPost(urlLogin);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("mode", "reset-password"));
		nameValuePairs.add(new BasicNameValuePair("email", email));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedData = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				// The code is read as a string and converted. A non-numeric value throws
				// NumberFormatException, which none of the catches handle, so it reaches the
				// caller.
				String code = new JSONObject(receivedData).getString("code");
				responseCode = Integer.valueOf(code);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A connect timeout is an IOException, so it ends here silently: this method has no
			// context for a toast.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	/**
	 * Changes the first name of the current user on the server.
	 */
	public static int changeNameWithName(final String name, final Context context) {
		// Returns the server's numeric code as is, or 0 on failure. The caller compares it with
		// the Constants response codes.
		int responseCode = 0;
		User user = User.getCurrentUserFromSharedPreferences(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		httpPost.addHeader("token", user.getToken());

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Only the first name changes; changeNameWithSurname sends the last name as a separate
		// request with its own mode.
		nameValuePairs.add(new BasicNameValuePair("mode", "edit-first-name"));
		nameValuePairs.add(new BasicNameValuePair("first_name", name));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedData = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				Log.i("CM", "user change name and surname: " + receivedData);
				String code = new JSONObject(receivedData).getString("code");
				responseCode = Integer.valueOf(code);
			}
		} catch (final ConnectTimeoutException cte) {
			// This catch must come before the IOException catch, because ConnectTimeoutException
			// is a subclass of IOException and the compiler rejects an unreachable catch.
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	
	/**
	 * Changes the surname of the current user on the server.
	 */
	public static int changeNameWithSurname(final String surname,
			final Context context) {
		// Mirrors changeNameWithName for the last name: same endpoint, the token header, mode
		// "edit-last-name", and the raw server code returned.
		int responseCode = 0;
		User user = User.getCurrentUserFromSharedPreferences(context);

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				Constants.timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(urlLogin);
		httpPost.addHeader("token", user.getToken());

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("mode", "edit-last-name"));
		nameValuePairs.add(new BasicNameValuePair("last_name", surname));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedData = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				Log.i("CM", "user change name and surname: " + receivedData);
				String code = new JSONObject(receivedData).getString("code");
				responseCode = Integer.valueOf(code);
			}
		} catch (final ConnectTimeoutException cte) {
			// Listed before IOException for the same reason as in changeNameWithName; it is the
			// only failure that shows a toast.
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseCode;
	}

	
	/**
	 * Gets the first 20 receipts from the server
	 */
	public static int retrieveFirstPageDocs(final Context context, MySQLiteHelper database) {
		// Fetches page 1 with 20 documents. On success the parser stores them in the database;
		// only the result code is returned.
		int result = -1;
		
		try {
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams,
					Constants.timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(URL_DATA);
			httpPost.addHeader("token", User.getCurrentUserToken(context));

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The user id comes from the stored current user and is sent together with the token
			// header.
			nameValuePairs.add(new BasicNameValuePair("userId", String
					.valueOf(User.getCurrentUserId(context))));
			nameValuePairs.add(new BasicNameValuePair("mode", "doc-list"));
			nameValuePairs.add(new BasicNameValuePair("page", "1"));
			nameValuePairs.add(new BasicNameValuePair("limit", "20"));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);

			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonObject = new JSONObject(receivedJson);
					if (jSonObject.has("code")) {
						if (jSonObject.getInt("code") == Constants.RESPONSE_SUCCESS) {
							// The parsed object is turned back into a string before being handed
							// on, because the parser takes JSON text.
							KwitkiParser.parseDocListJson(jSonObject.toString(),
									context, database);
							result = 1;
						} 
						else if (jSonObject.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} 
						else {
							result = 4;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					result = 5;
				}
			}

		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Gets the next set of receipts from the server.
	 */
	public static int retrieveDocsFromPage(final Context context, MySQLiteHelper database) {
		// Fetches the page given by the shared Constants.page with Constants.pageLimit items. This
		// method reads those values but never changes them, so paging forward is up to the caller.
		int result = -1;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams, Constants.timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(URL_DATA);
			httpPost.addHeader("token", User.getCurrentUserToken(context));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userId", String
					.valueOf(User.getCurrentUserId(context))));
			nameValuePairs.add(new BasicNameValuePair("mode", "doc-list"));
			nameValuePairs.add(new BasicNameValuePair("page", String
					.valueOf(Constants.page)));
			nameValuePairs.add(new BasicNameValuePair("limit", String
					.valueOf(Constants.pageLimit)));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			if (response != null) {
				String receivedJson = Tools.inputStreamToString(
						response.getEntity().getContent()).toString();
				try {
					JSONObject jSonObject = new JSONObject(receivedJson);
					if (jSonObject.has("code")) {
						if (jSonObject.getInt("code") == Constants.RESPONSE_SUCCESS) {

							// Documents from each successful page are passed to the same parser as
							// the first page for storage.
							KwitkiParser.parseDocListJson(receivedJson, context,
									database );
							result = 1;
						} 
						else if (jSonObject.getInt("code") == Constants.RESPONSE_TOKEN_EXPIRED) {
							result = 3;
						} 
						else {
							result = 4;

						}
					}

				} catch (JSONException e) {
					// Unlike the first-page request, a JSON error here also shows a "response with
					// errors" toast on the UI thread before returning 5.
					e.printStackTrace();

					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									context,
									R.string.kwitki_response_from_server_with_errors,
									Toast.LENGTH_SHORT).show();
						}
					});

					result = 5;
				}

			}
		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			result = 6;

		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}


	/**
	 * Downloads the pdf file from the server.
	 */
	public static String downloadFile(final Context context, String filePath) {
		// Stays null on any exception; otherwise the method returns the local path of the saved
		// PDF.
		String sdcardpath = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams,
					Constants.timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			// The same basic credentials as the upload are offered for any host, in addition to
			// the token header.
			CredentialsProvider credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD"));
			httpClient.setCredentialsProvider(credProvider);
			String phoneuri = Tools.getFilesPdfDirectoryPath();
			// filePath is the full remote URL and is posted to directly instead of going through
			// URL_DATA.
			HttpPost httpPost = new HttpPost(filePath);
			httpPost.addHeader("token", User.getCurrentUserToken(context));

			HttpResponse response = httpClient.execute(httpPost);

			sdcardpath = phoneuri;
			// The file is named after the selected receipt id. Example: id 42 gives "<pdf
			// dir>42.pdf". An existing file with that name is overwritten.
			sdcardpath = sdcardpath + Tools.getSelectedKwitekId(context);
			final String extension = ".pdf";

			sdcardpath = sdcardpath + extension;

			InputStream input = new BufferedInputStream(response.getEntity()
					.getContent());
			OutputStream output = new FileOutputStream(sdcardpath);

			// Copies in 1024-byte chunks, so memory use stays flat whatever the PDF's size.
			byte data[] = new byte[1024];

			int count;

			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();

			return sdcardpath;
		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			sdcardpath = null;
		} catch (Exception e) {

			e.printStackTrace();
			// Any failure, from the request to the file write, gives null; a partly written file
			// may remain on disk.
			sdcardpath = null;
		}

		return sdcardpath;
	}

	/**
	 * Convert any uri to byte array.
	 */
	public static byte[] readBytes(final Context context, Uri uri)
			throws IOException {

		// The content resolver opens any URI it supports, and the whole stream is read into
		// memory, so very large content costs as much heap as its size.
		InputStream inputStream = context.getContentResolver()
				.openInputStream(uri);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		// read returns -1 only at the end of the stream, and only the len bytes actually read are
		// copied, so a short last chunk is handled.
		while ((len = inputStream.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}

		return byteBuffer.toByteArray();
	}

	/**
	 * Downloads an image, scales it to 350dp width and saves it as a PNG thumbnail.
	 * @return local path of the saved image, or null
	 */
	public static String downloadImage(final Context context, long id,
			String OriginalPath) {
		// Returns null when OriginalPath is null, when anything fails, or when the file is missing
		// after the write.
		String sdcardpath = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams,
					Constants.timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			CredentialsProvider credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD"));
			httpClient.setCredentialsProvider(credProvider);
			// Thumbnails go to a separate directory from the PDFs, named "<id>.png".
			String phoneuri = Tools.getFilesThumbsDirectoryPath();

			if (OriginalPath != null) {
				HttpPost httpPost = new HttpPost(OriginalPath);

				final String extension = ".png";

				String path = phoneuri + String.valueOf(id) + extension;

				HttpResponse response = httpClient.execute(httpPost);

				if (response != null) {
					HttpEntity entity = response.getEntity();
					// BufferedHttpEntity reads the whole image into memory first, and decodeStream
					// then decodes it. A null bitmap from undecodable data makes the next lines
					// throw, which the outer catch turns into null.
					Bitmap bitmap = BitmapFactory.decodeStream(new BufferedHttpEntity(
							entity).getContent());

					// density converts dp to pixels, so 350 dp becomes 350 × density pixels.
					final float densityMultiplier = context.getResources()
							.getDisplayMetrics().density;

					int w = Math.round(350 * densityMultiplier);

					// The height keeps the aspect ratio. Example: density 2.0 gives w = 700, and a
					// 1000×1500 image gives h = round(1500 × 700 / 1000) = 1050.
					int h = Math.round((float) bitmap.getHeight() * w / bitmap.getWidth());
					Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true);

					File file = new File(path);
					try {
						FileOutputStream fOut = new FileOutputStream(file);
						// PNG is lossless, so the quality value of 80 has no effect.
						out.compress(Bitmap.CompressFormat.PNG, 80, fOut);

						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						// A write failure is only logged; the exists check below still decides
						// whether a path is returned.
						e.printStackTrace();
					}

					// The path is returned whenever the file exists, even if its write failed
					// partway.
					if (file.exists()) {
						sdcardpath = path;
					}
				}

			}

		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {

			e.printStackTrace();

		}

		return sdcardpath;
	}

	/**
	 * Downloads user receipt thumb image.
	 */
	public static List<KwitkiCustomImageView> downloadImages(final Context context,
			List<Receipt> receiptList) {

		// bits collects one view per successfully downloaded receipt, in list order; the method
		// returns it.
		ArrayList<String> bitmaps = new ArrayList<String>();
		ArrayList<KwitkiCustomImageView> bits = new ArrayList<KwitkiCustomImageView>();

		try {

			for (int i = 0; i < receiptList.size(); i++) {
				// Each receipt's first thumbnail record is looked up locally, so the thumbnail
				// URLs must already be stored before this runs.
				MySQLiteHelper database = MySQLiteHelper.getInstance(context);
				Image image = database.getFirsImageThumbforReceiptId(receiptList
						.get(i).getId());
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						Constants.timeoutConnection);
				
				HttpConnectionParams.setSoTimeout(httpParams,
						Constants.timeoutSocket);
				
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				String phoneuri = Tools.getFilesThumbsDirectoryPath();

				// The thumbnail URL from the database is fetched as is, with no token header or
				// credentials.
				HttpPost httpPost = new HttpPost(image.getUrl());

				final String extension = ".png";

				// The file is named after the receipt id. Example: receipt 7 is saved as "<thumbs
				// dir>7.png" and overwrites an older file.
				String sdcardpath = phoneuri + receiptList.get(i).getId()
						+ extension;

				HttpResponse response = httpClient.execute(httpPost);

				InputStream input = new BufferedInputStream(response.getEntity()
						.getContent());
				OutputStream output = new FileOutputStream(sdcardpath);

				byte data[] = new byte[1024];

				int count;

				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
				output.close();
				input.close();

				final Receipt receipt = receiptList.get(i);
				// The view is built on the application context, and index i is passed as its
				// position.
				KwitkiCustomImageView customImageView = new KwitkiCustomImageView(
						context.getApplicationContext());

				customImageView.initImageView(
						sdcardpath,
						i,
						0);

				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// A fixed 20-pixel top and bottom margin separates the stacked thumbnails, which
				// fill the parent's width.
				p.setMargins(0, 20, 0, 20);
				customImageView.setLayoutParams(p);
				customImageView.setPath(sdcardpath);
				customImageView
						.setUserPressedImageListener(new KwitkiCustomImageView.UserPressedImage() {

							@Override
							public void OnImagePressed(int position) {

								// A tap opens the receipt's remote file in the PDF viewer only
								// when the device is online; offline it shows an alert instead.
								if (Tools.isDeviceOnline(context)) {
									Intent inten = new Intent(context, MuPDFActivity.class);
									inten.putExtra("FileName", receipt.getFile());

									inten.setAction(Intent.ACTION_VIEW);
									context.startActivity(inten);
								} else {

									Tools.showAlertDialog(
											context,
											context.getString(R.string.no_internet_connection_edit_not_allowed));
								}

							}
						});
				bits.add(customImageView);
				bitmaps.add(sdcardpath);
			}

		}

		catch (final ConnectTimeoutException cte) {
			// Any exception stops the loop, and the views built up to that point are still
			// returned.
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();

		}

		return bits;
	}

	/**
	 * Downloads normal pdf file.
	 * 
	 * @return local downloaded file name;
	 */
	public static String downloadFileSetName(final Context context,
			Receipt receipt) {
		// Returns the local path "<pdf dir><receipt id>.pdf", or null on any failure.
		String sdcardpath = null;
		try {
			URL url = new URL(receipt.getFileNoCompression());
			// This connection is used only to read the content length of the uncompressed file
			// before choosing which URL to download.
			URLConnection conexion = url.openConnection();

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					Constants.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParams,
					Constants.timeoutSocket);

			CredentialsProvider credProvider = new BasicCredentialsProvider();
			credProvider.setCredentials(
					new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD"));

			String phoneuri = Tools.getFilesPdfDirectoryPath();

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			httpClient.setCredentialsProvider(credProvider);
			HttpPost httpPost = null;

			// fall back to the compressed file when the uncompressed one is empty
			if (conexion.getContentLength() == 0) {
				httpPost = new HttpPost(receipt.getFile());
			} else {
				httpPost = new HttpPost(receipt.getFileNoCompression());
			}
			// The token header and basic credentials go with whichever URL was chosen.
			httpPost.addHeader("token", User.getCurrentUserToken(context));
			HttpResponse response = httpClient.execute(httpPost);

			sdcardpath = phoneuri + receipt.getId();

			final String extension = ".pdf";

			sdcardpath = sdcardpath + extension;
			InputStream input = new BufferedInputStream(response.getEntity()
					.getContent());
			// An existing PDF with this receipt id is overwritten, even one saved by downloadFile.
			OutputStream output = new FileOutputStream(sdcardpath);

			byte data[] = new byte[1024];

			int count;

			while ((count = input.read(data)) != -1) {

				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			return sdcardpath;
		}

		catch (final ConnectTimeoutException cte) {
			cte.printStackTrace();
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context,
							R.string.kwitki_custom_httpclient_error_timeout,
							Toast.LENGTH_SHORT).show();
				}
			});
			sdcardpath = null;

		} catch (Exception e) {
			e.printStackTrace();
			sdcardpath = null;
		}

		return sdcardpath;
	}

	public static void logoutFrom3rdParty(String urlLogout, final Context ctx) {
	}
}
