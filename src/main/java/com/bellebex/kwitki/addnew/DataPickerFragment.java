/*
 * Dialog for choosing a receipt date in two modes, picked by the "warranty" argument: buy date
 * when false, warranty end date when true. onCreateDialog parses the "date" argument as yyyy-MM-dd
 * to preset the picker, falling back to today. The inner dialog records on each change whether a
 * buy date lies after the end of today. On OK, a buy date that is too late is rejected with an
 * alert that reopens a new picker on the original date; otherwise the date goes to onDateSet.
 * onDateSet updates the host's views and the selected receipt and starts background saves that
 * report back to the host, which must implement both listener interfaces.
 */
package com.bellebex.kwitki.addnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiUpdateDocumentSellDateAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DocumentUpdateSellDateListener;
import com.bellebex.kwitki.listeners.DocumentUpdateWarrantyDateListener;
import com.bellebex.kwitki.tools.KwitkiUpdateDocumentWarrantyDateAssyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DataPickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {
	String date;
	/**
	 * Upper bound for buy dates, set by the first MyDatePickerDialog constructor and compared in
	 * onDateChanged.
	 */
	Calendar calendar;
	/**
	 * Original "date" argument, kept so a rejected pick can reopen the picker on it.
	 */
	String stringDate;
	/**
	 * Written by onDateChanged and read on OK; onCreateDialog resets it to true so each dialog
	 * starts out accepting.
	 */
	boolean correctDate = true;
	int maxyear = Calendar.getInstance().get(Calendar.YEAR);
	int maxmonth = Calendar.getInstance().get(Calendar.MONTH);
	int maxday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	/**
	 * Mode flag: false edits the buy date, true edits the warranty date.
	 */
	boolean warranty = false;

	private DocumentUpdateSellDateListener onUpdateSellDateListener;
	private DocumentUpdateWarrantyDateListener onDocumentUpdateWarrantyDateListener;

	static DataPickerFragment newInstance(String date, boolean warranty) {
		DataPickerFragment picker = new DataPickerFragment();
		Bundle bundle = new Bundle();
		bundle.putString("date", date);
		bundle.putBoolean("warranty", warranty);
		picker.setArguments(bundle);
		return picker;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date = (format.format(c.getTime())).toString();
		MySQLiteHelper database = MySQLiteHelper.getInstance(getActivity().getApplicationContext());
		// The receipt edited is the one whose id Tools reports as currently selected.
		Receipt current = database.getSingleReceipt(Tools.getSelectedKwitekId(getActivity().getApplicationContext()));
		if (warranty == false) {
			((TextView) (getActivity().findViewById(R.id.textview_prod_details_selected_date))).setText((format.format(c.getTime())).toString());
			// warranty ends two years after the buy date
			Calendar mycalendar = Calendar.getInstance();
			SimpleDateFormat mysdf;
			try {
				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// Round-tripping through the formatted string sets the time to midnight before two
				// years are added.
				Date dateform = formater.parse(format.format(c.getTime()).toString());
				mycalendar.setTime(dateform);
				mycalendar.set(Calendar.YEAR, (mycalendar.get(Calendar.YEAR) + 2));

			} catch (ParseException e) {
				// If parsing failed, mycalendar would keep the current moment without the added
				// years, so today's date would be shown as the warranty date.
				e.printStackTrace();
			}
			Date mydate = mycalendar.getTime();
			mysdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			((TextView) (getActivity().findViewById(R.id.prod_details_warrantydate))).setText(mysdf.format(mydate).toString());
			// The in-memory receipt is updated before both tasks start, and both tasks get the
			// same object.
			current.setWarrantydate(mysdf.format(mydate).toString());
			current.setData(date);
			Log.i("Details", "buy date changed to: " + date);
			new KwitkiUpdateDocumentSellDateAssyncTask(getActivity(), database, current, date, onUpdateSellDateListener)
			.executeOnThreadPool();
			// Keeps the receipt's existing warranty flag and passes the newly derived warranty
			// date.
			new KwitkiUpdateDocumentWarrantyDateAssyncTask(getActivity(), database, current, onDocumentUpdateWarrantyDateListener)
			.executeOnThreadPool(current.getWarranty(), mysdf.format(mydate).toString());
		} else if (warranty) {
			((TextView) (getActivity().findViewById(R.id.prod_details_warrantydate))).setText((format.format(c.getTime())).toString());
			// Choosing a warranty date always marks the receipt as having a warranty.
			current.setWarranty("true");
			current.setWarrantydate((format.format(c.getTime())).toString());
			new KwitkiUpdateDocumentWarrantyDateAssyncTask(getActivity(), database, current, onDocumentUpdateWarrantyDateListener)
			.executeOnThreadPool("true", (format.format(c.getTime())).toString());
		}
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String date = getArguments().getString("date");
		stringDate = date;
		MyDatePickerDialog datepickerdialog;
		Log.i("datepicker", stringDate);
		// warranty keeps its previous value when the argument lacks the key.
		if (getArguments().containsKey("warranty")) {
			warranty = getArguments().getBoolean("warranty");
		}
		correctDate = true;
		// Splits "yyyy-MM-dd" into year, month and day; the month is reduced by 1 below because
		// the picker counts months from zero, so "03" becomes 2.
		String[] datetable = date.split("-");
		if (!date.equals(null) && !date.isEmpty()) {
			if (warranty == false) {
				
				// An empty piece, such as from "--", falls back to today.
				if(!datetable[0].isEmpty() && !datetable[1].isEmpty() && !datetable[2].isEmpty()) {
					datepickerdialog = new MyDatePickerDialog(getActivity(), this, Integer.valueOf(datetable[0]), (Integer.valueOf(datetable[1]) - 1), Integer.valueOf(datetable[2]));
				} else {
					datepickerdialog = new MyDatePickerDialog(getActivity(), this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				}
			} else {
				// Both modes build the same dialog; they differ only later, in onDateChanged and
				// onClick.
				if(!datetable[0].isEmpty() && !datetable[1].isEmpty() && !datetable[2].isEmpty()) {
					datepickerdialog = new MyDatePickerDialog(getActivity(), this, Integer.valueOf(datetable[0]), (Integer.valueOf(datetable[1]) - 1), Integer.valueOf(datetable[2]));
				} else {
					datepickerdialog = new MyDatePickerDialog(getActivity(), this, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				}
			}
		} else {
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			datepickerdialog = new MyDatePickerDialog(getActivity(), this, year, month, day);
		}
		return datepickerdialog;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement both interfaces, or these casts throw
		// ClassCastException.
		onUpdateSellDateListener = (DocumentUpdateSellDateListener) activity;
		onDocumentUpdateWarrantyDateListener = (DocumentUpdateWarrantyDateListener)activity;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Cleared on detach so the fragment holds no reference to the old activity.
		onUpdateSellDateListener = null;
		onDocumentUpdateWarrantyDateListener = null;
		super.onDetach();
	}

	public class MyDatePickerDialog extends DatePickerDialog {
		private final String format = "yyyy-MM-dd";

		public MyDatePickerDialog(android.content.Context context, android.app.DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);		
			// upper limit for the buy date: end of today
			calendar = Calendar.getInstance(Locale.getDefault());
			calendar.set(Calendar.HOUR_OF_DAY, 23);
		}

		/**
		 * This constructor does not touch the fragment's calendar bound.
		 */
		public MyDatePickerDialog(Context context,OnDateSetListener callback, Calendar calendar) {
			super(context, callback, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			Calendar newDate = Calendar.getInstance();
			// Seconds and smaller units keep their current value, which does not change the day
			// comparison here.
			newDate.set(year, month, day, 0, 0, 0);
			if (warranty == false) {
				// The upper bound applies only in buy-date mode; warranty dates may lie in the
				// future.
				if (newDate.after(calendar)) {
					correctDate = false;
				} else {
					correctDate = true;
				}
				setTitle(DateFormat.format(format, newDate));
				setTitle(DateFormat.format(format, newDate));
			} else {
				setTitle(DateFormat.format(format, newDate));
			}
		}

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			// Fetched before the alert so its listener can show a new picker after this dialog is
			// gone.
			final FragmentManager fm = getActivity().getSupportFragmentManager();
			// Buttons other than OK skip super.onClick, so onDateSet is not called for them.
			if(which == BUTTON_POSITIVE){
				if (warranty == false) {
					if (correctDate == false) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getResources().getString(R.string.kwitki_tag_dialog_title));
						builder.setMessage(getResources().getString(R.string.date_to_high));
						builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Reopens on the original stringDate, not on the rejected pick,
								// and uses that date as the fragment tag.
								DataPickerFragment picker = DataPickerFragment.newInstance(stringDate, warranty);
								picker.show(fm, stringDate);
							}
						});
						AlertDialog a = builder.create();
						a.show();
					} else if (correctDate) {
						// DatePickerDialog's handling of the positive button passes the selected
						// date to onDateSet.
						super.onClick(dialog, which);
					}
				} else if (warranty) {
					super.onClick(dialog, which);
				}
			}
		}
	}

}
