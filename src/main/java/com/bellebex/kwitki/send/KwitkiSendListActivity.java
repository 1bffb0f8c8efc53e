/*
 * Lets the user pick receipts from a list and share their files through an email app chooser. The
 * intent extras choose which receipt query fills the list, and init runs that query and installs a
 * fresh selection adapter from both onCreate and onResume. Pressing send while online takes the
 * ticked receipts and starts a background download of their files. When the download finishes, an
 * ACTION_SEND_MULTIPLE intent is built with the files that exist. When the chooser returns, the
 * attached URIs are passed to a MessageHandler as a message delayed by five minutes.
 */
package com.bellebex.kwitki.send;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDownloadSelectedFileAsyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DownloadSelectedFilesListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.MessageHandler;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;
import java.util.ArrayList;

public class KwitkiSendListActivity extends KwitkiActivity {

	KwitkiNavigationBarBottom bottombar;
	KwitkiNavigationBar topbar;
	ListView receiptList;
	KwitkiDataAdapterSendActivity adapter;
	ArrayList<Receipt> receiptslist;
	MySQLiteHelper database;
	Button cancel, send;
	String selectedtagname = null;
	String filtertext = null;
	int selected_filtering = Constants.GET_ALL;
	long selectedcategory = -1;
	ArrayList<Uri> uris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_send_list);
		// All four extras are read up front; the extras bundle and the operation value must be
		// present, because the Integer cast is unboxed into an int.
		selected_filtering = (Integer) getIntent().getExtras().get("operation");
		selectedcategory = getIntent().getExtras()
				.getLong("selected_category");
		selectedtagname = getIntent().getExtras().getString("selected_tag_name");
		filtertext = getIntent().getExtras().getString("filter_text");
		init();
		Typeface font = Typeface.createFromAsset(getAssets(),
				"MuseoSans-700.otf");
		cancel.setTypeface(font);

		// The centre button of the bottom bar is hidden; the cancel and send buttons are found
		// inside the same bar.
		bottombar.getButtonCenter().setVisibility(View.GONE);

		cancel.setOnClickListener(cancelOnClickListener);
		send.setOnClickListener(sendOnClickListener);
	}

	public void init() {
		database = MySQLiteHelper.getInstance(getApplicationContext());
		bottombar = (KwitkiNavigationBarBottom) findViewById(R.id.bottombar);
		topbar = (KwitkiNavigationBar) findViewById(R.id.topbar);
		receiptList = (ListView) findViewById(R.id.listview);
		cancel = (Button) bottombar.findViewById(R.id.send_activt_cancel_button);
		send = (Button) bottombar.findViewById(R.id.send_activt_send_button);

		// Each operation code maps to one database query, and unknown codes fall back to the same
		// query as GET_ALL; the FILTERING query is given only the text, with no user id.
		switch (selected_filtering) {
		case Constants.GET_ALL:
			receiptslist = (ArrayList<Receipt>) database
					.getAllDoneReceiptsForUser(User.getCurrentUserId(this));
			break;
		case Constants.CATEGORY:
			receiptslist = (ArrayList<Receipt>) database
					.getAllReceiptsForUserWithCategoryId(
							User.getCurrentUserId(this), selectedcategory);
			break;
		case Constants.TAGS:
			receiptslist = (ArrayList<Receipt>) database
					.getAllReceiptsForUserWithTag(User.getCurrentUserId(this),
							selectedtagname);
			break;
		case Constants.FILTERING:
			receiptslist = (ArrayList<Receipt>) database
					.getAllReceiptsWithContainingTextInPos_Shop(filtertext);
			break;
		case Constants.FILTERING_MY_EXPENSES:
			// For operation 8 the list is loaded only when selectedcategory is 2, and is empty
			// otherwise.
			receiptslist = new ArrayList<Receipt>();
			if (selectedcategory == 2) {
				receiptslist = (ArrayList<Receipt>) database
						.getAllReceiptsForUserOnWarranty(User
								.getCurrentUserId(this));
			}
			break;
		default:
			receiptslist = (ArrayList<Receipt>) database
					.getAllDoneReceiptsForUser(User.getCurrentUserId(this));
			break;
		}

		// A new adapter starts with nothing ticked, so any earlier selection is dropped each time
		// init runs.
		adapter = new KwitkiDataAdapterSendActivity(this, receiptslist);
		receiptList.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so the list is loaded twice at start and
		// again after each return, for example from the email chooser.
		init();
	}

	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	View.OnClickListener sendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When offline, nothing is downloaded and an alert is shown instead.
			if (Tools.isDeviceOnline(KwitkiSendListActivity.this)) {
				sendDocuments();
			} else {

				Tools.showAlertDialog(
						KwitkiSendListActivity.this,
						getString(R.string.no_internet_connection_edit_not_allowed));
			}
		}
	};

	private void sendDocuments() {
		ArrayList<Receipt> receiptToSend = adapter.getSelectedReceipts();
		// With no ticked receipts, pressing send does nothing.
		if (receiptToSend.size() != 0) {
			// do async download the files to send via email in background

			String[] filenames = new String[receiptToSend.size()];
			for (int i = 0; i < receiptToSend.size(); i++) {
				// Filenames keep the selection order, so filenames[i] belongs to
				// receiptToSend.get(i).
				filenames[i] = receiptToSend.get(i).getFileNoCompression();
				}

			DownloadSelectedFilesListener downloadSelectedFilesListener = new DownloadSelectedFilesListener() {
				@Override
				public void onDownloadFinished(String[] filesPaths) {
					// Sharing starts only after the download listener reports the resulting paths.
					prepareAndSendDocuments(filesPaths);
				}
			};
			KwitkiDownloadSelectedFileAsyncTask download = new KwitkiDownloadSelectedFileAsyncTask(
					this, receiptToSend, database, downloadSelectedFilesListener);
			download.executeOnThreadPool(filenames);
		}
	}

	public void prepareAndSendDocuments(String[] filepaths) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/plain");
		uris = new ArrayList<Uri>();
		// Null paths and paths to missing files are skipped; for example, three paths with one
		// null and one missing give a single URI and the single-receipt wording.
		for (int i = 0; i < filepaths.length; i++) {
			if (filepaths[i] != null) {
				File file = new File(filepaths[i]);
				if (file.exists()) {
					uris.add(Uri.fromFile(file));
				}
			}
		}
		String text = "";
		// The body text depends on how many files are attached, while the subject is the same for
		// any count.
		if (uris.size() == 0) {
			text += getString(R.string.email_text_3);
		} else if (uris.size() == 1) {
			text = getString(R.string.email_text_1_without_price);
			text += getString(R.string.email_text_2);
		} else if (uris.size() > 1) {
			text = getString(R.string.email_text_more_then_one);
		}

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				getString(R.string.email_title_more_then_one));
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

		getAgent().reportEvent("Receipt share", "Send button pressed",
				"Prepare selected receipt(s) and  send.");
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		// Started for a result so that onActivityResult can act once the chooser closes.
		startActivityForResult(
				Intent.createChooser(emailIntent, getResources().getString(
						R.string.pick_email_app)), Constants.DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL);

	}
	
	public void setAdapter(KwitkiDataAdapterSendActivity adapter) {
		this.adapter = adapter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.DISPLAY_SEND_LIST_REQUEST_CODE_EMAIL) {
			// Either an OK or a cancelled result queues the message for the URIs stored in the
			// uris field, which prepareAndSendDocuments set.
			if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
			MessageHandler handler = new MessageHandler(uris);
			Message msg = handler.obtainMessage(Constants.EMAIL);
			// Any pending EMAIL message on this handler is removed before the new one is queued
			// with a delay of 300000 ms, which is five minutes.
			handler.removeMessages(Constants.EMAIL);
			handler.sendMessageDelayed(msg, 300000);
			}
		}
	}
}
