/*
 * Shows and edits one receipt document, selected by the "documentId" extra and loaded from
 * MySQLiteHelper into current_receipt, which setData copies into the views. Edits to the shop
 * name, price, category, warranty flag and the two dates are allowed only while
 * Tools.isDeviceOnline is true. Each edit is written into current_receipt and sent through an
 * async task, and the task's listener calls setData on failure so the screen shows the stored
 * values again. tempshop and tempPrice hold the last committed text, and a handler sends an update
 * only when the field differs from them. onResume refreshes tags and products for processed
 * receipts, export downloads the file and opens an email chooser, and delete finishes with
 * Constants.RECEIPT_DELETED.
 */
package com.bellebex.kwitki.addnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.KwitkiFragmentActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDownloadSingleFileAsyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetProductsForReceiptAssynTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetTagsAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentPriceAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentShopNameAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentTypeAssyncTask;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.bellebex.kwitki.listeners.DocumentUpdatePriceListener;
import com.bellebex.kwitki.listeners.DocumentUpdateSellDateListener;
import com.bellebex.kwitki.listeners.DocumentUpdateShopNameListener;
import com.bellebex.kwitki.listeners.DocumentUpdateTypeListener;
import com.bellebex.kwitki.listeners.DocumentUpdateWarrantyDateListener;
import com.bellebex.kwitki.listeners.DownloadSingleFileListener;
import com.bellebex.kwitki.listeners.GetProductsListener;
import com.bellebex.kwitki.listeners.GetTagsListener;
import com.bellebex.kwitki.tagi.KwitkiTagiActivity;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.KwitkiNavigationBarBottom;
import com.bellebex.kwitki.tools.KwitkiUpdateDocumentWarrantyDateAssyncTask;
import com.bellebex.kwitki.tools.MessageHandler;
import com.bellebex.kwitki.tools.MoneyValueFilter;
import com.bellebex.kwitki.tools.TextInputFilter;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Also receives sell date and warranty date results through the two interface callbacks at the
 * end; both reload the screen only when the update failed.
 */
