/*
 * Shows a file as a centered background image in a WebView, then runs a repeating background check
 * on the file named by the "FileName" extra. Ten seconds after onCreate, a task downloads that
 * file and reads its first bytes. A GIF result posts the same Runnable again after another ten
 * seconds. Any other result starts MuPDFActivity with the downloaded file and finishes this
 * screen. The Handler and Runnable made in onCreate are shared with the task's onPostExecute, and
 * onDestroy cancels pending posts and sets destroyed so that a late result does not reschedule.
 */
package com.bellebex.kwitki;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KwitkiWebViewActivity extends KwitkiActivity {

	/**
	 * Main-looper handler that onCreate and every finished GIF check use to post runable.
	 */
	private Handler handler;
	private Runnable runable;
	/**
	 * Delay in milliseconds: 10000 ms is 10 seconds, used before the first check and between
	 * repeated checks.
	 */
	private final int checkDelay = 10000;
	/**
	 * Set in onDestroy and read in onPostExecute, so a task already running when the screen closes
	 * does not post another check.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_web_view);
		WebView webView = (WebView) findViewById(R.id.web_view);
		// With no "file_url" extra, filePath stays null, no HTML is loaded, and the later check
		// returns false without downloading, which opens MuPDFActivity.
		String filePath = null;
		int position = -1;
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		if (getIntent().getExtras() != null) {
			filePath = getIntent().getExtras().getString("file_url");
			position = getIntent().getExtras().getInt("doc_position");
		}
		if (filePath != null) {
			String html = "<html><body style=\"padding: 0px; margin: 0px;\"><div style=\"width: 100%; height: 100%; " +
					"background-repeat: no-repeat; background-position: center center; " +
					"background-image: url('file://" + filePath + "'); \"></body></html>";
			webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
		}

		// Copied into final locals because the anonymous Runnable below captures them.
		final int finalPosition = position;
		final String finalFilePath = filePath;
		// Bound to the main looper, so run() executes on the UI thread, where the task's
		// onPreExecute shows its dialog.
		handler = new Handler(Looper.getMainLooper());
		runable = new Runnable() {
			@Override
			public void run() {
				// A new task object is built for each check from the values captured in onCreate.
				new STCheckFileIsGifAsyncTask(finalFilePath, finalPosition).executeOnThreadPool();
			}
		};
		handler.postDelayed(runable, checkDelay);
	}

	@Override
	protected void onDestroy() {
		// Removing pending posts stops a queued check from starting after the screen is gone;
		// destroyed covers a check already in flight.
		handler.removeCallbacks(runable);
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Returns true only when the downloaded file starts with the GIF byte. On true the check is
	 * rescheduled while the screen lives; on false (failed download, read error or other
	 * content) the document opens in MuPDFActivity.
	 */
	public class STCheckFileIsGifAsyncTask
			extends ThreadPoolAsyncTask<Void, Void, Boolean> {

		/**
		 * Starts as the "file_url" path and is replaced by the downloaded file's path, which
		 * onPostExecute hands to the viewer.
		 */
		private String filePath;
		int position;
		ProgressDialog progressDialog;

		public STCheckFileIsGifAsyncTask(String filePath, int position) {
			this.filePath = filePath;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			// The dialog belongs to this task instance, and each check builds a new instance, so
			// each check shows its own dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(KwitkiWebViewActivity.this);
				progressDialog.setMessage("Trwa od\u00d4\u0145\u0139wierzanie...");
			}
			if (progressDialog != null && KwitkiWebViewActivity.this != null) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The download source is the "FileName" extra; filePath only decides whether a
			// download happens at all.
			String path = getIntent().getExtras().getString("FileName");
			if (filePath != null) {
				filePath = ConnectionManager.downloadFile(KwitkiWebViewActivity.this, path);
				// null is the download's failure value and counts as not a GIF.
				if (filePath == null)
					return false;
				byte[] pdfBytes;
				try {
					pdfBytes = readBytes(Uri.parse("file://" + filePath));
					// 71 is 'G', the first byte of a GIF header
					if (pdfBytes.length > 0 && pdfBytes[0] == (byte)71) {
						return true;
					}
				} catch (IOException e) {
					// A read error is logged and falls through to false, so the file opens in the
					// viewer.
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Hides and then dismisses the dialog before either navigating away or rescheduling.
			if (progressDialog != null && KwitkiWebViewActivity.this != null) {
				progressDialog.hide();
				progressDialog.dismiss();
			}
			if (result == false) {
				Intent intent = new Intent(KwitkiWebViewActivity.this, MuPDFActivity.class);
				// The document position from "doc_position" is passed on as "docLocation", the
				// downloaded file as "FileName", the extra the viewer opens.
				intent.putExtra("docLocation", position);
				intent.putExtra("FileName", filePath);
				intent.setAction(Intent.ACTION_VIEW);
				KwitkiWebViewActivity.this.startActivity(intent);
				KwitkiWebViewActivity.this.finish();
			} else if (!destroyed) {
				// Only a GIF result reschedules, and only while the activity has not been
				// destroyed.
				handler.postDelayed(runable, checkDelay);
			}
		}

		/**
		 * Opens the URI through the content resolver and keeps what a single read returns, at most
		 * 1024 bytes. An empty file gives an empty array, which doInBackground treats as not a
		 * GIF.
		 */
		public byte[] readBytes(Uri uri) throws IOException {
			InputStream inputStream = getContentResolver().openInputStream(uri);

			ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			// only the first chunk is needed to check the header
			int len = inputStream.read(buffer);
			if(len != -1) { 
				byteBuffer.write(buffer, 0, len);
			}
			inputStream.close();
			return byteBuffer.toByteArray();
		}
	}

}
