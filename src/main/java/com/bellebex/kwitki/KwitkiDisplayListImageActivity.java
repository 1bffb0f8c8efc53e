/*
 * Fragment that shows the current user's receipts in a staggered grid, loading them from the
 * MySQLiteHelper singleton according to the active filter mode. It also watches the upload service
 * through three broadcast receivers: one for upload progress, one for upload completion and one
 * for connectivity changes. Two Handler timers share state with those receivers. The retry timer
 * rune resends unsent upload items every 30 seconds, and the status poll runnable rechecks
 * receipts that are not yet done every 30 seconds. Flags such as isUploadingNow, stop_runnable,
 * retry_paused and the dialog pair coordinate the timers, the receivers and setData. onAttach has
 * to run before onCreateView, because every method reads parentActivity.
 */
package com.bellebex.kwitki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.addnew.KwitkiListViewFragmentInterface;
import com.bellebex.kwitki.addnew.KwitkiSlideMenuChildItem;
import com.bellebex.kwitki.asyncTasks.KwitkiCheckStatusForDocumentsAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetDocumentsForUserAssyncTask;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.UploadItem;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.DocumentCheckStatusListener;
import com.bellebex.kwitki.staggered.StaggeredAdapter;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KWUploadFileService;
import com.bellebex.kwitki.tools.KwitkiCustomImageView;
import com.bellebex.kwitki.tools.MyServiceBroadcastReceiver;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;
import com.origamilabs.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements KwitkiListViewFragmentInterface so the hosting screen can push filter values and
 * forward its button clicks here.
 */
