/*
 * A dialog with no title that the user cannot cancel. The user picks one end of a date range
 * there, and the dialog checks that end against the other end before reporting it. showDialog
 * parses both "yyyy-MM-dd" strings and keeps the other end in calendatToCompare. It then loads the
 * picker with the current value and shows the dialog. The OK handler rebuilds the picked day and
 * checks its order using the dateSince flag that showDialog stored. It calls the OK listener only
 * when the order holds; otherwise it logs and leaves the dialog open.
 */
package com.bellebex.kwitki.myexpenses;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.bellebex.kwitki.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ExpensesDatePicker extends Dialog {

	private okButtonClickListener okListener;
	private cancelButtonClickListener cancelListener;
	DatePicker datePicker;
	/**
	 * True means the picked date is the start of the range, false means the end; it stays true
	 * until showDialog sets it.
	 */
	private boolean dateSince = true;
	/**
	 * Other end of the range, set by showDialog and read by the OK handler.
	 */
	private Calendar calendatToCompare;

	public interface okButtonClickListener {
		void setOnOkButtonClickListener(View view, String date, boolean since);
	}

	public void setOkButtonClickListener(okButtonClickListener listener) {
		okListener = listener;
	}

	public interface cancelButtonClickListener {
		void setOnCancelButtonClickListener(View view);
	}

	public void setCancelButtonClickListener(cancelButtonClickListener listener) {
		cancelListener = listener;
	}

	public ExpensesDatePicker(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_expenses_date_picker_layout);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initializeControls();
		// Back presses and taps outside do not close the dialog, so it closes only through
		// dismiss() or whatever the listeners do.
		setCancelable(false);
	}

	public void showDialog(boolean dateSince, String dateToCompare,
			String currentDate) {
		this.dateSince = dateSince;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date myDate = new Date();
		Date currentDateObj = new Date();
		try {
			// If the first parse throws, the second is skipped, so both Dates keep the current
			// moment, including its time of day.
			myDate = sdf.parse(dateToCompare);
			currentDateObj = sdf.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(myDate);
		calendatToCompare = calendar;

		Calendar currentCalendaer = Calendar.getInstance(Locale.getDefault());
		currentCalendaer.setTime(currentDateObj);

		// Calendar.MONTH and DatePicker months are both zero-based, so they pass straight through.
		datePicker.updateDate(currentCalendaer.get(Calendar.YEAR),
				currentCalendaer.get(Calendar.MONTH),
				currentCalendaer.get(Calendar.DAY_OF_MONTH));
		super.show();

	}

	private void initializeControls() {
		Button ok = (Button) findViewById(R.id.my_expenses_dialog_ok_button);
		Button cancel = (Button) findViewById(R.id.my_expenses_dialog_cancel_button);
		datePicker = (DatePicker) findViewById(R.id.my_expenses_dialog_date_picker);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cleared to midnight, as calendatToCompare is from the parse, so the same day as
				// the other end counts as neither before nor after it.
				Calendar chosenCalendar = Calendar.getInstance(Locale
						.getDefault());
				chosenCalendar.clear();
				chosenCalendar.set(Calendar.YEAR, datePicker.getYear());
				chosenCalendar.set(Calendar.MONTH, datePicker.getMonth());
				chosenCalendar.set(Calendar.DAY_OF_MONTH,
						datePicker.getDayOfMonth());
				String newTime = DateFormat.format("yyyy-MM-dd",
						chosenCalendar).toString();
				// Since mode needs the chosen date not after the other end; for mode needs it
				// not before.
				boolean areDatesInOrder = true;

				// compare chosen date with the date passed to showDialog
				if (dateSince) {
					// after() is strict, so an equal day is accepted: with the other end on the
					// 10th, the 10th passes and the 11th is rejected.
					if (chosenCalendar.after(calendatToCompare)) {
						areDatesInOrder = false;
						Log.i("time picker", " dates  order  calendar is after calendarToCompare");
					} else {
						areDatesInOrder = true;
						Log.i("time picker", " dates  order calendar is before calendatToCompare");
					}
				} else {
					// before() is strict too, so in end mode the same day as the start passes and
					// only an earlier day is rejected.
					if (!chosenCalendar.before(calendatToCompare)) {
						areDatesInOrder = true;
						Log.i("time picker", " dates  order, calendar is after caolendartoCompare");
					} else {
						areDatesInOrder = false;
						Log.i("time picker", " dates  order,calendar is before calendarToCompare");
					}
				}
				if (areDatesInOrder) {
					if (okListener != null) {
						okListener.setOnOkButtonClickListener(arg0, newTime,
								dateSince);
					}
				} else {
					Log.i("time picker", " dates are in wrong order");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When a cancel listener is set, the dialog is not dismissed here, so that
				// listener has to close it.
				if (cancelListener != null) {
					cancelListener.setOnCancelButtonClickListener(v);
				} else {
					dismiss();
				}
			}
		});

	}
}
