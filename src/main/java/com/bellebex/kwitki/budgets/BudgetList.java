/*
 * Holds one monthly budget: its database id, user, "yyyy-MM" date, display month and year, plan
 * positions and a previous-month realisations value. Two constructors only fill fields. The two
 * that take a month index build the date string and copy their fields from the record returned by
 * MySQLiteHelper.insertOrUpdateBudgetList. setMonth, setYear and setPreviousDate derive their
 * values from a "yyyy-MM" string through getCalendarWithDateFromDB.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetList {
	
	private long id;
	private String month;
	private String year;
	private long userId;
	private String date;
	private List<BLPosition> plan;
	private long realisationsFromPreviousMonth;
	private String previousDate;
	/**
	 * Localized month names from resources, indexed by Calendar's 0-based month in setMonth.
	 */
	private String[] monthArray;

	/**
	 * Only monthArray is set here; the other fields keep their defaults until setters run.
	 */
	public BudgetList(Context context) {
		monthArray = context.getResources().getStringArray(R.array.months_array);
	}

	public BudgetList(Context context, String date,
			long realisationFromPreviousMonth, List<BLPosition> plan) {
		this.date = date;
		userId = User.getCurrentUserId(context);
		monthArray = context.getResources().getStringArray(R.array.months_array);
		this.plan = plan;
		this.realisationsFromPreviousMonth = realisationFromPreviousMonth;
	}

	/**
	 * month is Calendar's 0-based index, so 0 builds "yyyy-01" for the given year; year must parse
	 * as an integer or parseInt throws NumberFormatException.
	 */
	public BudgetList(Context context, int month, String year, long userId) {
		monthArray = context.getResources().getStringArray(R.array.months_array);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// The day is pinned to 1 so the resolved date stays inside the requested month whatever
		// today's day of month is.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		String dateFormat = "yyyy-MM";
		String date = DateFormat.format(dateFormat, calendar).toString();

		MySQLiteHelper database = MySQLiteHelper.getInstance(context
				.getApplicationContext());

		// Passes 0 as the previous-month realisations value; the returned record supplies the id
		// and the other fields copied below.
		BudgetList newBudget = database.insertOrUpdateBudgetList(context, date,
				userId, 0L);
		id = newBudget.id;
		this.month = newBudget.month;
		this.year = newBudget.year;
		this.userId = newBudget.userId;
		this.date = newBudget.date;
		this.plan = newBudget.plan;
		this.realisationsFromPreviousMonth = newBudget.realisationsFromPreviousMonth;
	}

	/**
	 * Same steps as the constructor above, but forwards the previous-month realisations value to
	 * the helper and also copies previousDate.
	 */
	public BudgetList(Context context, int month, String year, long userId,
			int getrealisationFromPreviousMonth) {
		Log.i("Budget", " create new budget  for user ID " + userId);
		monthArray = context.getResources().getStringArray(R.array.months_array);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		String dateFormat = "yyyy-MM";
		String date = DateFormat.format(dateFormat, calendar).toString();

		MySQLiteHelper database = MySQLiteHelper.getInstance(context
				.getApplicationContext());

		BudgetList newBudget = database.insertOrUpdateBudgetList(context, date,
				userId, getrealisationFromPreviousMonth);
		id = newBudget.id;
		this.month = newBudget.month;
		this.year = newBudget.year;
		this.userId = newBudget.userId;
		this.date = newBudget.date;
		this.plan = newBudget.plan;
		setRealisationsFromPreviousMonth(newBudget.getRealisationsFromPreviousMonth());
		this.previousDate = newBudget.previousDate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getMonth() {
		return month;
	}

	/**
	 * Stores the month name, not the date: a "yyyy-MM" string with month 03 selects monthArray[2].
	 */
	public void setMonth(String date) {
		Calendar bLCalendar = getCalendarWithDateFromDB(date);
		month = monthArray[bLCalendar.get(Calendar.MONTH)];
	}

	public String getYear() {
		return year;
	}

	/**
	 * Stores only the year number, as a string.
	 */
	public void setYear(String date) {
		Calendar bLCalendar = getCalendarWithDateFromDB(date);
		this.year = String.valueOf(bLCalendar.get(Calendar.YEAR));
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Parses "yyyy-MM" into a Calendar on the first of that month; if parsing fails, the trace is
	 * printed and the Calendar holds the current time instead.
	 */
	public static Calendar getCalendarWithDateFromDB(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
		Date convertedDat = new Date();
		try {
			convertedDat = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar blCalendar = Calendar.getInstance(Locale.getDefault());
		blCalendar.setTime(convertedDat);
		return blCalendar;
	}

	public List<BLPosition> getPlan() {
		return plan;
	}

	public void setPlan(List<BLPosition> plan) {
		this.plan = plan;
	}

	public long getRealisationsFromPreviousMonth() {
		return realisationsFromPreviousMonth;
	}

	public void setRealisationsFromPreviousMonth(
			long realisationsFromPreviousMonth) {
		this.realisationsFromPreviousMonth = realisationsFromPreviousMonth;
	}

	public String getPreviousDate() {
		return previousDate;
	}

	/**
	 * With getPreviousRealisations equal to 1, stores the month before date in "yyyy-MM" form; any
	 * other value stores date unchanged. For example month index 4 becomes 3, while January (index
	 * 0) becomes index 11 of the prior year.
	 */
	public void setPreviousDate(String date, long getPreviousRealisations) {
		String previousDate;
		if (getPreviousRealisations == 1) {
			Calendar calendar = getCalendarWithDateFromDB(date);
			int currentMonth = calendar.get(Calendar.MONTH);
			if (currentMonth == 0) {
				// January: previous month is December of the year before
				currentMonth = 12;
				calendar.add(Calendar.YEAR, -1);
			}
			calendar.set(Calendar.MONTH, currentMonth - 1);
			String dateFormat = "yyyy-MM";
			previousDate = DateFormat.format(dateFormat, calendar).toString();
		} else {
			previousDate = date;
		}
		this.previousDate = previousDate;
	}
}