public class KwitkiProductDetails extends KwitkiFragmentActivity implements
		DocumentUpdateSellDateListener, DocumentUpdateWarrantyDateListener {

	TextView buydate;
	TextView prod_details_warrantydate;
	Typeface font;
	Typeface lightFont;
	EditText noteedit;
	ToggleButton warranty;
	ToggleButton reminder;
	TextView category;
	EditText shopedit;
	EditText price;
	TableRow onwarranty;
	TableRow warrantydate;
	RelativeLayout rootView;
	EditText warrantydateedit;
	/**
	 * Read from the intent in onCreate, 0 when the extra is absent; every database lookup and
	 * async task on this screen is keyed by it.
	 */
	long documentId;
	/**
	 * Height difference seen by the previous global layout pass; 0 until the first pass.
	 */
	int initial = 0;
	int base_height = 0;
	int count = 0;
	/**
	 * Must be set before initControls runs, because initControls reads it to hide the top-right
	 * preview button.
	 */
	boolean document_in_progress = false;
	/**
	 * Overwritten by FormatPrice with the symbol of the currency it formats with.
	 */
	String currency = "z\u0147\u0101";
	TextView textViewPriceCurrencyLabel;

	Spinner receiptcategory;

	RelativeLayout.LayoutParams pars;
	DatePicker datapicke;
	/**
	 * Replaced by a fresh database list in setCurrentCategory; the category dialog reads it by the
	 * position the user picks, so the adapter and this list must stay in the same order.
	 */
	ArrayList<Category> categories;
	/**
	 * Reloaded from the database by each setData call; edit handlers change it before sending, so
	 * a failed update is undone by reloading it.
	 */
	Receipt current_receipt;

	MySQLiteHelper database;
	KwitkiNavigationBar topbar;
	KwitkiNavigationBarBottom bottomabar;
	TableLayout shoptable;
	TableLayout warrantytable;
	ScrollView scrollview;
	LinearLayout tagslayout;
	TableLayout productstable;
	TableLayout buydatetable;
	ArrayList<String> tags;
	TextView textviewIdProduct;
	TextView textviewProducts;
	TextView textviewpriceamount;
	TextView textviewreceiptcategory;
	TextView textview_prod_details_shop_name;
	TextView textview_prod_details_buy_date;
	TextView prod_details_warrantydate_label;
	TextView prod_details_onwarranty_label;
	TextView textview_prod_details_tags;
	TextView tagsnames;
	TextView productnames;
	TextView id;
	/**
	 * Kept so onPause can cancel a download that is still running.
	 */
	KwitkiDownloadSingleFileAsyncTask downloadFileToSendAsync;
	ProgressDialog progressDownloadSingleDocument;
	/**
	 * Attachments of the last email; set by prepareAndSendDocuments and handed to a MessageHandler
	 * when the chooser returns.
	 */
	ArrayList<Uri> uris;

	/**
	 * Last shop name loaded or sent; a new name is sent only when the field text differs from it.
	 */
	private String tempshop;
	/**
	 * Last price loaded or sent, compared against the field text to decide whether to send an
	 * update.
	 */
	private String tempPrice;

	/**
	 * Closes the screen without setting a result.
	 */
	View.OnClickListener leftOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			KwitkiProductDetails.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		Log.i("activityResult", "request code " + requestCode
				+ " result code " + resultCode);

		if (resultCode == 1) {
			this.setResult(1);
			this.finish();

		}

		// result of send email intent
		if (requestCode == Constants.EMAIL
				&& (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)) {

			// Sent whether the email was sent or cancelled; the message reaches the handler built
			// over the attachment list 300000 ms, five minutes, later.
			MessageHandler handler = new MessageHandler(uris);
			final Message msg = handler.obtainMessage(Constants.EMAIL);
			handler.removeMessages(Constants.EMAIL);
			handler.sendMessageDelayed(msg, 300000);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the extras are read before initControls, which uses document_in_progress,
		// and setData runs after initControls has bound the views it writes to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_product_details);

		document_in_progress = getIntent().getBooleanExtra(
				"receipt_in_progress", false);
		documentId = getIntent().getLongExtra("documentId", 0);

		initControls();
		// Runs before the warranty toggle listener is attached below, so checking the toggle for a
		// stored "true" here sends no update.
		setData();

		topbar.setRightButtonBackground(R.drawable.picture_button_selector);
		topbar.getButtonLeft().setOnClickListener(leftOnClick);
		bottomabar.setcenterButtonVisibility(ViewGroup.GONE);
		bottomabar.setRightButtonBackground(R.drawable.button_export_selector);
		bottomabar.setLeftButtonBackground(R.drawable.trash_button_selector);

		// set listeners for layout action
		productstable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),
						KwitkiProductListActivity.class);
				// Request code 101; if the list activity returns resultCode 1, onActivityResult
				// closes this screen as well.
				startActivityForResult(intent, 101);

			}
		});

		topbar.getButtonRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {
					// Opens the document preview; the "FileName" extra is added only when the
					// receipt has a file, and the request code is 102.
					Intent intent = new Intent(KwitkiProductDetails.this,
							MuPDFActivity.class);

					Receipt receipt = database
							.getSingleReceipt(documentId);

					if (receipt.getFile() != null)
						intent.putExtra("FileName",
								receipt.getFile());

					intent.setAction(android.content.Intent.ACTION_VIEW);

					startActivityForResult(intent, 102);
				} else {
					Tools.showAlertDialog(KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}
			}
		});

		// edit document shop name
		// edit shop name listner for edittext changes
		shoptable.setOnKeyListener(new OnKeyListener() {

			// Enter on key down drops focus from the shop row and hides the keyboard; returning
			// false lets the key event go on to other handlers.
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					shoptable.clearFocus();
					shoptable.setSelected(false);
					Tools.hideKeyboard(KwitkiProductDetails.this);
				}

				return false;
			}
		});

		shoptable.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Losing focus on the row also takes focus from the shop field, whose own focus
				// handler then commits a changed name; gaining it puts the cursor at the end of
				// the text.
				if (!hasFocus) {
					shopedit.clearFocus();
				} else {
					shopedit.setSelected(true);
					shopedit.setSelection(shopedit.getText().length());

				}

			}
		});

		// actions for shop edit
		shopedit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Sends an update only for a non-empty name that differs from tempshop, so
				// clearing the field never stores an empty name; with tempshop "Shop", typing
				// "Shop A" sends it and "Shop" sends nothing. Returns true only after sending,
				// leaving other editor actions to their default handling.
				boolean edited = false;

				if (shopedit.getText().toString().compareTo(tempshop) != 0
						&& shopedit.getText().length() > 0) {

					tempshop = shopedit.getText().toString();

					updateShopName();

					Tools.hideKeyboard(KwitkiProductDetails.this);
					edited = true;

				}

				return edited;
			}
		});

		shopedit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Leaving the field commits under the same rule as the editor action, so a name is
				// saved whether the user presses the action key or moves away.
				if (!hasFocus
						&& shopedit.getText().toString().compareTo(tempshop) != 0
						&& shopedit.getText().length() > 0) {

					tempshop = shopedit.getText().toString();

					updateShopName();

				}
				// Offline, focus is dropped at once and an alert shown, so the shop name cannot be
				// typed into without a connection.
				if (hasFocus) {
					if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					} else {
						shopedit.clearFocus();
						Tools.showAlertDialog(
								KwitkiProductDetails.this,
								getString(R.string.no_internet_connection_edit_not_allowed));
					}
				}

			}
		});

		// end of edit shop name

		shoptable.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					shoptable.clearFocus();
					shoptable.setSelected(false);
					Tools.hideKeyboard(KwitkiProductDetails.this);
				}

				return false;
			}
		});

		// enable edit receipt price
		price.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				count--;
				// Enter drops focus from the price field, which makes its focus handler normalise
				// the text.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					price.clearFocus();
					price.setSelected(false);
					Tools.hideKeyboard(KwitkiProductDetails.this);

				}

				return false;
			}
		});
		price.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Leaving the field always shows the currency label again, whatever the text was.
				if (!hasFocus) {

					if (price.getText().length() > 0 && !price.getText().toString().equals(".")) {
						// Normalises the price on leaving the field: "12,5" is parsed as 12.5 and
						// shown as "12.50". DecimalFormat uses the default locale's separator, so
						// the comma is swapped back to a dot afterwards. An empty field, or a lone
						// dot, becomes "0.00".
						String currentPrice = FormatFigureTwoPlaces(Double
								.valueOf(price.getText().toString()
										.replace(",", ".")));

						currentPrice = currentPrice.replace(",", ".");
						price.setText(currentPrice);

					} else
						price.setText("0.00");

					textViewPriceCurrencyLabel.setVisibility(View.VISIBLE);

				} else if (hasFocus) {

					// Offline, focus is dropped straight away, which runs this handler again with
					// hasFocus false and normalises the unchanged text.
					if (!Tools.isDeviceOnline(KwitkiProductDetails.this)) {
						price.clearFocus();
						textViewPriceCurrencyLabel.setVisibility(View.VISIBLE);
						Tools.showAlertDialog(
								KwitkiProductDetails.this,
								getString(R.string.no_internet_connection_edit_not_allowed));

					} else {
						textViewPriceCurrencyLabel.setVisibility(View.GONE);
						Tools.showKeyboard(KwitkiProductDetails.this);
						// Records the text shown when editing starts, so the editor action can
						// tell whether the user changed it.
						if (price.getText().length() > 0)
							tempPrice = price.getText().toString();
						// The money filter is installed on each gain of focus and replaces any
						// filters already on the field.
						InputFilter filters[] = { new MoneyValueFilter() };

						price.setFilters(filters);

						// Selecting all means the first keystroke replaces the old price instead
						// of adding to it.
						price.selectAll();
					}
				}
			}
		});
		price.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean edited = false;

				// tempPrice starts as String.valueOf(double), for example "12.5". The focus
				// handler replaces it with the shown text, "12.50", before the user can type. An
				// empty field, or a lone dot, is sent as "0.00", and spaces are stripped before
				// sending.
				if (price.getText().toString().compareTo(tempPrice) != 0) {

					tempPrice = price.getText().toString().replace(" ", "");

					if (price.getText().length() == 0 || tempPrice.equals("."))
						tempPrice = "0.00";

					// updatePrice parses tempPrice, so tempPrice must hold the final value before
					// this call.
					updatePrice();

					Tools.hideKeyboard(KwitkiProductDetails.this);

					price.clearFocus();

					edited = true;

				} else if (price.getText().toString().compareTo(tempPrice) == 0
						&& price.getText().length() > 0) {
					Tools.hideKeyboard(KwitkiProductDetails.this);
					price.clearFocus();
				}

				return edited;
			}
		});

		// enable selecting warranty date by clicking on table row
		warrantydate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					FragmentManager fm = getSupportFragmentManager();

					// The current warranty text seeds the picker, and true marks the warranty
					// date; the buy date row below passes false instead.
					DataPickerFragment.newInstance(
							prod_details_warrantydate.getText().toString(),
							true).show(fm, "Fragment_Date");
				} else {
					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}
			}
		});

		// enable selecting buy date by clicking on table row
		buydatetable.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					FragmentManager fm = getSupportFragmentManager();

					DataPickerFragment.newInstance(
							buydate.getText().toString(), false).show(fm,
							"Fragment_Date");

				} else {
					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		});

		// set action for products tags click event open kwitki tagi activity
		tagslayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						KwitkiTagiActivity.class);

				// Clears the cached tag names; the tag screen gets only the document id, and
				// changes show when onResume reloads this screen.
				tags = new ArrayList<String>();

				intent.putExtra("tagi", documentId);
				startActivity(intent);
			}
		});

		// action for send email option menu
		bottomabar.getButtonRight().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					// Export: a progress dialog that cannot be cancelled stays up while the file
					// downloads. On success the path goes to prepareAndSendDocuments, a null path
					// shows a centred error toast, and a cancelled download shows nothing; the
					// dialog is dismissed in each case.
					Receipt receipt = database
							.getSingleReceipt(documentId);

					DownloadSingleFileListener downloadSingleFileListener = new DownloadSingleFileListener() {

						@Override
						public void onDownloadSingleFileFinished(
								boolean isCancelled, String result) {

							if (!isCancelled) {
								if (result != null)
									prepareAndSendDocuments(result);
								else {

									Toast toast = Toast
											.makeText(
													KwitkiProductDetails.this,
													R.string.kwitki_details_edit_error,
													Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 20);
									toast.show();
								}

							}
							if (progressDownloadSingleDocument != null)
								progressDownloadSingleDocument.dismiss();

						}
					};

					// The dialog is shown only while the activity is not finishing, since showing
					// a dialog for a closing window would fail.
					if (!isFinishing()
							&& progressDownloadSingleDocument != null) {
						progressDownloadSingleDocument
								.setMessage(getString(R.string.download_file));
						progressDownloadSingleDocument.setCancelable(false);
						progressDownloadSingleDocument.show();
					}
					downloadFileToSendAsync = new KwitkiDownloadSingleFileAsyncTask(
							KwitkiProductDetails.this, database, receipt,
							downloadSingleFileListener);

					downloadFileToSendAsync.executeOnThreadPool(new String[] { "" });

				} else {
					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}
			}
		});

		// action for delete option menu
		bottomabar.getButtonLeft().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					// The dialog confirms and deletes; on completion onDeleteDocumentListener sets
					// Constants.RECEIPT_DELETED and closes the screen.
					Tools.deleteReceiptDialog(KwitkiProductDetails.this,
							onDeleteDocumentListener);

				} else {
					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		});

		// action for category selection dialog
		category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					// Building the adapter upper-cases the names of the shared Category objects in
					// place.
					KwitkiSpinnerCustomLayoutAdapter adapter = new KwitkiSpinnerCustomLayoutAdapter(
							categories);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							KwitkiProductDetails.this);
					builder.setTitle(getString(R.string.activity_kwitki_product_dialog_title_category));

					builder.setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									// Turns the picked name into sentence case: "ELECTRONICS"
									// becomes "electronics", then "Electronics".
									String name = categories.get(which)
											.getName()
											.toLowerCase(Locale.getDefault());
									StringBuilder namebulder = new StringBuilder(
											name);
									namebulder.setCharAt(
											0,
											Character.toUpperCase(namebulder
													.charAt(0)));

									name = namebulder.toString();

									category.setText(name);
									// The new category id is set on current_receipt before the
									// task runs; the listener saves it on success, and on failure
									// setData reloads the stored receipt, which restores the old
									// category.
									current_receipt.setCategoryid(categories
											.get(which).getId_category());

									new KwitkiUpdateDocumentTypeAssyncTask(
											KwitkiProductDetails.this,
											String.valueOf(categories.get(which)
													.getId_category()),
											onDocumentUpdateTypeListener)
											.executeOnThreadPool();

								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else {
					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));
				}

			}
		});

		// enable on warranty switcher
		warranty.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (Tools.isDeviceOnline(KwitkiProductDetails.this)) {

					// Plays the click sound by hand, presumably since the listener does more than
					// toggle; the layout is updated from the toggle's new state before anything is
					// sent.
					View view = findViewById(android.R.id.content);
					view.playSoundEffect(SoundEffectConstants.CLICK);

					setlayoutForWarranty();

					// Stored as the string "true" or "false", the form setData checks, marked as
					// edited by hand and saved locally before the server update starts.
					current_receipt.setWarranty(String.valueOf(isChecked));
					current_receipt.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_YES);

					database.insertOrUpdateReceipt(current_receipt);

					new KwitkiUpdateDocumentWarrantyDateAssyncTask(
							KwitkiProductDetails.this, database,
							current_receipt, onDocumentUpdateWarrantyDateListener)
							.executeOnThreadPool(String.valueOf(isChecked),
									prod_details_warrantydate.getText()
											.toString());

				} else {

					// Offline, the toggle is put back to its previous state, so the screen does
					// not show a flag that was never saved.
					buttonView.setChecked(isChecked ? false : true);

					Tools.showAlertDialog(
							KwitkiProductDetails.this,
							getString(R.string.no_internet_connection_edit_not_allowed));

				}
			}
		});

		// Watches layout passes to detect the soft keyboard closing, since closing it with the
		// back key does not take focus from the fields. The difference between the root view
		// height and the visible frame height is the space the keyboard covers, plus a status bar
		// where the root spans it: a 1920 px root with a 1200 px visible frame gives 720 while it
		// is open and 0 (or the bar's height) once it is closed.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();

						rootView.getWindowVisibleDisplayFrame(r);
						// check keyboard

						int heighdiff = rootView.getRootView().getHeight()
								- (r.height());

						// Acts only when the previous pass saw a difference over 100, so the first
						// layout pass (initial still 0) and repeated passes with the keyboard
						// closed do nothing. A drop to 100 or less clears focus.
						if (initial > 100) {

							initial = heighdiff;

							// hide keyboard
							if (heighdiff <= 100) {

								if (price.hasFocus()) {
									Tools.hideKeyboard(KwitkiProductDetails.this);
									price.clearFocus();
								}

								// Dropping focus from the shop field runs its focus handler, which
								// commits a changed name.
								shopedit.clearFocus();
							}

						}

						initial = heighdiff;

					}
				});

	}

	@Override
	protected void onPause() {

		// Leaving the screen mid-download stops the export; the user must start it again on
		// return.
		if (downloadFileToSendAsync != null)
			downloadFileToSendAsync.cancel(true);

		super.onPause();
	}

	/**
	 * The pattern "##0.00" gives at least one integer digit and exactly two decimals with no
	 * grouping: 12.5 becomes "12.50" and 1234.5 becomes "1234.50". The decimal separator follows
	 * the default locale, so callers swap a comma for a dot.
	 */
	public String FormatFigureTwoPlaces(double price) {
		DecimalFormat form = new DecimalFormat("##0.00");
		return form.format(price);
	}

	/**
	 * Formats with a Polish currency instance, fixed at two decimals without grouping, and stores
	 * that currency's symbol in the currency field as a side effect. Used only for the email body.
	 */
	public String FormatPrice(final double thisprice) {

		Locale polish = new Locale("pl", "PL");
		NumberFormat priceformat = NumberFormat.getCurrencyInstance(polish);
		priceformat.setCurrency(Currency.getInstance(polish));
		priceformat.setMinimumFractionDigits(2);
		priceformat.setMaximumFractionDigits(2);
		priceformat.setGroupingUsed(false);
		currency = priceformat.getCurrency().getSymbol().toString();

		return priceformat.format(thisprice);
	}

	/**
	 * Reloads the category list on every call and shows the name whose id matches; with no match
	 * the label keeps its previous text, and with duplicate ids the last match wins.
	 */
	public void setCurrentCategory(long id) {
		categories = (ArrayList<Category>) database.getCategories();

		for (int i = 0; i < categories.size(); i++) {

			if (categories.get(i).getId_category() == id) {
				category.setText(categories.get(i).getName());
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imp = (InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE));

		View focused = getCurrentFocus();
		if (focused != null)
			imp.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		return false;
	}

	public void initControls() {

		// Light font for the values, bold font for the row labels.
		font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		lightFont = Typeface.createFromAsset(this.getAssets(),
				"MuseoSans-300.otf");

		id = (TextView) findViewById(R.id.textviewId);
		productnames = (TextView) findViewById(R.id.textviewspisproduktow);
		category = (TextView) findViewById(R.id.textviewReceiptCategory);
		buydate = (TextView) findViewById(R.id.textview_prod_details_selected_date);
		prod_details_warrantydate = (TextView) findViewById(R.id.prod_details_warrantydate);
		tagsnames = (TextView) findViewById(R.id.textview_prod_details_tags_list);

		textviewIdProduct = (TextView) findViewById(R.id.textviewIdProduct);
		textviewProducts = (TextView) findViewById(R.id.textviewProducts);
		textviewpriceamount = (TextView) findViewById(R.id.textviewpriceamount);
		textviewreceiptcategory = (TextView) findViewById(R.id.textviewreceiptcategory);
		textview_prod_details_shop_name = (TextView) findViewById(R.id.textview_prod_details_shop_name);
		textview_prod_details_buy_date = (TextView) findViewById(R.id.textview_prod_details_buy_date);
		prod_details_warrantydate_label = (TextView) findViewById(R.id.prod_details_warrantydate_label);
		prod_details_onwarranty_label = (TextView) findViewById(R.id.prod_details_onwarranty_label);
		textview_prod_details_tags = (TextView) findViewById(R.id.textview_prod_details_tags);
		textViewPriceCurrencyLabel = (TextView) findViewById(R.id.textview_price_currency);

		id.setTypeface(lightFont);
		productnames.setTypeface(lightFont);
		category.setTypeface(lightFont);
		buydate.setTypeface(lightFont);
		prod_details_warrantydate.setTypeface(lightFont);
		tagsnames.setTypeface(lightFont);

		textviewIdProduct.setTypeface(font);
		textviewProducts.setTypeface(font);
		textviewpriceamount.setTypeface(font);
		textviewreceiptcategory.setTypeface(font);
		textview_prod_details_shop_name.setTypeface(font);
		textview_prod_details_buy_date.setTypeface(font);
		prod_details_warrantydate_label.setTypeface(font);
		prod_details_onwarranty_label.setTypeface(font);
		textview_prod_details_tags.setTypeface(font);

		// Shared database helper; every read and update on this screen goes through it.
		database = MySQLiteHelper.getInstance(getApplicationContext());

		categories = new ArrayList<Category>();

		topbar = (KwitkiNavigationBar) findViewById(R.id.topbar);
		bottomabar = (KwitkiNavigationBarBottom) findViewById(R.id.bottombar);

		receiptcategory = new Spinner(this);
		shopedit = (EditText) findViewById(R.id.edit_prod_details_shop);
		price = (EditText) findViewById(R.id.textviewprice);
		// Only the shop field gets a filter here; the price field gets its money filter when it
		// gains focus.
		shopedit.setFilters(new InputFilter[] { new TextInputFilter() });

		shoptable = (TableLayout) findViewById(R.id.miejscezakupulayout);
		buydatetable = (TableLayout) findViewById(R.id.datazakupulayout);
		productstable = (TableLayout) findViewById(R.id.produktylayout);
		warrantytable = (TableLayout) findViewById(R.id.prod_details_tablelayout_warranty);
		tagslayout = (LinearLayout) findViewById(R.id.tagilayout);
		rootView = (RelativeLayout) findViewById(R.id.products_details_root_view);
		scrollview = (ScrollView) findViewById(R.id.scrollview_product_details);

		warranty = (ToggleButton) findViewById(R.id.prod_details_toggleOnWarranty);
		onwarranty = (TableRow) findViewById(R.id.prod_details_tablerowwarranty);
		warrantydate = (TableRow) findViewById(R.id.prod_details_tablerow_warranty_date);

		pars = (RelativeLayout.LayoutParams) scrollview.getLayoutParams();

		// Created once here and reused for each export; the download listener dismisses it.
		progressDownloadSingleDocument = new ProgressDialog(this);

		topbar.setrightButtonVisibility(View.VISIBLE);

		// A document still in progress has no preview button.
		if (document_in_progress)
			topbar.getButtonRight().setVisibility(View.GONE);

	}

	/**
	 * Reads the toggle's current state, so it must run after the toggle is set; setData calls it
	 * after applying the stored flag. Unchecked shows only the on-warranty row, drawn as a single
	 * row; checked draws it as a top row with the date row below it.
	 */
	void setlayoutForWarranty() {

		if (!warranty.isChecked()) {

			onwarranty
					.setBackgroundResource(R.drawable.table_single_row_shape);
			warrantydate.setVisibility(View.GONE);

		}

		else if (warranty.isChecked()) {
			onwarranty.setBackgroundResource(R.drawable.table_top_row_shape);
			warrantydate
					.setBackgroundResource(R.drawable.table_bottom_row_double_table);
			warrantydate.setVisibility(View.VISIBLE);
			warrantytable.invalidate();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Each time the screen comes back, a processed receipt gets its tags and products fetched
		// again, and the products listener refreshes the views when done. Any other state
		// refreshes at once, and a missing receipt leaves the screen as it was.
		getAgent().reportPageView("Receipt details screen." );

		Receipt receipt = database
				.getSingleReceipt(documentId);
		if (receipt != null) {
			if (receipt.getIs_done() == Constants.DOCUMENT_PROCESSING_COMPLETE) {

				new KwitkiGetTagsAssyncTask(this, database, getTagsListener)
						.executeOnThreadPool();
				new KwitkiGetProductsForReceiptAssynTask(this, database,
						getProductsListener).executeOnThreadPool();

			} else {
				setData();
			}
		}
	}

	/**
	 * Copies the stored receipt into every view and resets tempshop to the shown name, so any
	 * uncommitted edit is discarded. It is also how failed updates are rolled back.
	 */
	public void setData() {

		id.setText(String.valueOf(documentId));

		current_receipt = database
				.getSingleReceipt(documentId);
		// Only the string "true" checks the toggle; this method never unchecks it.
		if (current_receipt.getWarranty() != null
				&& current_receipt.getWarranty().equals("true"))
			warranty.setChecked(true);

		setCurrentCategory(current_receipt.getCategoryid());

		setlayoutForWarranty();
		tempPrice = String.valueOf(current_receipt.getPrice());

		// A zero or negative price is shown as "0.00".
		if (current_receipt.getPrice() > 0)
			price.setText(FormatFigureTwoPlaces(current_receipt.getPrice())
					.replace(",", "."));
		else
			price.setText("0.00");

		// A null shop name and the literal string "null" are both shown as an empty field.
		String shopname = "null";
		if (current_receipt.getShop_name() != null)
			shopname = current_receipt.getShop_name();

		if (shopname != null && !shopname.equals("null")) {
			shopedit.setText(shopname);
		} else {
			shopedit.setText("");
		}

		tempshop = shopedit.getText().toString();

		// The stored buy date is shown as is unless it is the literal "null", which leaves the
		// previous text. With no stored date, the upload date is reformatted instead.
		if (current_receipt.getData() != null) {

			if (!current_receipt.getData().equals("null")) {
				buydate.setText(current_receipt.getData());
			}
		} else if (current_receipt.getUpload_date() != null) {
			buydate.setText(formatDate(current_receipt.getUpload_date()));
		}

		// The warranty date is filled only when one is stored; a null value leaves the label
		// unchanged.
		if (buydate.getText() != null && buydate.getText() != ""
				&& current_receipt.getWarrantydate() != null) {

			if (!current_receipt.getWarrantydate().equals("null")) {

				prod_details_warrantydate.setText(current_receipt.getWarrantydate());
			} else {

				// default warranty date: two years after the buy date
				Calendar mycalendar = Calendar.getInstance();

				try {

					Date format = new SimpleDateFormat("yyyy-MM-dd", Locale
							.getDefault()).parse(buydate.getText().toString());
					// If parsing fails, the calendar keeps the current time and the two years are
					// not added, so the default becomes today.
					mycalendar.setTime(format);
					mycalendar.set(Calendar.YEAR,
							mycalendar.get(Calendar.YEAR) + 2);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				Date mydate = mycalendar.getTime();

				SimpleDateFormat simpleformat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());

				prod_details_warrantydate.setText(simpleformat.format(mydate).toString());

			}

		}

		productnames.setText(database
				.getProductsNamesInStringForReceipId(documentId));

		ArrayList<ReceiptTag> receipttags = (ArrayList<ReceiptTag>) database
				.getAllReceiptTagObjectsForReceipt(documentId);

		// Joins tag names with ", ": tags a, b and c give "a, b, c", one tag gives just its name,
		// and none gives an empty label.
		String spis = "";

		if (receipttags.size() > 0) {

			if (receipttags.size() > 1) {

				for (int cnt = 0; cnt < receipttags.size(); cnt++) {
					if (cnt == receipttags.size() - 1)
						spis += receipttags.get(cnt).getName_tag();
					else
						spis += receipttags.get(cnt).getName_tag() + ", ";

				}

			} else
				spis += receipttags.get(0).getName_tag();

			tagsnames.setText(spis);
		} else
			tagsnames.setText("");

	}

	/**
	 * Parses and formats with the same pattern, which normalises the value. Parsing stops after
	 * the date, so trailing text such as a time is dropped. Returns null on a parse error, which a
	 * TextView shows as empty.
	 */
	private String formatDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		Date myDate = null;
		try {
			myDate = dateFormat.parse(date);
			return simpleformat.format(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	private GetTagsListener getTagsListener = new GetTagsListener() {

		@Override
		public void onGetTagsFinished() {

		}
	};

	/**
	 * Fires after the products task; sends first-open tracking for processed receipts, then
	 * refreshes the screen.
	 */
	private GetProductsListener getProductsListener = new GetProductsListener() {

		@Override
		public void onGetProductsFinished() {

			Receipt receipt = database
					.getSingleReceipt(documentId);

			Log.i("getProductsListener", "get product assync task completed "
					+ documentId);
			if (receipt != null) {
				if (receipt.getIs_done() == Constants.DOCUMENT_PROCESSING_COMPLETE) {

					// tracking is sent only on the first opening of a processed receipt
					if (receipt.getIs_first_enter() == Constants.DOCUMENT_FIRST_ENTER_YES) {

						// The total is tracked, with "PLN" as the currency code, only when
						// positive. The code is then set to "USD" before the count event and stays
						// so for the events after it.
						if (receipt.getPrice() > 0) {
							AppsFlyerLib.setCurrencyCode("PLN");	
							Log.i("ProductPrice", " price " + receipt.getPrice() + ", appsflyer add tracker");
							AppsFlyerLib.sendTrackingWithEvent(
										getApplicationContext(),
										"receipt total price",
										String.valueOf(receipt.getPrice()));

						}
						
						int productCount = database.getProductCountForDocumentId(documentId);
						
						Log.i("productCount", " count " + productCount );
						AppsFlyerLib.setCurrencyCode("USD");
						AppsFlyerLib.sendTrackingWithEvent(
								getApplicationContext(),
								"number of products",
								String.valueOf(productCount));
						
						AppsFlyerLib.sendTrackingWithEvent(
								getApplicationContext(),
								"receipt processing quality",
								String.valueOf(receipt.getProcessing_quality()));
														
						
						AppsFlyerLib.sendTrackingWithEvent(
										getApplicationContext(),
										"time of receipt processing",
										String.valueOf(receipt.getTime_processing()));

						// Clearing the first-enter flag stops these events from being sent again
						// on later visits.
						database.updateDocumentFirstEnter(documentId, Constants.DOCUMENT_FIRST_ENTER_NO);
					}

				}

				// Runs whatever the receipt state, so the screen shows the products and tags the
				// task fetched; a receipt deleted meanwhile leaves nothing to show.
				setData();
			}

		}

	};

	private DeleteDocumentListener onDeleteDocumentListener = new DeleteDocumentListener() {

		@Override
		public void onDocumentDeleteFinished() {

			Log.i("ProductDetails", " delete document finsihed  from ProductDetails");
			setResult(Constants.RECEIPT_DELETED);
			KwitkiProductDetails.this.finish();

		}
	};

	/**
	 * Builds a multi-send intent with the downloaded file attached when the path exists on disk.
	 * The subject ends with the shop name, or a fixed fallback for an empty field. A non-zero
	 * stored price, negative included, goes into the body through FormatPrice; zero uses the text
	 * without a price.
	 */
	public void prepareAndSendDocuments(String result) {

		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);

		emailIntent.setType("text/plain");

		uris = new ArrayList<Uri>();

		if (result != null) {
			File file = new File(result);

			if (file.exists())
				uris.add(Uri.fromFile(file));
		}

		String shopname = null;

		if (shopedit.getText().length() > 0) {
			shopname = shopedit.getText().toString();

		} else
			shopname = "receipts.example";

		Receipt document = database
				.getSingleReceipt(documentId);
		String text;

		if (document.getPrice() != 0) {

			text = (getString(R.string.email_text_1)) + " "
					+ (FormatPrice(document.getPrice()))
					+ getString(R.string.email_text_2);

		} else {

			text = getString(R.string.email_text_1_without_price)
					+ getString(R.string.email_text_2);
		}

		// The extra paragraph is added only when nothing could be attached.
		if (uris.size() == 0) {

			text += getString(R.string.email_text_3);
		}

		String title = getString(R.string.email_title) + " " + shopname;

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

		emailIntent.putExtra(Intent.EXTRA_TEXT, text);

		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// Request code Constants.EMAIL makes onActivityResult schedule the delayed message when
		// the chooser returns.
		startActivityForResult(
				emailIntent.createChooser(emailIntent,
						getResources().getString(R.string.pick_email_app)),
				Constants.EMAIL);

	}

	/**
	 * Adapter for the category dialog, inflating a fresh row for each position in both the closed
	 * and drop-down views. Rows show upper-case names in the bold font and take their text from
	 * normallist, which is the same list as list.
	 */
	public class KwitkiSpinnerCustomLayoutAdapter extends
			ArrayAdapter<Category> implements OnItemSelectedListener {

		private ArrayList<Category> list;
		private ArrayList<Category> normallist;
		private TextView selected;

		public KwitkiSpinnerCustomLayoutAdapter(ArrayList<Category> list1) {
			super(KwitkiProductDetails.this,
					R.layout.kwitki_spinner_custom_layout, list1);

			normallist = list1;

			setList(list1);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			return getCustomView(position, convertView, parent);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			View row = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.kwitki_spinner_custom_layout, null);
			TextView selected = (TextView) row
					.findViewById(R.id.textviewSelected);
			selected.setTypeface(font);
			selected.setGravity(Gravity.CENTER);
			selected.setText(normallist.get(position).getName().toUpperCase(Locale.getDefault()));
			return row;
		}

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

		public TextView getSelected() {
			return selected;
		}

		public void setSelected(TextView selected) {
			this.selected = selected;
		}

		ArrayList<Category> getList() {
			return list;
		}

		/**
		 * Upper-cases each name in place on the passed Category objects, so the activity's
		 * categories list is changed as well.
		 */
		void setList(ArrayList<Category> list) {

			for (int i = 0; i < list.size(); i++) {

				list.get(i).setName(list.get(i).getName().toUpperCase(Locale.getDefault()));
			}
			this.list = list;
		}

		/**
		 * Like the activity's method of the same name, but puts the price field's text in the body
		 * and always uses the wording with a price.
		 */
		public void prepareAndSendDocuments(String result) {

			final Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND_MULTIPLE);

			emailIntent.setType("text/plain");

			uris = new ArrayList<Uri>();

			if (result != null) {
				File file = new File(result);

				if (file.exists())
					uris.add(Uri.fromFile(file));
			}

			String shopname = null;

			if (shopedit.getText().length() > 0) {
				shopname = shopedit.getText().toString();

			} else
				shopname = "receipts.example";

			String text = (getString(R.string.email_text_1)) + " "
					+ price.getText().toString()
					+ getString(R.string.email_text_2);

			if (uris.size() == 0) {

				text += getString(R.string.email_text_3);
			}

			String title = getString(R.string.email_title) + " " + shopname;

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);

			emailIntent.putExtra(Intent.EXTRA_TEXT, text);

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

			startActivityForResult(emailIntent.createChooser(emailIntent,
					getResources().getString(R.string.pick_email_app)), Constants.EMAIL);

		}

	}

	private DocumentUpdateTypeListener onDocumentUpdateTypeListener = new DocumentUpdateTypeListener() {

		@Override
		public void onEditReceiptTypeFinished(boolean isEdited) {

			Log.i("EditType", "edit receipt type finished with result "
					+ isEdited);
			// On success the category id already set on current_receipt is saved, marked as edited
			// by hand; on failure a toast shows and the stored receipt is reloaded.
			if (isEdited) {
				current_receipt.setIs_manually_edited(Constants.DOCUMENT_MANUALLY_EDITED_YES);
				database.insertOrUpdateReceipt(current_receipt);
			} else {

				Toast.makeText(KwitkiProductDetails.this,
						R.string.kwitki_details_edit_error, Toast.LENGTH_SHORT)
						.show();

				setData();
			}
		}
	};

	private DocumentUpdateShopNameListener onDocumentUpdateShopNameListener = new DocumentUpdateShopNameListener() {

		@Override
		public void onDocumentUpdateAttributeFinished(boolean isUpdated) {

			Log.i("UpdateShopName", "update shop name finished " + isUpdated);
			// Success keeps the shown name; failure alerts and reloads the stored receipt,
			// replacing the name set on current_receipt.
			if (!isUpdated) {

				Tools.showAlertDialog(
						KwitkiProductDetails.this,
						getString(R.string.kwitki_details_edit_error));

				setData();
			}
		}
	};

	private DocumentUpdatePriceListener onDocumentUpdatePriceListener = new DocumentUpdatePriceListener() {

		@Override
		public void onDocumentUpdatePriceFinished(boolean isUpdated) {

			Log.i("UpdatePrice", "update price finished " + isUpdated);
			// Failure alerts and reloads the stored price; success keeps the shown value.
			if (!isUpdated) {

				Tools.showAlertDialog(
						KwitkiProductDetails.this,
						getString(R.string.kwitki_details_edit_error));

				setData();
			}
		}
	};

	/**
	 * Passed to the warranty toggle's task; separate from the activity's own callback of the same
	 * name at the end, and like it, reloads only on failure.
	 */
	private DocumentUpdateWarrantyDateListener onDocumentUpdateWarrantyDateListener = new DocumentUpdateWarrantyDateListener() {

		@Override
		public void onDocumentUpdateWarrantyDateListener(boolean isUpdated) {

			Log.i("UpdateWarranty", "update warranty finished " + isUpdated);
			if (!isUpdated) {
				setData();
			}
		}
	};

	private void updateShopName() {

		// The name is set on current_receipt first and then passed to the task both inside the
		// receipt and as a separate value.
		current_receipt.setShop_name(tempshop);

		new KwitkiUpdateDocumentShopNameAssyncTask(KwitkiProductDetails.this,
				database, current_receipt, tempshop,
				onDocumentUpdateShopNameListener).executeOnThreadPool();
	}

	private void updatePrice() {

		Log.i("Details", " update price " + tempPrice
				+ " price value " + price.getText().toString());
		// Commas become dots before parsing, so "12,50" is stored as 12.5.
		current_receipt.setPrice(Double.parseDouble(tempPrice.replace(",", ".")));

		new KwitkiUpdateDocumentPriceAssyncTask(KwitkiProductDetails.this,
				database, current_receipt, tempPrice,
				onDocumentUpdatePriceListener).executeOnThreadPool();
	}

	@Override
	public void onDocumentUpdateSellDateFinished(boolean isUpdated) {
		Log.i("UpdateSellDate", "on update sell date finished " + isUpdated);
		if (!isUpdated)
			setData();

	}

	@Override
	public void onDocumentUpdateWarrantyDateListener(boolean isUpdated) {
		Log.i("UpdateSellDate",
				"on update warranty date finished " + isUpdated);
		if (!isUpdated)
			setData();

	}

}
