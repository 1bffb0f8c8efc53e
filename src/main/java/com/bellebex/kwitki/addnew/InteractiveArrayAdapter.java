/*
 * Supplies the rows of a receipt list view from a full receipt list and a displayed copy that a
 * search filter can narrow. getView picks a row layout from each receipt's done state: finished or
 * manually edited receipts get a filled row with swipe, tap and delete handling, waiting receipts
 * open a preview on tap, and the rest get a preloader or ad row. A list of flags, one per
 * displayed row, records which row shows its delete button, and every rebuild of the displayed
 * copy resets all flags to false. Deleting removes the receipt from the full list and the
 * database, starts an async delete task and rebuilds the rows.
 */
package com.bellebex.kwitki.addnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteReceiptAssyncTask;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.DocumentListSwipeDetector;
import com.bellebex.kwitki.tools.Tools;
import com.dalvavel.adsdk.AdDisplay;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InteractiveArrayAdapter extends ArrayAdapter<Receipt> {
	/**
	 * Full list as passed by the caller; removals here act on that same list object, and the
	 * unfiltered view is rebuilt from it.
	 */
	private final List<Receipt> list;
	private Activity parentActivity;
	/**
	 * Rows actually shown: getCount and getItem read this list, so every position in this adapter
	 * is an index into it, not into list.
	 */
	private List<Receipt> filterlist = new ArrayList<Receipt>();
	Filter filter;
	/**
	 * One flag per row of filterlist at the same index, true when that row shows its delete
	 * button; it is rebuilt to all false whenever filterlist is rebuilt so both lists keep the
	 * same size.
	 */
	private List<Boolean> removebuttonstate = new ArrayList<Boolean>();

	/**
	 * Holders kept by row position, written at the end of each getView call.
	 */
	private List<ViewHolder> holderlist;
	DeleteDocumentListener onDeleteDocumentListener;
	/**
	 * Holder of the most recently bound normal row; getView assigns it from the row tag before
	 * filling the row.
	 */
	ViewHolder holder;
	GestureDetector gestdetectorglob = null;
	/**
	 * View type of the row being bound, set at the start of getView and read by the branches that
	 * follow.
	 */
	int thetype = 0;
	boolean flieing = false;
	MySQLiteHelper database;
	String filterText;

	/**
	 * References for an ad row.
	 */
	public class AddViewHolder {
		public LinearLayout adsLayout;
		public AdDisplay addDisplay;
	}

	/**
	 * References for the waiting and preloader rows, which show a progress bar and a text.
	 */
	public class InProgressViewHolder {

		public LinearLayout main;
		public ProgressBar progress;
		public TextView text;
		public int position;

		 GestureDetector inProgressGestureDetector;


		View.OnTouchListener inProgressInTouch;

		InProgressViewHolder() {
		}

	}

	/**
	 * Cached views of a finished receipt row, stored as the row's tag so a recycled row skips the
	 * view lookups; position is rewritten on each bind.
	 */
	public class ViewHolder {
		public View hView;

		ViewHolder() {
		}

		ViewHolder(View v) {
			hView = v;
		}

		public GestureDetector gestdetector = null;
		public TextView value;
		public TextView type;
		public TextView shop;
		public TextView date;
		public TextView price;
		public Button remove;
		public int position;
		public RelativeLayout datepricelayout;
		public RelativeLayout mainlayout;

		Context context;

		float posx;

		View.OnTouchListener listener;

		float totalpos;

	}

	/**
	 * The list is cast to ArrayList for cloneItems, so any other List type throws
	 * ClassCastException here; the flags are then built at one false per copied row.
	 */
	public InteractiveArrayAdapter(Activity context, List<Receipt> list,
								   MySQLiteHelper database, DeleteDocumentListener onDeleteDocumentListener) {
		super(context, R.layout.kwitki_new_kwitek_single_row, list);
		this.parentActivity = context;
		this.list = list;
		this.onDeleteDocumentListener = onDeleteDocumentListener;
		cloneItems((ArrayList<Receipt>) list);
		this.database = database;
		holderlist = new ArrayList<ViewHolder>();
		removebuttonstate.clear();
		for (int s = 0; s < filterlist.size(); s++) {
			removebuttonstate.add(s, false);
		}
	}

	@Override
	public Filter getFilter() {
		// Created once on first request and reused afterwards.
		if (filter == null) {
			filter = new CustomFilter();
		}
		return filter;
	}

	public void setFilterText(String text) {
		filterText = text;
	}

	private class CustomFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() != 0) {

				ArrayList<Receipt> newresults = new ArrayList<Receipt>();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getIs_done() == 1 && list.get(i).getShop_name() != null) {
						// Because && binds tighter than ||, only the header test is null-guarded;
						// the shop name is known non-null in this branch and is tested on its own.
						if (list.get(i).getPos_header() != null && list.get(i).getPos_header()
								.toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault()))
								|| list.get(i).getShop_name()
								.toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault())))

							newresults.add(list.get(i));

					}

					else if (list.get(i).getIs_done() == 1 && list.get(i).getShop_name() == null) {
						// Without a shop name only the header can match.
						if (list.get(i).getPos_header() != null && list.get(i).getPos_header()
								.toLowerCase(Locale.getDefault())
								.contains(constraint.toString().toLowerCase(Locale.getDefault())))
						{
							newresults.add(list.get(i));
						}
					}
				}

				results.values = newresults;
				results.count = newresults.size();
			} else {
				// A copy, so later edits to list do not change the published results.
				ArrayList<Receipt> resultlist = new ArrayList<Receipt>(list);
				results.values = resultlist;
				results.count = resultlist.size();
			}
			return results;
		}



		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results.values != null) {
				filterlist.clear();
				filterlist.addAll((ArrayList<Receipt>) results.values);
			} else {
				filterlist.clear();
			}

			removebuttonstate.clear();
			for (int s = 0; s < filterlist.size(); s++) {
				removebuttonstate.add(s, false);
			}

			// The overridden notifyDataSetChanged cannot be used here: it would copy the full list
			// back and undo the filter.
			notifySearchDataSetChange();
		}

	}

	private void cloneItems(ArrayList<Receipt> items)
	{
		// A new list object is made and filled with the same Receipt references, so the rows share
		// objects with list.
		filterlist = new ArrayList<Receipt>();
		filterlist.clear();
		for (Receipt rec : items)
		{
			filterlist.add(rec);
		}
	}

	// If the data has a point
	// where it need to be
	// updated while in use.
	// so the list will be populated with
	// the most recent data. If not, the view will be populated with
	// old date/model
	// also, have to notify data to clone items
	@Override
	public void notifyDataSetChanged() {
		// Any filter in effect is dropped here, because the displayed rows become the full list
		// again.
		cloneItems((ArrayList<Receipt>) list);
		removebuttonstate.clear();
		for (int s = 0; s < filterlist.size(); s++) {
			removebuttonstate.add(s, false);
		}
		super.notifyDataSetChanged();
	}

	public void adapterBaseNotifyDataSetChange() {
		// Refreshes the view without copying the list or resetting flags, so the filtered rows and
		// a delete button made visible through setDeleteButtonVisibleAtPosition stay as they are.
		super.notifyDataSetChanged();
	}

	private void notifySearchDataSetChange() {
		removebuttonstate.clear();
		for (int s = 0; s < filterlist.size(); s++) {
			removebuttonstate.add(s, false);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {

		Receipt kw = getItem(position);
		// Checked first, so a row with is_done 2 is always an ad row whatever its other fields.
		if (kw.getIs_done() == 2)
		{


			return Constants.RECEIPT_ADAPTER_ADD_TYPE;
		} // ADS ,  banner , listview footer item

		// A manually edited receipt counts as finished even when not done; for example is_done 0
		// with the manual flag set returns the normal type, not waiting.
		if (kw.getIs_done() == 1 || kw.getIs_manually_edited() == Constants.DOCUMENT_MANUALLY_EDITED_YES)
		{

			return Constants.RECEIPT_ADAPTER_NORMAL_TYPE; // item done
		}

		if (kw.getIs_done() == -1)
		{
			return Constants.RECEIPT_ADAPTER_PRELOADER_TYPE;
		}

		return Constants.RECEIPT_ADAPTER_WAITING_TYPE; // item undone
	}

	@Override
	public int getViewTypeCount() {
		return 3; // total number of types of listview items
	}

	@Override
	public int getCount() {
		return filterlist.size();
	}

	@Override
	public Receipt getItem(int position) {
		return filterlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// item Id is position of the item in the list
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		thetype = getItemViewType(position);

		// The font is loaded from the app assets on every call.
		Typeface productNameFont = Typeface.createFromAsset(getContext()
				.getAssets(), "MuseoSans-700.otf");

		// Views are only inflated when no recycled view is given; a recycled view is reused as it
		// is and only refilled below.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			if (thetype == Constants.RECEIPT_ADAPTER_NORMAL_TYPE) // TYPE DONE
			{
				rowView = inflater.inflate(
						R.layout.kwitki_new_kwitek_single_row,
						null);
				// Final local so the listener below can reach this row's views.
				final ViewHolder holder = new ViewHolder(rowView);

				// cache the views
				holder.value = (TextView) rowView
						.findViewById(R.id.textviewNazwa);
				holder.type = (TextView) rowView
						.findViewById(R.id.textviewTyp);
				holder.shop = (TextView) rowView
						.findViewById(R.id.textviewMiejsce);
				holder.price = (TextView) rowView
						.findViewById(R.id.textviewCena);
				holder.date = (TextView) rowView
						.findViewById(R.id.textviewData);

				holder.datepricelayout = (RelativeLayout) rowView
						.findViewById(R.id.relativeNadButtonem);
				holder.mainlayout = (RelativeLayout) rowView.findViewById(R.id.glownylay);
				// Position at inflation time; the listener below is replaced on every bind of a
				// normal row.
				holder.position = position;

				holder.remove = (Button) rowView.findViewById(R.id.buttonUsun);
				holder.remove.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.i("Adapter", " delete button on click on position " + holder.position + " position " + position);
						if (Tools.isDeviceOnline(getContext())) {
							((KwitkiListViewActivity) getContext()).getAgent().reportEvent("Receipt list", "Remove receipt button pressed", "Receipt removed.");
							holder.datepricelayout.setVisibility(View.VISIBLE);
							holder.remove.setVisibility(View.GONE);
							Tools.saveSelectedkwitekId(getContext(),
									getItem(holder.position).getId());

							KwitkiDeleteReceiptAssyncTask task = new KwitkiDeleteReceiptAssyncTask(
									getContext(), onDeleteDocumentListener);
							task.executeOnThreadPool();
							// Removes the row right away instead of waiting for the async task to
							// finish.
							removeReceiptByPosition(position);
						} else Tools.showAlertDialog(getContext(),
								getContext().getString(R.string.no_internet_connection_edit_not_allowed));
					}
				});



				holder.value.setTextColor(getContext().getResources()
						.getColor(R.color.greenKWColor));
				holder.type.setTextColor(getContext().getResources().getColor(
						R.color.grayKW164Color));
				holder.shop.setTextColor(getContext().getResources().getColor(
						R.color.grayKW164Color));

				holder.value.setTypeface(productNameFont);
				holder.type.setTypeface(productNameFont);
				holder.shop.setTypeface(productNameFont);
				holder.price.setTypeface(productNameFont);
				holder.date.setTypeface(productNameFont);

				// set the view's tag to hold the view holder
				rowView.setTag(holder);
			} else if (thetype == Constants.RECEIPT_ADAPTER_WAITING_TYPE) // TYPE WAITING
			{
				rowView = inflater
						.inflate(
								R.layout.activity_listview_singlerow_undone,
								null);
				final InProgressViewHolder undoneholder = new InProgressViewHolder();



				undoneholder.main = (LinearLayout) rowView
						.findViewById(R.id.inprogressmainlayout);

				undoneholder.progress = (ProgressBar) rowView
						.findViewById(R.id.progressbarUndone);
				undoneholder.text = (TextView) rowView
						.findViewById(R.id.txtiteminprogress);
				undoneholder.position = position;

				undoneholder.text.setTypeface(productNameFont);



			}

			/** PRELOADER COMES HERE **/

			else if (thetype == Constants.RECEIPT_ADAPTER_PRELOADER_TYPE) // TYPE NEXT PAGE PRELOADER
			{
				rowView = inflater
						.inflate(
								R.layout.activity_listview_singlerow_preloader_next_page,
								null);
				final InProgressViewHolder undoneholder = new InProgressViewHolder();

				undoneholder.main = (LinearLayout) rowView
						.findViewById(R.id.progress_next_page_layout);

				undoneholder.progress = (ProgressBar) rowView
						.findViewById(R.id.progressbar_next_page);
				undoneholder.text = (TextView) rowView
						.findViewById(R.id.txtiteminprogress_next_page);

				undoneholder.text.setTypeface(productNameFont);


			}

			else if (thetype == Constants.RECEIPT_ADAPTER_ADD_TYPE) { // TYPE ADDS
				rowView = inflater.inflate(R.layout.adds_layout, null);
				final AddViewHolder addsHolder = new AddViewHolder();

				addsHolder.addDisplay = (AdDisplay) rowView
						.findViewById(R.id.adplhome);
			}

		}

		// The listener is set on every bind so it reads the current position; it saves the
		// selected id and opens a preview of the receipt file marked as still in progress.
		if (thetype == Constants.RECEIPT_ADAPTER_WAITING_TYPE) {

				rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Log.i("ADapter", " waiting type  pressed row " + position + " doc id " + getItem(position).getId() );
						Tools.saveSelectedkwitekId(getContext(),
								getItem(position).getId());
						Intent preview = new Intent(parentActivity,
								MuPDFActivity.class);
						preview.putExtra("FileName", getItem(position)
								.getFilePath());
						preview.putExtra("in_progress", true);
						preview.setAction(Intent.ACTION_VIEW);
						parentActivity.startActivity(preview);

					}

				});

			}



		else if (thetype == Constants.RECEIPT_ADAPTER_NORMAL_TYPE) {

			// The tag was set when this row was first inflated as a normal row.
			holder = (ViewHolder) rowView.getTag();

		holder.position = position;

		// Replaces the listener set at inflation so it captures the current position and this
		// row's holder (the field moves on to the next row bound).
		final ViewHolder rowHolder = holder;
		holder.remove.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					Log.i("Adapter", " delete button on click on position "+rowHolder.position+" position " + position);
					if (Tools.isDeviceOnline(getContext())) {
						((KwitkiListViewActivity) getContext()).getAgent().reportEvent("Receipt list", "Remove receipt button pressed", "Receipt removed.");
						rowHolder.datepricelayout.setVisibility(View.VISIBLE);
						rowHolder.remove.setVisibility(View.GONE);


						Tools.saveSelectedkwitekId(getContext(),
								getItem(position).getId());

						KwitkiDeleteReceiptAssyncTask task = new KwitkiDeleteReceiptAssyncTask(
								getContext(), onDeleteDocumentListener);
						task.executeOnThreadPool();
						removeReceiptByPosition(position);



				} else Tools.showAlertDialog(getContext(),
						getContext().getString(R.string.no_internet_connection_edit_not_allowed));


				}

			});

			 {

				holder.hView.setBackgroundResource(R.drawable.receipts_list_item_bg);

			}


			holder.hView.invalidate();

			final Receipt kw = getItem(position);

			final View v = rowView;
			// Swipes go to the detector, which gets this adapter; plain taps go to
			// performClickOnNormalRow.
			final DocumentListSwipeDetector swipeDetect = new DocumentListSwipeDetector(this);



			v.setOnTouchListener(swipeDetect);


			v.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					performClickOnNormalRow(position);
				}

			});


			// A recycled row may still show another row's delete button, so visibility is set from
			// this position's flag on every bind.
			if (removebuttonstate.get(position)) {
				quickShowRemoveButton(holder);
			} else {
				if (!removebuttonstate.get(position)) {
					quickHideRemoveButton(holder);
				}
			}

			// The category is read from the database on every bind.
			long kat = getItem(position).getCategoryid();
			Category cat = database.getCategoryById(kat);
			// Title rules: the header is used unless it is null or the literal text "null"; a
			// manually edited receipt then falls back to the name of its highest-priced product,
			// others to the no_data string.
			if (getItem(position).getIs_manually_edited() == Constants.DOCUMENT_MANUALLY_EDITED_YES) {
				if (getItem(position).getPos_header() != null
						&& !getItem(position).getPos_header().equals("null")) {
					holder.value.setText(getItem(position).getPos_header());

				} else {
					Product product = database
							.getSingleProductWithHighestPrice(getItem(position)
									.getId());
					if (product.getName() != null)
						holder.value.setText(product.getName());
					else
						holder.value.setText(getContext().getString(
								R.string.no_data));
				}

			} else {
				if (getItem(position).getPos_header() != null
						&& !getItem(position).getPos_header().equals("null")) {
					holder.value.setText(getItem(position).getPos_header());

				} else
					holder.value.setText(getContext()
							.getString(R.string.no_data));
			}

			if (cat != null) {
				holder.type.setText(cat.getName());
			} else
				holder.type.setText(getContext().getString(R.string.no_data));

			// The shop name is shown in upper case; null, "null" and empty all show no_data.
			if (kw.getShop_name() != null
					&& !kw.getShop_name().equals("null")
					&& !kw.getShop_name().equals("")) {

				holder.shop.setText(kw.getShop_name().toUpperCase(Locale.getDefault()));
			} else
				holder.shop.setText(getContext().getString(R.string.no_data));

			// Prices are always shown in the pl_PL currency format with exactly two decimals,
			// whatever the device locale.
			Locale pln = new Locale("pl", "PL");
			NumberFormat format = NumberFormat.getCurrencyInstance(pln);
			format.setCurrency(Currency.getInstance(pln));
			format.setMinimumFractionDigits(2);
			format.setMaximumFractionDigits(2);

			// A comma is turned into a dot so Double.valueOf can read it: a price text "12,5"
			// becomes "12.5" and is shown as 12,50 with the currency symbol.
			String price = String.valueOf(getItem(position).getPrice()).replace(
					",", ".");

			holder.price.setText(format.format(Double.valueOf(price)));

			// The receipt date is preferred and the upload date is used when it is null or "null";
			// a date whose yyyy-MM-dd form equals today's or yesterday's shows the today or
			// yesterday string instead of the date.
			if (!"null".equals(getItem(position).getData())
					&& getItem(position).getData() != null) {

				Date dat = Calendar.getInstance(Locale.getDefault()).getTime();
				Calendar calen = Calendar.getInstance(Locale.getDefault());
				calen.add(Calendar.DAY_OF_YEAR, -1);
				Date yesterday = calen.getTime();
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				Date date2;
				try {
					date2 = formater.parse(getItem(position).getData());

					if ((formater.format(dat)).equals(formater.format(date2))) {
						holder.date.setText(getContext().getString(
								R.string.add_date_today));
					} else if (formater.format(yesterday).equals(
							formater.format(date2))) {
						holder.date.setText(getContext().getString(
								R.string.add_date_yesterday));
					} else
						holder.date.setText(getItem(position).getData());

				} catch (ParseException e) {

					// On a parse error the stack trace is only printed and the date text is not
					// set for this bind.
					e.printStackTrace();

				}
			} else {
				if (!"null".equals(getItem(position).getUpload_date())
						&& getItem(position).getUpload_date() != null) {

					Date dat = Calendar.getInstance(Locale.getDefault())
							.getTime();
					Calendar calen = Calendar.getInstance(Locale.getDefault());
					calen.add(Calendar.DAY_OF_YEAR, -1);
					Date yesterday = calen.getTime();
					SimpleDateFormat formater = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());

					Date date2;
					try {
						date2 = formater
								.parse(getItem(position).getUpload_date());

						if ((formater.format(dat)).equals(formater
								.format(date2))) {
							holder.date.setText(getContext().getString(
									R.string.add_date_today));
						} else if (formater.format(yesterday).equals(
								formater.format(date2))) {
							holder.date.setText(getContext().getString(
									R.string.add_date_yesterday));
						} else {

							// Parsing stops after the yyyy-MM-dd part and the rest of the text is
							// ignored, so an upload date with a time after it is shown as only its
							// date.
							Date formatDate = formater.parse(getItem(position)
									.getUpload_date());
							holder.date.setText(formater.format(formatDate));
						}
					} catch (ParseException e) {

						e.printStackTrace();

					}
				} else
					holder.date.setText(getContext().getString(
							R.string.no_data));
			}

		}
		// Only null before any normal row has been bound; a bare holder with this position is
		// stored instead.
		if (holder == null) {
			holder = new ViewHolder();
			holder.position = position;
		}
		// Holders are stored by position. Positions not bound yet are filled with null, so a
		// first row past the end of the list (a list shown at a scroll position) has its place.
		while (holderlist.size() < position) {
			holderlist.add(null);
		}
		// An existing slot is overwritten; otherwise the holder is appended, which lands at index
		// position because the loop above filled every earlier index.
		if (holderlist.size() > position) {
			holderlist.set(position, holder);
		}
		else holderlist.add(position, holder);
		if (holderlist.size() > 0) {
			holderlist.get(holderlist.size() - 1);
		}
		return rowView;
	}

	/**
	 * Shows the date and price block in place of the delete button.
	 */
	public void quickHideRemoveButton(final ViewHolder holder) {
		holder.datepricelayout.setVisibility(View.VISIBLE);
		holder.remove.setVisibility(View.GONE);
	}

	/**
	 * Shows the delete button in place of the date and price block.
	 */
	public void quickShowRemoveButton(final ViewHolder holder) {
		holder.datepricelayout.setVisibility(View.GONE);
		holder.remove.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves the selected id first; a done receipt opens the details screen, an undone but manually
	 * edited one opens a file preview marked in progress, and any other opens the details screen.
	 * All three use the same request code, so the activity gets one result path.
	 */
	private void performClickOnNormalRow(int pos) {

		Tools.saveSelectedkwitekId(getContext(), getItem(pos).getId());

		if (getItem(pos).getIs_done() == 1) {
			Intent intent = new Intent(getContext().getApplicationContext(),
					KwitkiProductDetails.class);
			intent.putExtra("documentId", filterlist.get(pos).getId());

			parentActivity.startActivityForResult(intent, Constants.RECEIPT_DETAILS_REQUEST_CODE);
		} else {
			if (getItem(pos).getIs_manually_edited() == Constants.DOCUMENT_MANUALLY_EDITED_YES) {
				Intent preview = new Intent(parentActivity,
						MuPDFActivity.class);
				preview.putExtra("FileName", getItem(pos).getFilePath());
				preview.putExtra("in_progress", true);
				preview.setAction(Intent.ACTION_VIEW);
				parentActivity.startActivityForResult(preview, Constants.RECEIPT_DETAILS_REQUEST_CODE);
			} else {

				Intent intent = new Intent(getContext().getApplicationContext(),
						KwitkiProductDetails.class);
				intent.putExtra("documentId", getItem(pos).getId());

				parentActivity.startActivityForResult(intent, Constants.RECEIPT_DETAILS_REQUEST_CODE);
			}
		}

	}

	/**
	 * Always two decimals and at least one integer digit, e.g. 3.456 gives 3.46 and 5 gives 5.00;
	 * the separator follows the default locale.
	 */
	public String FormatFigureTwoPlaces(double zl) {
		DecimalFormat twoDForm = new DecimalFormat("##0.00");

		return twoDForm.format(zl);
	}

	public void removeReceiptFromList(final ViewHolder currentHolder) {
		// Relies on the holder's position, which the last bind of that row wrote.
		Receipt receipt = getItem(currentHolder.position);
		list.remove(receipt);
		// position is an int, so this removes the flag at that index, not a matching Boolean
		// value.
		removebuttonstate.remove(currentHolder.position);
		database.deleteReceipt(receipt.getId());
		// Rebuilds the displayed rows from the full list, so a filter in effect is dropped and all
		// flags reset.
		notifyDataSetChanged();
	}

	public void removeReceiptByPosition(int position)
	{
		Receipt receipt = getItem(position);
		list.remove(receipt);
		// The flags list is rebuilt by notifyDataSetChanged right after, so this removal only
		// matters until then.
		removebuttonstate.remove(position);
		database.deleteReceipt(receipt.getId());
		notifyDataSetChanged();
	}

	/**
	 * Allows at most one visible delete button: every flag is cleared before the one at pos is
	 * set. The view is not refreshed here, and a pos outside the displayed rows throws
	 * IndexOutOfBoundsException.
	 */
	public void setDeleteButtonVisibleAtPosition(int pos, boolean visible)
	{
		for (int i=0; i<removebuttonstate.size(); i++)
		{
			removebuttonstate.set(i, false);
		}
		removebuttonstate.set(pos, visible);
	}




}
