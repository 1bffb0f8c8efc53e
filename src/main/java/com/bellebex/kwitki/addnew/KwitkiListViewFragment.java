/*
 * Shows the signed-in user's receipts from the local SQLite helper in a ListView, filtered by the
 * mode last passed to setFilterValues, and keeps pending uploads and server-side processing moving
 * with two 30-second Handler loops. The hand/rune loop counts unsent upload items and hands them
 * to KWUploadFileService through prepareServiceToResume. The handler/runnable loop polls the
 * status of unfinished receipts and refetches the user's documents. onResume binds views,
 * registers three broadcast receivers, builds both loops and starts a fetch, and onPause undoes
 * this. Fetch, delete, status-check and upload-success callbacks all end in reloadData, which
 * refills the shared kwitki list and picks the adapter to show.
 */
package com.bellebex.kwitki.addnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiCheckStatusForDocumentsAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetDocumentsForUserAssyncTask;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.UploadItem;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.bellebex.kwitki.listeners.DocumentCheckStatusListener;
import com.bellebex.kwitki.listeners.GetDocumentsListener;
import com.bellebex.kwitki.send.KwitkiSendListActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.DocumentListSwipeDetector;
import com.bellebex.kwitki.tools.KWUploadFileService;
import com.bellebex.kwitki.tools.MyServiceBroadcastReceiver;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;

/**
 * Also the receiver of slide-menu and bottom-button events through
 * KwitkiListViewFragmentInterface.
 */