public class KwitkiDisplayListImageActivity extends Fragment implements
		KwitkiListViewFragmentInterface {
	/**
	 * In CATEGORY mode the value 0 means all receipts, matching the first entry built by
	 * setKategorieSlideMenu.
	 */
	private long selected_category_id = -1;
	private String selected_tag_name = null; // Tag used when filtering by tag
	/**
	 * Chooses the branch that setData uses to fill receiptslist.
	 */
	private int selected_filtering = Constants.GET_ALL; // Request for type of filtering
	/**
	 * Read only in FILTERING_MY_EXPENSES mode, where position 2 loads receipts on warranty.
	 */
	private int selected_child_position = 0;
	private int count_unsend = 0;
	/**
	 * Counts relogin attempts after failed sends. Values 0 and 1 trigger a relogin, and the third
	 * consecutive failure shows the dialog and resets it to 0.
	 */
	private int failed_sendfile_tries = 0;
	private String filtertext = null;

	private Handler hand;
	private Runnable rune;
	private Intent uploadFileService;
	/**
	 * Updated only by prepareServiceToResume. It starts false, so the status poll's online branch
	 * stays off until that method has seen a connection.
	 */
	private boolean network_status;
	private NetworkStatuChangeReceiver networkreceiver;
	private MyServiceUpdateBroadcastReceiver uploadreceiver;
	private IntentFilter filteruploadreceiver;
	/**
	 * True from the first progress broadcast until the completion broadcast. While it is set,
	 * setData prepends a placeholder receipt with id -1.
	 */
	private boolean isUploadingNow = false;
	private Handler handler;
	private boolean stop_runnable = false;
	/**
	 * Set when the retry timer fires while the fragment is not resumed, so that onResume knows to
	 * post it again.
	 */
	private boolean retry_paused = false;
	/**
	 * Together with dialogClosed, this lets only one failed-upload dialog be open at a time. The
	 * OK button resets both flags.
	 */
	private boolean dialogShowed = false;
	private boolean dialogClosed = true;
	private Runnable runnable;

	private MyServiceBroadcastReceiver receiver;
	private IntentFilter filterreceiver;
	private StaggeredAdapter staggeredAdapter;
	private StaggeredGridView gridView;
	/**
	 * The same list instance is given to StaggeredAdapter, so setData clears and refills it in
	 * place. Assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<Receipt> receiptslist;
	private ArrayList<Receipt> undonelist;
	private KwitkiCheckStatusForDocumentsAssyncTask kwCheckStatusAsyncTask;
	private KwitkiGetDocumentsForUserAssyncTask kwDocumentsAsyncTask;
	private ArrayList<KwitkiCustomImageView> imagebuffor;
	private ArrayList<VisibleReceiptInfoData> visibleReceipts;
	private MySQLiteHelper database;

	private Activity parentActivity;
	private View mainView;

	/**
	 * Cleared by setData in every mode except FILTERING.
	 */
	public boolean isDataReloading = false;

	/**
	 * Current page of the receipt list.
	 */
	private int pageReceiptList = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for database, dialog, service and receiver calls throughout the
		// fragment.
		parentActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching it, and it must be assigned before createView,
		// because initStaggeredGridView looks up the grid inside mainView.
		mainView = inflater.inflate(R.layout.activity_kwitki_display_list_image, container, false);
		createView();
		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 200 with result 404 shows a generic error dialog. A receipt-details result
		// of 1 reloads the list.
		if (requestCode == 200) {
			if (resultCode == 404) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						parentActivity).setTitle(R.string.global_error_title)
						.setMessage(R.string.global_error_message)
						.setPositiveButton(R.string.kwitki_dialog_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				alertDialogBuilder.create().show();
			}
		}

		else if (requestCode == Constants.RECEIPT_DETAILS_REQUEST_CODE) {
			if (resultCode == 1) {
				setData();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Both background tasks are cancelled with interruption, so no check or download result
		// arrives while the screen is paused.
		if (kwDocumentsAsyncTask != null) {
			kwDocumentsAsyncTask.cancel(true);
		}

		if (kwCheckStatusAsyncTask != null) {
			kwCheckStatusAsyncTask.cancel(true);
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The status poll removes itself on its next tick instead of posting again, and the upload
		// retry is dropped. Receivers are unregistered on parentActivity, the same context they
		// were registered on.
		stop_runnable = true;
		hand.removeCallbacks(rune);
		unregisterReceivers(parentActivity);
	}

	@Override
	public void onResume() {
		super.onResume();

		pageReceiptList = 1; // on resume we're starting with first page
		// Reloads from the database so that changes made on other screens appear.
		setData();
		// Clearing the flag does not post the status poll. It only lets a tick that is already
		// queued keep going.
		stop_runnable = false;
		if (retry_paused) {
			retry_paused = false;
			hand.postDelayed(rune, 30000);
		}
	}

	/**
	 * The order matters here. The grid and adapter must exist before setData fills receiptslist,
	 * and the database must be set by init before setData queries it. Both runnables are only
	 * defined here, and neither is posted until a broadcast, onResume or prepareServiceToResume
	 * posts it.
	 */
	private void createView() {

		initStaggeredGridView();

		init();
		setData();
		registerReceivers(parentActivity);
		hand = new Handler();
		// Retries unsent uploads every 30 seconds
		rune = new Runnable() {
			@Override
			public void run() {
				// A paused screen retries nothing: the retry stops here and onResume starts it
				// again.
				if (!isResumed()) {
					retry_paused = true;
					return;
				}
				// Counts the current user's upload items that are still unsent.
				count_unsend = database
						.getUnsendUploadItemCountForUserId(User
								.getCurrentUserId(parentActivity));
				if (count_unsend > 0) {
					prepareServiceToResume();
					// Removes any copy of rune that prepareServiceToResume queued on its offline
					// branch. Together with the next post, this leaves exactly one retry pending.
					hand.removeCallbacks(rune);
				}
				hand.postDelayed(rune, 30000);
			}
		};

		// Checks the status of receipts that are still being processed
		// every 30 seconds.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (!stop_runnable) {
					// get all receipts that are undone
					undonelist = (ArrayList<Receipt>) database
							.getUndoneReceiptsForUser(User
									.getCurrentUserId(parentActivity));
					// When no undone receipts remain, the flag is set but this tick still runs and
					// reposts. Example: a tick at time t finds 0 receipts, sets stop_runnable and
					// posts for t+30s. At t+30s the else branch runs and posts nothing, so polling
					// ends.
					if (undonelist.size() > 0) {
						if (network_status) {
							if (kwCheckStatusAsyncTask != null) {
								kwCheckStatusAsyncTask.cancel(true);
							}
							kwCheckStatusAsyncTask = new KwitkiCheckStatusForDocumentsAssyncTask(
									parentActivity, undonelist, database,
									onDocumentCheckStatusFinished);
							kwCheckStatusAsyncTask
									.executeOnThreadPool();
						}
					} else {
						stop_runnable = true;
					}

					if (kwCheckStatusAsyncTask != null) {
						kwCheckStatusAsyncTask.cancel(true);
					}
					kwCheckStatusAsyncTask = new KwitkiCheckStatusForDocumentsAssyncTask(
							parentActivity, undonelist, database,
							onDocumentCheckStatusFinished);
					kwCheckStatusAsyncTask.executeOnThreadPool();

					// Removing before posting keeps a single pending poll, even if the completion
					// receiver has also posted one.
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, 30000);
				} else {
					if (stop_runnable) {
						handler.removeCallbacks(runnable);
					}

				}
			}
		};
	}

	void init() {

		// Cleared before the send-image screen opens.
		imagebuffor = new ArrayList<KwitkiCustomImageView>();
		visibleReceipts = new ArrayList<VisibleReceiptInfoData>();

		database = MySQLiteHelper.getInstance(parentActivity);
		// Handler() binds to the looper of the calling thread. This runs from onCreateView on the
		// main thread, so the poll runs on the UI thread.
		handler = new Handler();
	}

	private void initStaggeredGridView() {
		receiptslist = new ArrayList<Receipt>();

		gridView = (StaggeredGridView) mainView
				.findViewById(R.id.staggered_grid_view);

		// One dimension serves both as the gap between items and as the grid's left and right
		// padding.
		int margin = parentActivity.getResources().getDimensionPixelSize(
				R.dimen.staggered_grid_view_margin);
		gridView.setItemMargin(margin); // set the GridView margin

		gridView.setPadding(margin, 0, margin, 0); // have the margin on the
													// sides as well

		gridView.setSelector(null);

		// The adapter is backed by receiptslist, and later updates only refill that list.
		staggeredAdapter = new StaggeredAdapter(parentActivity,
				R.id.staggered_row_image_view, receiptslist);
		gridView.setAdapter(staggeredAdapter);

		staggeredAdapter.notifyDataSetChanged();

		gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {

				// Receipts open only while the device is online. Offline, the user gets an alert.
				if (Tools.isDeviceOnline(parentActivity)) {
					// While an upload runs, index 0 holds the placeholder with id -1, so positions
					// are offset by one. The placeholder is no receipt and opens nothing.
					Receipt receipt = staggeredAdapter.getItem(position);
					if (receipt.getId() == -1) {
						return;
					}
					// The receipt id is stored through Tools before the viewer is opened.
					Tools.saveSelectedkwitekId(parentActivity, receipt.getId());

					Intent inten = new Intent(parentActivity,
							MuPDFActivity.class);
					// An unprocessed receipt (is_done 0) opens its local file path with
					// in_progress set. A processed one opens getFile(). Both use request code 102.
					if (receipt.getIs_done() == 0) {
						inten.putExtra("FileName", receipt.getFilePath());
						inten.putExtra("in_progress", true);
						inten.setAction(Intent.ACTION_VIEW);
						startActivityForResult(inten, 102);
					} else {
						inten.putExtra("FileName", receipt.getFile());
						inten.setAction(Intent.ACTION_VIEW);
						startActivityForResult(inten, 102);

					}
				} else {
					Tools.showAlertDialog(parentActivity,
							parentActivity
									.getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		});
	}

	/**
	 * Rebuilds the grid contents from the database for the current mode, then adds the
	 * placeholder, then refreshes.
	 */
	public void setData() {
		receiptslist.clear();
		switch (selected_filtering) {
		case Constants.GET_ALL: // Show all kwitki
			receiptslist.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			break;
		case Constants.CATEGORY: // Show kwitki for suggested category
			// Id 0 is the "all" entry from setKategorieSlideMenu, so it loads the same rows as
			// GET_ALL.
			if (selected_category_id == 0) {
				receiptslist.addAll(database.getAllReceiptsForUserId(User
						.getCurrentUserId(parentActivity)));
			} else {
				receiptslist.addAll(database
						.getAllReceiptsForUserWithCategoryId(
								User.getCurrentUserId(parentActivity),
								selected_category_id));
			}
			break;
		case Constants.TAGS: // Show kwitki for suggested tag
			receiptslist.addAll(database.getAllReceiptsForUserWithTag(
					User.getCurrentUserId(parentActivity),
					selected_tag_name));
			break;
		case Constants.FILTERING: // Searching text
			// In text search all receipts are loaded, and the adapter filter picks from them.
			receiptslist.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			staggeredAdapter.getFilter().filter(filtertext);
			break;
		case Constants.FILTERING_MY_EXPENSES:
			// Any child position other than 2 leaves the list empty, except for the placeholder
			// during an upload.
			if (selected_child_position == 2) {
				receiptslist.addAll(database
						.getAllReceiptsForUserOnWarranty(User
								.getCurrentUserId(parentActivity)));
			}
			break;
		default:
			receiptslist.addAll(database.getAllReceiptsForUserId(User
					.getCurrentUserId(parentActivity)));
			break;
		}

		// The placeholder goes in at index 0 with id -1, and the click listener ignores that id.
		if (isUploadingNow) {
			Log.i("kwitki", "add receipt for sending preloader");
			Receipt receiptForSendingPreloader = new Receipt();
			receiptForSendingPreloader.setId(-1);
			receiptslist.add(0, receiptForSendingPreloader);
		}

		// In FILTERING mode the adapter filter runs again instead of notifyDataSetChanged, and
		// isDataReloading is left unchanged.
		if (selected_filtering != Constants.FILTERING) {
			isDataReloading = false;
			staggeredAdapter.notifyDataSetChanged();
		} else {
			staggeredAdapter.getFilter().filter(filtertext);
		}
	}

	public int getPageReceiptList() {
		return pageReceiptList;
	}

	public void setPageReceiptList(int pageReceiptList) {
		this.pageReceiptList = pageReceiptList;
	}

	/**
	 * Builds the category menu entries. The first is "all" with id 0, followed by one entry per
	 * stored category with its id, in the order getCategories returns them.
	 */
	public ArrayList<KwitkiSlideMenuChildItem> setKategorieSlideMenu() {
		ArrayList<KwitkiSlideMenuChildItem> childs;
		ArrayList<Category> kategorie = (ArrayList<Category>) database
				.getCategories();
		childs = new ArrayList<KwitkiSlideMenuChildItem>();
		childs.add(new KwitkiSlideMenuChildItem(parentActivity
				.getString(R.string.kwitki_slide_button_wszystkie), 0));
		for (int i = 0; i < kategorie.size(); i++) {
			childs.add(new KwitkiSlideMenuChildItem(
					kategorie.get(i).getName(), kategorie.get(i)
							.getId_category()));
		}
		return childs;
	}

	public ArrayList<KwitkiCustomImageView> getImagebuffor() {
		return imagebuffor;
	}

	public void setImagebuffor(ArrayList<KwitkiCustomImageView> imagebuffor) {
		this.imagebuffor = imagebuffor;
	}

	public ArrayList<VisibleReceiptInfoData> getVisibleReceipts() {
		return visibleReceipts;
	}

	public void setVisibleReceipts(
			ArrayList<VisibleReceiptInfoData> visibleReceipts) {
		this.visibleReceipts = visibleReceipts;
	}

	/**
	 * Handles "updateservice" progress broadcasts from the upload service.
	 */
	public class MyServiceUpdateBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getExtras().getInt("value_progress");
			// The first progress broadcast of an upload turns on the placeholder and reloads, so
			// the pending item shows at the top.
			if (!isUploadingNow) {
				Log.i("kwitki", "start send file");
				isUploadingNow = true;
				setData();
			}

			// A progress of -2 is handled as a failed send. The code tries a relogin twice, then
			// shows the failed_upload dialog once and schedules a retry 30 seconds later.
			if (progress == -2) {
				if (failed_sendfile_tries <= 1) {
					failed_sendfile_tries += 1;
					new ReloginUserAsyncTask(parentActivity)
							.executeOnThreadPool();
				} else {
					if (!dialogShowed && dialogClosed) {
						showAlerDialog(parentActivity
								.getString(R.string.failed_upload));
						dialogShowed = true;
						dialogClosed = false;
					}
					hand.removeCallbacks(rune);
					hand.postDelayed(rune, 30000);
					failed_sendfile_tries = 0;
				}
			}
		}
	}

	/**
	 * Registers three receivers on the given context: "receiver_from_server" for finished uploads,
	 * "updateservice" for progress, and connectivity changes. The LinearLayout is created only for
	 * the receiver's constructor, and the callback does not use the layout or the view.
	 */
	void registerReceivers(Context context) {
		filterreceiver = new IntentFilter("receiver_from_server");
		filterreceiver.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyServiceBroadcastReceiver(new LinearLayout(context));
		receiver.setOnReceiveCallback(new MyServiceBroadcastReceiver.MyServiceBroadcast() {
			@Override
			public void setOnReceiveFromBroadcastReceiver(
					LinearLayout updateLayout, TextView view, long id,
					long uploadId, String filePath, String thumbFilePath) {
				// An id of -1 is ignored. Any other id is the new receipt's id.
				if (id != -1) {
					failed_sendfile_tries = 0;
					// Deleting the upload item keeps the retry timer and prepareServiceToResume
					// from sending it again.
					database.deleteUploadItemById(uploadId);

					Receipt newrec = new Receipt();
					newrec.setId(id);
					newrec.setId_user(User.getCurrentUserId(parentActivity));
					newrec.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_NO);
					// Marked as not done, so a click opens its local file path in progress mode.
					newrec.setIs_done(0);
					if (filePath != null) {
						newrec.setFilePath(filePath);
					}

					if (thumbFilePath != null) {
						newrec.setThumbFilePath(thumbFilePath);
					}

					dialogShowed = false;
					database.insertOrUpdateReceipt(newrec);

					failed_sendfile_tries = 0;
					// Drops the placeholder, reloads the list and restarts the status poll with a
					// fresh 30-second delay.
					isUploadingNow = false;
					setData(); // refresh data
					handler.removeCallbacks(runnable);
					stop_runnable = false;
					handler.postDelayed(runnable, 30000);
				}
			}

		});
		context.registerReceiver(receiver, filterreceiver);
		filteruploadreceiver = new IntentFilter("updateservice");
		filteruploadreceiver.addCategory(Intent.CATEGORY_DEFAULT);
		uploadreceiver = new MyServiceUpdateBroadcastReceiver();
		context.registerReceiver(uploadreceiver, filteruploadreceiver);
		networkreceiver = new NetworkStatuChangeReceiver();
		context.registerReceiver(networkreceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Each receiver must already be registered on this context, because Context.unregisterReceiver
	 * throws IllegalArgumentException for an unknown receiver.
	 */
	void unregisterReceivers(Context context) {
		context.unregisterReceiver(receiver);
		context.unregisterReceiver(uploadreceiver);
		context.unregisterReceiver(networkreceiver);
	}

	void showAlerDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		builder.setTitle(parentActivity
				.getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(message);
		builder.setPositiveButton(parentActivity
				.getString(R.string.kwitki_dialog_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Resetting both flags lets the next failure show a new dialog.
						dialogClosed = true;
						dialogShowed = false;
						dialog.dismiss();

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Collects the user's unsent upload items and hands them to KWUploadFileService when online.
	 * Offline, it shows the failure dialog once and schedules the retry timer. With no unsent
	 * items it does nothing and schedules nothing. It also refreshes network_status, which the
	 * status poll reads.
	 */
	public void prepareServiceToResume() {
		User user = User.getCurrentUserFromSharedPreferences(parentActivity);
		network_status = Tools.isDeviceOnline(parentActivity);

		ArrayList<UploadItem> upload = new ArrayList<UploadItem>();

		upload = (ArrayList<UploadItem>) database
				.getUnsendUploadItemsForUserId(user.getId_user());

		if (upload.size() > 0) {
			// undone_ids and doc_ids are filled in parallel by index. Example: items with upload
			// ids 7 and 9 give undone_ids {7, 9} and doc_ids holding their temp document ids in
			// the same order.
			long[] undone_ids = new long[upload.size()];
			ArrayList<String> doc_ids = new ArrayList<String>();
			ArrayList<Integer> ids = new ArrayList<Integer>();

			for (int i = 0; i < upload.size(); i++) {
				undone_ids[i] = upload.get(i).getId_upload();
				ids.add((int) upload.get(i).getId_upload());
				doc_ids.add(upload.get(i).getId_temp_document());
			}

			uploadFileService = new Intent(parentActivity,
					KWUploadFileService.class);
			uploadFileService
					.putExtra("EXTRA_K_UPLOAD_UNDONE_IDS", undone_ids);
			uploadFileService.putStringArrayListExtra(
					"EXTRA_K_PHOTO_DOCUMENTS_IDS_ARRAY", doc_ids);
			uploadFileService.putExtra("EXTRA_K_TOKEN", user.getToken());
			uploadFileService.putExtra("EXTRA_K_USER_ID", user.getId_user());
			uploadFileService.putExtra("EXTRA_K_DEVICE_STATUS", network_status);
			if (network_status) {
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
				hand.postDelayed(rune, 30000);
			}
		}
	}

	/**
	 * Reacts to connectivity changes by resuming uploads when the device is online. Going offline
	 * does nothing here and leaves network_status unchanged.
	 */
	public class NetworkStatuChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Tools.isDeviceOnline(parentActivity)) {
				prepareServiceToResume();
			}
		}

	}

	@Override
	public void onNavigationbarRightButtonClick() {
	}

	@Override
	public void onRightBottomButtonClick() {
		// Opens the send-image screen only when online, passing the current filter state as
		// extras.
		if (Tools.isDeviceOnline(parentActivity)) {
			imagebuffor.clear();
			Intent sendImageintent = new Intent(parentActivity,
					KwitkiDisplayListSendImageActivity.class);
			sendImageintent.putExtra("selected_category", selected_category_id);
			sendImageintent.putExtra("selected_tag_name", selected_tag_name);
			sendImageintent.putExtra("operation", selected_filtering);
			sendImageintent.putExtra("filter_text", filtertext);
			parentActivity.startActivity(sendImageintent);
		} else {
			Tools.showAlertDialog(parentActivity,
					parentActivity
							.getString(R.string.no_internet_connection_edit_not_allowed));
		}

	}

	/**
	 * Only stores the values. They take effect on the next setData call.
	 */
	@Override
	public void setFilterValues(int selected_filtering, long selected_category_id,
			String selected_tag_name, int selected_child_position) {
		this.selected_filtering = selected_filtering;
		this.selected_child_position = selected_child_position;
		this.selected_category_id = selected_category_id;
		this.selected_tag_name = selected_tag_name;
	}

	/**
	 * Function to reload user by relogin.
	 */
	public class ReloginUserAsyncTask extends
			ThreadPoolAsyncTask<Void, Void, User> {

		Context context;

		public ReloginUserAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected User doInBackground(Void... params) {
			// The relogin runs off the UI thread. The returned User is not used afterwards.
			return Tools.reloginCurrentUser(context);
		}

		@Override
		protected void onPostExecute(User result) {
			// Uploads resume only when the context's class is exactly KwitkiListViewActivity. A
			// subclass would not match this == comparison.
			if (context.getClass() == KwitkiListViewActivity.class) {
				prepareServiceToResume();
			}
		}

	}

	HashMap<String, Integer> downloadInProgressStatus = new HashMap<String, Integer>();

	private DocumentCheckStatusListener onDocumentCheckStatusFinished = new DocumentCheckStatusListener() {

		@Override
		public void onDocumentCheckStatusFinished(boolean isProcessed) {
			Log.i("ListImage", " documentCheckStatusFinished " + isProcessed);
			// The list reloads only when the check task reports that something was processed.
			if (isProcessed) {
				setData(); // refresh data
			}
		}
	};

}