public class KwitkiListViewFragment extends Fragment implements
		KwitkiListViewFragmentInterface {


	private TextView przesunPalcem;
	private ListView listview;
	private TextView emptyListLabel;
	private Activity parentActivity;
	/**
	 * Created in onAttach, refilled in place by onResume and reloadData, and passed to each new
	 * InteractiveArrayAdapter; after reloadData it may hold placeholder entries, so its size is
	 * not always the receipt count.
	 */
	private ArrayList<Receipt> kwitki;
	private InteractiveArrayAdapter adapter;
	private Intent uploadFileService;
	private View mainView;
	private EditText search;
	private Button buttonlostfocus;
	private MyServiceBroadcastReceiver receiver;
	private MyServiceUpdateBroadcastReceiver uploadreceiver;
	private NetworkStatuChangeReceiver networkreceiver;
	private LinearLayout uploadlayout;
	private LinearLayout movefinger;
	private TextView txtupload;
	/**
	 * hand drives the upload retry (rune) and handler drives the status poll (runnable); both are
	 * created anew on every onResume.
	 */
	private Handler hand, handler;
	private Runnable rune, runnable;
	private MySQLiteHelper database;
	private ArrayList<Receipt> undonelist;
	/**
	 * Latest count of unsent upload items read by rune; only compared against zero.
	 */
	private int count_unsend = 0;
	/**
	 * Ends the status poll: runnable checks it on each tick and removes itself once it is true.
	 */
	private boolean stop_runnable = false;
	/**
	 * Set by rune when it fires while the fragment is not resumed, so onResume knows to post it
	 * again.
	 */
	private boolean retry_paused = false;
	/**
	 * Updated only in prepareServiceToResume; until that runs it stays false and runnable starts
	 * no status checks.
	 */
	private boolean network_status = false;
	/**
	 * Together with dialogClosed, lets at most one failed-upload alert be on screen: a new alert
	 * needs dialogShowed false and dialogClosed true.
	 */
	private boolean dialogShowed = false;
	private boolean dialogClosed = true;
	private RelativeLayout searchlayout;
	DocumentListSwipeDetector documentListSwipeDetector;
	GestureDetector listViewGestureDetector;
	boolean listViewScrolled = false;
	public boolean isDataReloading = false;
	/**
	 * Counts relogin attempts after an upload failure broadcast; reset on success and after the
	 * third failure in a row.
	 */
	private int failed_sendfile_tries = 0;
	private int pageReceiptList = 1;
	private KwitkiGetDocumentsForUserAssyncTask kwDocumentsAsyncTask;
	private long selected_category_id;
	private int selected_filtering;
	private String selected_tag_name;
	private KwitkiCheckStatusForDocumentsAssyncTask kwCheckStatusAsyncTask;
	private IntentFilter filterreceiver;
	private IntentFilter filteruploadreceiver;

	View.OnClickListener onDeleteButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("LIst", "on delete button click");
		}
	};

	/**
	 * Only inflates the layout; attachToRoot is false because the fragment manager adds the view
	 * to container. Child views are looked up later in findViews.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.activity_kwitki_list_fragment,
				container, false);

		return mainView;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * kwitki is built here so it exists before onResume fills it; each new attach starts with a
	 * fresh list.
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		kwitki = new ArrayList<Receipt>();

		parentActivity = activity;

	}

	/**
	 * Requires that findViews and onResume have run, since database, listview, search and adapter
	 * are used without checks; the null checks below only log. An empty label text is shown when
	 * the list comes back empty, so TAGS and a FILTERING_MY_EXPENSES category other than 2 show a
	 * blank label.
	 */
	public void reloadData() {
		kwitki.clear();
		Log.d("KwitkiListViewFragment", "reloaData  " + selected_filtering);
		if (parentActivity == null)
			Log.d("KwitkiListViewFragment", "getActivity == null");
		if (database == null)
			Log.d("KwitkiListViewFragment", "database == null");
		if (kwitki == null)
			Log.d("KwitkiListViewFragment", "kwitki == null");

		String emptyListLabelText = "";

		switch (selected_filtering) {
		case Constants.GET_ALL:
			kwitki.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			emptyListLabelText = parentActivity
					.getString(R.string.listview_empty_list_getall_filter);
			break;

		case Constants.CATEGORY:
			kwitki.addAll(database.getAllReceiptsForUserWithCategoryId(
					User.getCurrentUserId(parentActivity),
					selected_category_id));
			emptyListLabelText = parentActivity
					.getString(R.string.listview_empty_list_category_filter)
					+ " "
					+ database.getCategoryById(selected_category_id).getName();
			break;

		case Constants.TAGS:
			kwitki.addAll(database.getAllReceiptsForUserWithTag(
					User.getCurrentUserId(parentActivity), selected_tag_name));
			break;

		// Code 4 loads all receipts into kwitki and applies the current search text to the
		// adapter's filter.
		case Constants.FILTERING:
			kwitki.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			adapter.getFilter().filter(search.getText().toString());
			emptyListLabelText = parentActivity
					.getString(R.string.listview_empty_list_filter_filter);
			break;

		case Constants.FILTERING_MY_EXPENSES:

			// Any other category id in this mode adds nothing, so the list is shown as empty.
			if (selected_category_id == 2L) {
				kwitki.addAll(database
						.getAllReceiptsForUserOnWarranty(User
								.getCurrentUserId(parentActivity)));
								emptyListLabelText = parentActivity.getString(R.string.listview_empty_list_warranty_filter);
			}
			break;
		default:
			kwitki.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			break;

		}

		// size is read before placeholders are inserted, so the visibility choice and the loop
		// bound both use the real receipt count.
		int size = kwitki.size();
		if (size == 0) {
			listview.setVisibility(View.GONE);
			emptyListLabel.setText(emptyListLabelText);
			
			emptyListLabel.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.VISIBLE);
			emptyListLabel.setVisibility(View.GONE);
		}
		/*
		 * insert a placeholder receipt at the start of every block
		 * of 20 entries
		 */
		for (int i = 0; i < size; i += 20) {

			// An entry whose id is 0 gets no placeholder before it. Because the bound is the
			// original size while each insert shifts the tail, 45 receipts get placeholders at
			// indices 0, 20 and 40, each followed by 19 receipts, and the loop stops at i = 60.
			if (kwitki.get(i).getId() == 0)
				continue;
			Receipt rl = new Receipt();
			rl.setIs_done(2L);
			kwitki.add(i, rl);
		}

			// FILTERING keeps the current adapter and only reapplies the search text;
			// isDataReloading is cleared only in the last branch.
			if (selected_filtering == Constants.FILTERING) {
				adapter.getFilter().filter(search.getText().toString());
			} else if (selected_filtering == Constants.FILTERING_MY_EXPENSES
					&& selected_category_id == 2L) {
				// The warranty view takes a fresh warranty query rather than kwitki, so it has no
				// placeholder entries, while showSearchBar still sizes from kwitki.
				WarrantyAdapter adapter2 = new WarrantyAdapter(parentActivity,
						database.getAllReceiptsForUserOnWarranty(User
								.getCurrentUserId(parentActivity)), onDeleteDocumentListener);
				listview.setAdapter(adapter2);
				showSearchBar();
			} else {

				listview.setAdapter(adapter);
				isDataReloading = false;
				showSearchBar();
				adapter.notifyDataSetChanged();

			}
		

	}

	/**
	 * Order matters: findViews sets database, handler and uploadlayout, which registerReceivers
	 * and the Handler posts below use, and createUploadThread must build rune and runnable before
	 * they are posted.
	 */
	@Override
	public void onResume() {

		findViews();
		registerReceivers();
		createUploadThread();
		if (retry_paused) {
			retry_paused = false;
			hand.postDelayed(rune, 30000L);
		}
		stop_runnable = false;
		// The status poll restarts on every resume, first tick 30 s later.
		handler.postDelayed(runnable, 30000L);

		kwitki.clear();
		kwitki.addAll(database.getAllReceiptsForUserId(User
				.getCurrentUserId(parentActivity)));

		Typeface font = Typeface.createFromAsset(parentActivity.getAssets(),
				"MuseoSans-700.otf");

		// A new adapter is built on every resume over kwitki, which was just reloaded with all of
		// the user's receipts whatever filter is set.
		adapter = new InteractiveArrayAdapter(parentActivity, kwitki,
				database, onDeleteDocumentListener);
		listview.setAdapter(adapter);
		search.setTypeface(font);
		przesunPalcem.setTypeface(font);
		buttonlostfocus.setTypeface(font);
		txtupload.setTypeface(font);
		listview.setDivider(null);

		buttonlostfocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires searchTextwatcher, which resets the adapter filter
				// to an empty string.
				hideSoftKeyboard(parentActivity, search);
				search.clearFocus();
				search.clearComposingText();
				search.setText("");
				search.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
				buttonlostfocus.requestFocus();

			}
		});

		// The fetch result reaches the list through getDocumentsListener, which calls reloadData,
		// so the selected filter is applied then.
		kwDocumentsAsyncTask = new KwitkiGetDocumentsForUserAssyncTask(
				parentActivity, getDocumentsListener);
		kwDocumentsAsyncTask.executeOnThreadPool();

		super.onResume();

	}

	/**
	 * Each of these three callbacks rebuilds the list through reloadData.
	 */
	private GetDocumentsListener getDocumentsListener = new GetDocumentsListener() {

		@Override
		public void onGetDocumentsFinished() {
			reloadData();

		}
	};
	private DeleteDocumentListener onDeleteDocumentListener = new DeleteDocumentListener() {

		@Override
		public void onDocumentDeleteFinished() {
			reloadData();

		}
	};
	private DocumentCheckStatusListener onDocumentCheckStatusFinished = new DocumentCheckStatusListener() {

		@Override
		public void onDocumentCheckStatusFinished(boolean isProcessed) {
			Log.i("DocList", " check status document finished with status isProcessed " +isProcessed);
			  reloadData();

		}
	};

	/**
	 * Builds fresh Handlers' runnables; it posts nothing itself: onResume, prepareServiceToResume
	 * and the upload-failure path schedule them.
	 */
	private void createUploadThread() {

		hand = new Handler();
		rune = new Runnable() {

			public void run() {

				// A paused screen retries nothing: the retry stops here and onResume starts it
				// again.
				if (!isResumed()) {
					retry_paused = true;
					return;
				}
				count_unsend = database
						.getUnsendUploadItemCountForUserId(User
								.getCurrentUserId(parentActivity));

				// Even after the service is started, rune removes its own pending post and then
				// posts itself again. So it keeps running every 30 s until removed elsewhere or
				// the screen pauses.
				if (count_unsend > 0) {

					prepareServiceToResume();
					hand.removeCallbacks(rune);

				}

				hand.postDelayed(rune, 30000L);

			}

		};

		runnable = new Runnable() {

			public void run() {

				// The upload progress bar is hidden on every tick, whether or not the poll
				// continues.
				uploadlayout.setVisibility(View.GONE);

				if (!stop_runnable) {

					undonelist = (ArrayList<Receipt>) database
							.getUndoneReceiptsForUser(User
									.getCurrentUserId(parentActivity));

					// With unfinished receipts the check starts only when the last connectivity
					// reading was online, and a still-running check is cancelled first. With none,
					// stop_runnable is set, but this tick still fetches documents and reposts
					// once; the next tick then sees the flag and removes itself.
					if (undonelist.size() > 0) {

						if (network_status) {
							if (kwCheckStatusAsyncTask != null) {
								kwCheckStatusAsyncTask.cancel(true);
							}
							kwCheckStatusAsyncTask = new KwitkiCheckStatusForDocumentsAssyncTask(
									parentActivity, undonelist, database,
									onDocumentCheckStatusFinished);
							kwCheckStatusAsyncTask.executeOnThreadPool();
						}
					} else {
						stop_runnable = true;
						reloadData();
					}
					if (kwDocumentsAsyncTask != null) {
						kwDocumentsAsyncTask.cancel(true);
					}
					kwDocumentsAsyncTask = new KwitkiGetDocumentsForUserAssyncTask(
							parentActivity, getDocumentsListener);
					kwDocumentsAsyncTask.executeOnThreadPool();
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 30000L);
				} else if (stop_runnable) {
					handler.removeCallbacks(runnable);
				}

			}

		};

	}

	/**
	 * Runs on every onResume, so each resume looks the views up again and adds another copy of
	 * searchTextwatcher to search.
	 */
	public void findViews() {

		// The helper is obtained with the application context, so it is not tied to this
		// activity's lifetime.
		database = MySQLiteHelper.getInstance(parentActivity
				.getApplicationContext());
		listview = (ListView) mainView.findViewById(R.id.listviewItems);
		search = (EditText) mainView.findViewById(R.id.search);
		search.addTextChangedListener(searchTextwatcher);
		txtupload = (TextView) mainView.findViewById(R.id.txttextUpload);
		przesunPalcem = (TextView) mainView
				.findViewById(R.id.prod_list_move_finger);
		emptyListLabel = (TextView) mainView.findViewById(R.id.listview_empty_list_label);
		buttonlostfocus = (Button) mainView.findViewById(R.id.anulujSearchButton);
		searchlayout = (RelativeLayout) mainView
				.findViewById(R.id.searchlayout);
		uploadlayout = (LinearLayout) mainView.findViewById(R.id.loadlayout);
		movefinger = (LinearLayout) mainView
				.findViewById(R.id.list_view_linear_movefinger);

		undonelist = new ArrayList<Receipt>();

		handler = new Handler();

		search.setFilters(new InputFilter[] { new TextInputFilter() });
		
		
		listViewGestureDetector = new GestureDetector(parentActivity,
				new ListViewGestureDetector());
	}

	TextWatcher searchTextwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Filters on every edit, including the clear done in onPause; adapter must already exist,
		// which holds once onResume has run.
		@Override
		public void afterTextChanged(Editable s) {				
			adapter.getFilter().filter(search.getText().toString());

		}
	};

	/**
	 * Does nothing when the user has no unsent upload items and leaves rune alone then. Otherwise
	 * it packs the items into parallel extras, so undone_ids[i] and entry i of the document-id
	 * list describe the same item.
	 */
	public void prepareServiceToResume() {

		User user = User.getCurrentUserFromSharedPreferences(parentActivity);

		// Refreshed before the item check, so every call updates the flag that runnable reads.
		network_status = Tools.isDeviceOnline(parentActivity);

		ArrayList<UploadItem> undone = new ArrayList<UploadItem>();
		undone = (ArrayList<UploadItem>) database
				.getUnsendUploadItemsForUserId(user.getId_user());

		if (undone.size() > 0) {
			long undone_ids[] = new long[undone.size()];
			ArrayList<String> doc_ids = new ArrayList<String>();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 0; i < undone.size(); i++) {
				undone_ids[i] = undone.get(i).getId_upload();
				ids.add((int) undone.get(i).getId_upload());
				doc_ids.add(undone.get(i).getId_temp_document());
			}

			uploadFileService = new Intent(parentActivity,
					KWUploadFileService.class);

			uploadFileService.putExtra(
					"EXTRA_K_UPLOAD_UNDONE_IDS", undone_ids);

			uploadFileService
					.putStringArrayListExtra(
							"EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY",
							doc_ids);

			uploadFileService.putExtra(
					"EXTRA_K_TOKEN", user.getToken());
			uploadFileService.putExtra(
					"EXTRA_K_USER_ID", user.getId_user());
			uploadFileService.putExtra(
					"EXTRA_K_DEVICE_STATUS", network_status);

			// Online: the service is started and dialogShowed cleared so a later failure may alert
			// again. Offline: one alert until OK is pressed, and rune is re-armed to try again in
			// 30 s.
			if (network_status == true) {

				parentActivity.startService(uploadFileService);
				dialogShowed = false;

			} else {

				if (!dialogShowed && dialogClosed) {

					showAlerDialog(parentActivity
							.getString(R.string.failed_upload));
					dialogShowed = true;
					dialogClosed = false;
				}

				hand.removeCallbacks(rune);
				hand.postDelayed(rune, 30000L);

				uploadlayout.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Both checks use kwitki's size, which after reloadData includes placeholder entries.
	 */
	void showSearchBar() {
		if (kwitki.size() >= Constants.MIN_CNT_FOR_SEARCH_VISIBILITY)
			searchlayout.setVisibility(View.VISIBLE);
		else
			searchlayout.setVisibility(View.GONE);

		if (kwitki.size() == 0)
			movefinger.setVisibility(View.GONE);
		else
			movefinger.setVisibility(View.VISIBLE);

	}

	/**
	 * Pressing OK resets both flags, which allows the next failed-upload alert.
	 */
	void showAlerDialog(String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(parentActivity
				.getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(message);

		builder.setPositiveButton(
				parentActivity.getString(R.string.kwitki_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialogClosed = true;
						dialogShowed = false;
						dialog.dismiss();

					}

				});
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Method for turning off keyboard
	 * 
	 * @param activity
	 *            activity
	 * @param view
	 *            view
	 * */
	public static void hideSoftKeyboard(Activity activity, View view) {

		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Uses the view's window token; flag 0 requests no special hide behaviour.
		inputMethodManager.hideSoftInputFromWindow(
				view.getApplicationWindowToken(), 0);
	}

	/**
	 * Runs on every onResume and is paired with unregisterReceivers in onPause. Each receiver
	 * reads getUploadlayout(), so findViews must have run first.
	 */
	void registerReceivers() {

		filterreceiver = new IntentFilter("receiver_from_server");
		filterreceiver.addCategory(Intent.CATEGORY_DEFAULT);

		receiver = new MyServiceBroadcastReceiver(getUploadlayout());
		receiver.setOnReceiveCallback(new MyServiceBroadcastReceiver.MyServiceBroadcast() {

			@Override
			public void setOnReceiveFromBroadcastReceiver(
					LinearLayout updateLayout, TextView updateTextView, long id,
					long id_upload, String path_file, String path_thumb) {

				// An id of -1 is ignored; any other id means the upload produced a server
				// document. The upload item is deleted and a local receipt with price 0 and
				// is_done 0 is stored under that id, with file and thumbnail paths when sent.
				if (id != -1) {
					
					failed_sendfile_tries = 0;
					database.deleteUploadItemById(id_upload);

					Log.i("Document sended",
							" document id" + id);
					updateTextView.setText(parentActivity
							.getString(R.string.listview_item_int_progress));
					Receipt newrec = new Receipt();
					newrec.setPrice(0d);
					newrec.setId(id);
					newrec.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_NO);
					newrec.setId_user(User.getCurrentUserId(parentActivity));
					newrec.setIs_done(0L);

					if (path_file != null) {
						newrec.setFilePath(path_file);
					}

					if (path_thumb != null) {
						newrec.setThumbFilePath(path_thumb);
					}

					database.insertOrUpdateReceipt(newrec);
					
					dialogShowed = false;
					
					failed_sendfile_tries = 0;

					updateLayout.setVisibility(View.GONE);
					reloadData();
					// Restarts the status poll with a full 30 s delay, so the new document is
					// checked soon, also after the poll stopped for want of unfinished receipts.
					handler.removeCallbacks(runnable);
					stop_runnable = false;

					handler.postDelayed(runnable, 30000L);

				}
			}
		});
		


		parentActivity.registerReceiver(receiver, filterreceiver);

		filteruploadreceiver = new IntentFilter("updateservice");
		filteruploadreceiver.addCategory(Intent.CATEGORY_DEFAULT);
		uploadreceiver = new MyServiceUpdateBroadcastReceiver(getUploadlayout());
		parentActivity.registerReceiver(uploadreceiver, filteruploadreceiver);

		networkreceiver = new NetworkStatuChangeReceiver();
		parentActivity.registerReceiver(networkreceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

	}

	/**
	 * Each unregisterReceiver call throws IllegalArgumentException if that receiver is not
	 * registered, so this must follow a matching registerReceivers.
	 */
	void unregisterReceivers() {
		parentActivity.unregisterReceiver(receiver);
		parentActivity.unregisterReceiver(uploadreceiver);
		parentActivity.unregisterReceiver(networkreceiver);

	}

	/**
	 * Pending posts are not removed here: runnable exits on its next tick because stop_runnable is
	 * true, and rune sees the fragment is not resumed and sets retry_paused instead.
	 */
	@Override
	public void onPause() {
		stop_runnable = true;
		if (kwDocumentsAsyncTask != null) {
			kwDocumentsAsyncTask.cancel(true);
		}
		if (kwCheckStatusAsyncTask != null) {
			kwCheckStatusAsyncTask.cancel(true);
		}
		// setText fires searchTextwatcher, so the adapter filter is reset before leaving.
		search.clearFocus();
		search.clearComposingText();
		search.setText("");
		unregisterReceivers();
		stop_runnable = true;

		super.onPause();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	public ArrayAdapter<Receipt> getAdapter() {

		return adapter;
	}

	void setAdapter(InteractiveArrayAdapter adapter) {

		this.adapter = adapter;
	}

	/**
	 * Refreshes undonelist from the database; nothing is returned.
	 */
	public void getUndoneList() {

		undonelist = (ArrayList<Receipt>) database
				.getUndoneReceiptsForUser(User
						.getCurrentUserId(parentActivity));
	}

	/**
	 * Null until findViews has run.
	 */
	public LinearLayout getUploadlayout() {
		return uploadlayout;
	}

	public void setUploadlayout(LinearLayout uploadlayout) {
		this.uploadlayout = uploadlayout;
	}

	/**
	 * Shows upload progress from "updateservice" broadcasts; the layout is made visible on every
	 * broadcast, even one that ends in failure handling.
	 */
	public class MyServiceUpdateBroadcastReceiver extends BroadcastReceiver {

		LinearLayout updatelayout;
		ProgressBar bar;
		TextView txt;

		public MyServiceUpdateBroadcastReceiver(LinearLayout updatelayout) {

			this.updatelayout = updatelayout;

			bar = (ProgressBar) updatelayout.findViewById(R.id.progressUpload);

			txt = (TextView) updatelayout.findViewById(R.id.txttextUpload);

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (this.updatelayout.getVisibility() != View.VISIBLE) {

				this.updatelayout.setVisibility(View.VISIBLE);
			}

			int progress = intent.getExtras().getInt("value_progress");
			// Progress -2 counts as a failed send. With failed_sendfile_tries at 0 or 1 it is
			// raised and a relogin starts; at 2 the alert path runs, rune is re-armed for 30 s and
			// the count goes back to 0, so the third failure in a row alerts.
			if (progress == -2) {
				if(failed_sendfile_tries <= 1){
					failed_sendfile_tries++;
					new ReloginUserAsyncTask(parentActivity).executeOnThreadPool();
				}else{
					if (!dialogShowed && dialogClosed) {

						showAlerDialog(parentActivity
								.getString(R.string.failed_upload));
						dialogShowed = true;
						dialogClosed = false;
					}

					hand.removeCallbacks(rune);
					hand.postDelayed(rune, 30000L);
					//after repeated upload failures stop uploading and retry later
					failed_sendfile_tries = 0;
					uploadlayout.setVisibility(View.GONE);
				}

			}
			// After -2 handling this still runs and sets the update text, since -2 is not 0.
			if (progress == 0) {

				txtupload.setText(parentActivity
						.getString(R.string.broadcast_receiver_waiting_connection));
			} else {

				txt.setText(parentActivity
						.getString(R.string.broadcast_receiver_update));
			}

		}
	}
	

	public int getPageReceiptList() {
		return pageReceiptList;
	}

	public void setPageReceiptList(int pageReceiptList) {
		this.pageReceiptList = pageReceiptList;
	}

	/**
	 * Reacts only when the device is online: it tries to start the upload service and drops any
	 * pending rune retry. Going offline does nothing here.
	 */
	public class NetworkStatuChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Tools.isDeviceOnline(parentActivity)) {

				prepareServiceToResume();

				hand.removeCallbacks(rune);

			}

		}
	}

	/**
	 * Only logs each gesture and returns the default result from SimpleOnGestureListener.
	 */
	public class ListViewGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("List", " listview  gestdetector fling");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i("List", " listview  gestdetector on down");
			return super.onDown(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("List", "listview single tap up");
			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Maps every category to a child item with its name and id, in the order the database returns
	 * them.
	 */
	public ArrayList<KwitkiSlideMenuChildItem> setKategorieSlideMenu() {
		ArrayList<Category> kategorie = (ArrayList<Category>) database
				.getCategories();

		ArrayList<KwitkiSlideMenuChildItem> childs = new ArrayList<KwitkiSlideMenuChildItem>();

		for (int i = 0; i < kategorie.size(); i++) {
			childs.add(new KwitkiSlideMenuChildItem(kategorie.get(i).getName(),
					kategorie.get(i).getId_category()));
		}

		return childs;

	}

	public void setExpadapterLists() {

	}

	@Override
	public void onNavigationbarRightButtonClick() {
		
		
	}

	/**
	 * Passes the current filter mode, category id, tag name and search text as extras to the send
	 * screen.
	 */
	@Override
	public void onRightBottomButtonClick() {
		Intent sendemail = new Intent(getActivity(),
				KwitkiSendListActivity.class);
		sendemail.putExtra("selected_category", selected_category_id);
		sendemail.putExtra("selected_tag_name", selected_tag_name);
		sendemail.putExtra("operation", selected_filtering);
		sendemail.putExtra("filter_text", search.getText().toString());
		startActivity(sendemail);
		
	}

	/**
	 * Only stores the values; the list changes at the next reloadData. selected_child_position is
	 * not kept.
	 */
	@Override
	public void setFilterValues(int selected_filtering,
			long selected_category_id, String selected_tag_name,
			int selected_child_position) {
		this.selected_filtering = selected_filtering;
		this.selected_category_id = selected_category_id;
		this.selected_tag_name = selected_tag_name;
		
	}
	/**
	 * Refreshes the user's session after an upload failure and, when it finishes, tries the upload
	 * again.
	 */
	public class ReloginUserAsyncTask extends ThreadPoolAsyncTask<Void, Void, User>
	{

		Context context;
		
		public ReloginUserAsyncTask(Context context)
		{
			this.context = context;
		}
		@Override
		protected User doInBackground(Void... params) {
			//try to relogin user
			return Tools.reloginCurrentUser(context);
		}
		
		/**
		 * The relogin result is not examined, and the retry runs only when context's class is
		 * exactly KwitkiListViewActivity; a subclass or other host does not match.
		 */
		@Override
		protected void onPostExecute(User result) {
			if(context.getClass() == KwitkiListViewActivity.class){
				//relogin finished, trying to resend file
				prepareServiceToResume();
			}
		}

	}

}
