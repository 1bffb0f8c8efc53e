/*
 * Fragment that shows one month's budget plan: a month spinner, the planned positions for that
 * month, and actions to add, edit and delete plans. onAttach stores the host activity.
 * onCreateView builds the views, listeners and adapters, and on first use downloads the user's
 * budgets behind a blocking progress dialog. Selecting or swiping to a month loads its positions
 * from SQLite and, when online, fetches realisation prices in the background, then reloads. The
 * add dialog checks the chosen month and that no budget exists for it, then opens
 * BudgetAddNewPlanActivity. The fields noBudgets, previousMonthBudget, lastBudgetDate and
 * createdBudgetDate carry state between the dialog callbacks, the activity result and the async
 * listeners.
 */
package com.bellebex.kwitki.budgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.addnew.KwitkiListViewFragmentInterface;
import com.bellebex.kwitki.asyncTasks.KwitkiGetTagsAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiGetTagsRealisationPricesAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.listeners.AddBudgetListener;
import com.bellebex.kwitki.listeners.DeleteBudgetListener;
import com.bellebex.kwitki.listeners.GetTagsListener;
import com.bellebex.kwitki.listeners.GetTagsRealisationPricesListener;
import com.bellebex.kwitki.listeners.GetUserBudgetListener;
import com.bellebex.kwitki.listeners.OnSwipeTouchListener;
import com.bellebex.kwitki.tagi.KwitkiTagiNavigationBarBottom;
import com.bellebex.kwitki.tools.BudgetDialog;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.NoDefaultSpinner;
import com.bellebex.kwitki.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BudgetsActivity extends Fragment implements KwitkiListViewFragmentInterface{

	/**
	 * Set in onAttach, which runs before onCreateView, so the view-building methods can use it as
	 * context and resource source.
	 */
	private Activity parentActivity;
	private NoDefaultSpinner monthSpinner;
	private Button addBudgetBottomButton, editBudgetButton;
	private ImageButton addNewPlanButton;
	private ListView plansListView;
	private BudgetsPositionsListAdapter budgetPositionsAdapter;
	private TextView textViewUnderSPinner, monthLabel, listHeaderPlannedLabel, listHeaderRealisationLabel;
	private MySQLiteHelper db;
	private BudgetsSpinnerAdapter budgetsSpinnerAdapter;
	/**
	 * True when the month spinner had no entries at the moment the add dialog was requested; while
	 * true, the copy-plan option stays disabled and no previous-month id is sent to the plan
	 * screen.
	 */
	private boolean noBudgets = false;
	private BudgetDialog budgetDialog;
	/**
	 * Written as a side effect of checkIfExistPlanForPreviousMonth whenever a stored budget is
	 * found. It is read right after that call when the new-plan screen is started.
	 */
	private BudgetList previousMonthBudget;
	private KwitkiTagiNavigationBarBottom bottomBar;
	/**
	 * lastBudgetDate holds the date returned by the plan screen and is used after the tag fetch to
	 * select that budget. createdBudgetDate is the first-of-month date chosen in the add dialog,
	 * in yyyy-MM-dd form.
	 */
	private String lastBudgetDate = null, createdBudgetDate = null;
	/**
	 * Non-cancelable progress dialog shared by the first budget download and by deletion. Its
	 * message is switched to the delete text before a deletion, and the finishing listeners
	 * dismiss it.
	 */
	private ProgressDialog firstLoadDataPreloader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_budgets, container, false);
		initViews(view);
		// Listeners are attached after initViews because the budget dialog they register on is
		// created there. insertData then fills the spinner and list found by initViews.
		setListeners();
		db = MySQLiteHelper.getInstance(parentActivity.getApplicationContext());
		insertData();

		// On first use, the stored budgets are fetched in the background behind the preloader.
		// onGetUserBudgetListener rebuilds the adapters when the fetch ends and sets the
		// downloaded flag.
		if(!User.isBudgetListWasDownloaded(parentActivity))
		{
			firstLoadDataPreloader.show();
			new GetUserBudgetListAssyncTask(parentActivity, onGetUserBudgetListener).executeOnThreadPool();
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.parentActivity = activity;
	}

	@Override
	public void onResume()
	{
		// Rebuilds the month list on each resume so budgets changed on the plan screen appear,
		// then selects the current month. When the tag fetch started next finishes, its listener
		// reselects the budget named in lastBudgetDate.
		updatePlanSpinnerData();
		monthSpinner.setSelection(getDateIndexInBudgetsList(new Date(), budgetsSpinnerAdapter.getData()));
		new KwitkiGetTagsAssyncTask(parentActivity, db, onGetTagsListener).executeOnThreadPool();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("Budgets", " activity onResult  operation " + requestCode + " result code " + resultCode);
		// Only the plan-screen request with its success code is handled. The returned date is only
		// stored here; onGetTagsListener applies it after the next rebuild.
		if(requestCode == Constants.BUDGET_LIST_REQUEST_CODE && resultCode == Constants.BUDGET_LIST_RESULT_CODE)
		{
			lastBudgetDate = (String) data.getExtras().get("resultOperation");
			Log.i("Budgets", " activity result operation " + lastBudgetDate);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews(View view)
	{
		addNewPlanButton = (ImageButton) view.findViewById(R.id.budget_add_button);
		monthSpinner = (NoDefaultSpinner) view.findViewById(R.id.budget_spinner);
		plansListView = (ListView) view.findViewById(R.id.budgets_plans_list);
		plansListView.setOnTouchListener(onSwipeTouchListener);
		bottomBar = (KwitkiTagiNavigationBarBottom) view.findViewById(R.id.budgets_bottom_bar);
		editBudgetButton = (Button) bottomBar.findViewById(R.id.budgets_edit_button);
		addBudgetBottomButton = (Button) bottomBar.findViewById(R.id.budgets_add_new_button);
		textViewUnderSPinner = (TextView) view.findViewById(R.id.under_spinner);
		monthLabel = (TextView) view.findViewById(R.id.budget_month_label);
		listHeaderPlannedLabel = (TextView) view.findViewById(R.id.budget_list_header_planned_label);
		listHeaderRealisationLabel = (TextView) view.findViewById(R.id.budget_list_header_realisation_label);

		// The same bold font from the assets is applied to the month label, both list headers and
		// both bottom-bar buttons.
		Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "MuseoSans-700.otf");
		monthLabel.setTypeface(font);
		listHeaderPlannedLabel.setTypeface(font);
		listHeaderRealisationLabel.setTypeface(font);
		editBudgetButton.setTypeface(font);
		addBudgetBottomButton.setTypeface(font);

		budgetDialog = new BudgetDialog(parentActivity);
		firstLoadDataPreloader = new ProgressDialog(parentActivity);
		firstLoadDataPreloader.setMessage(parentActivity.getString(R.string.listview_item_progress_next_page));
		firstLoadDataPreloader.setCancelable(false);
	}

	private void setListeners()
	{
		// Both add buttons share one click listener, which tells them apart by view id.
		addNewPlanButton.setOnClickListener(onButtonClickListener);
		editBudgetButton.setOnClickListener(onEditBudgetButtonListener);
		addBudgetBottomButton.setOnClickListener(onButtonClickListener);
		monthSpinner.setOnItemSelectedListener(onSpinnerItemSelectedListener);
		monthSpinner.setOnSpinnerOpened(onSPinnerListener);
		plansListView.setOnItemClickListener(onListItemClickListener);
		budgetDialog.setBudgetDialogListener(budgetDialogInterface);
	}

	private void insertData()
	{
		// Each call creates fresh adapters from the database; onGetUserBudgetListener calls this
		// again after the download to replace them.
		budgetsSpinnerAdapter = new BudgetsSpinnerAdapter(parentActivity);
		budgetsSpinnerAdapter.setData(createBudgetsList());
		monthSpinner.setAdapter(budgetsSpinnerAdapter);
		// Starts on the current month's entry. getDateIndexInBudgetsList gives -1 when no entry
		// matches.
		monthSpinner.setSelection(getDateIndexInBudgetsList(new Date(), budgetsSpinnerAdapter.getData()));
		hideEmptySpinnerTextIfNeeded();
		Log.i("BL", "bas " + monthSpinner + " mon. selected " + monthSpinner.getSelectedItem());
		budgetPositionsAdapter = new BudgetsPositionsListAdapter(parentActivity);
		// Positions are read from entry 0 here. updatePositionsList loads nothing while the
		// spinner has no selection or no entries.
		updatePositionsList(0);
		plansListView.setAdapter(budgetPositionsAdapter);
	}

	/**
	 * Swiping left moves to the next month and swiping right to the previous one, one month per
	 * swipe.
	 */
	private OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(parentActivity)
	{
		@Override
		public void onSwipeLeft()
		{
			swipeMonthByStep(1);
			super.onSwipeLeft();
		}

		@Override
		public void onSwipeRight()
		{
			swipeMonthByStep(-1);
			super.onSwipeRight();
		}
	};

	/**
	 * Returns a calendar on the first day of the month the spinner shows. When an entry is
	 * selected, it uses that entry's month name and year. Otherwise it uses the prompt text, which
	 * has the form month name, space, year, as written by swipeMonthByStep and
	 * updatePositionsList. Month names become 0-based indexes through months_array.
	 */
	private Calendar getCalendarFromMonthSpinner()
	{
		List<String> monthArray = Arrays.asList(parentActivity.getResources().getStringArray(R.array.months_array));
		int position = monthSpinner.getSelectedItemPosition();
		String month, year;
		int monthInt = -1, yearInt = -1;
		// Any failure while reading, such as a year that is not a plain integer or a prompt
		// without a space, falls back to today's month and year.
		try
		{
			if(position >= 0)
			{
				BudgetList budgetList = (BudgetList) monthSpinner.getItemAtPosition(position);
				year = budgetList.getYear();
				// indexOf gives -1 for a name missing from months_array. The default lenient
				// calendar then turns month -1 into December of the year before.
				monthInt = monthArray.indexOf(budgetList.getMonth());
				yearInt = Integer.parseInt(year);
			}
			else if(monthSpinner.getPrompt() != null)
			{
				month = monthSpinner.getPrompt().toString().split(" ")[0];
				year = monthSpinner.getPrompt().toString().split(" ")[1];
				monthInt = monthArray.indexOf(month);
				yearInt = Integer.parseInt(year);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			calendar.setTime(new Date());
			monthInt = calendar.get(Calendar.MONTH);
			yearInt = calendar.get(Calendar.YEAR);
		}

		// The day is fixed at 1 so the result never depends on today's day of month.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(Calendar.YEAR, yearInt);
		calendar.set(Calendar.MONTH, monthInt);
		calendar.set(Calendar.DATE, 1);
		return calendar;
	}

	/**
	 * Swipes list to left or right and checks if exists created budget next/previous month.
	 * If exists shows existing budget 
	 * @param step - amount of swiped months
	 */
	private void swipeMonthByStep(int step)
	{
		List<String> monthArray = Arrays.asList(parentActivity.getResources().getStringArray(R.array.months_array));
		Calendar calendar = getCalendarFromMonthSpinner();

		// shift calendar by step months
		if(step > 0)
		{
			// A forward shift wraps past December. For example, from month 11 with step 1, 12 is
			// not below 12, so the month becomes 0 and the year grows by one. The single wrap
			// covers steps up to 12.
			if(calendar.get(Calendar.MONTH) + step < 12)
			{
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + step);
			}
			else
			{
				calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) + step) - 12);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			}
		}
		else if(step < 0)
		{
			// A backward shift wraps before January. For example, from month 0 with step -1, -1 is
			// below 0, so the month becomes 11 and the year drops by one.
			if((calendar.get(Calendar.MONTH) + step) >= 0)
			{
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + step);
			}
			else
			{
				calendar.set(Calendar.MONTH, (calendar.get(Calendar.MONTH) + step) + 12);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
			}
		}

		// The lookup and the label both use the shifted month, so the label names the target month
		// even when the spinner has no entry for it.
		int dateIndex = getDateIndexInBudgetsList(calendar.getTime(), budgetsSpinnerAdapter.getData());
		String label = monthArray.get(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR);
		// When an entry exists, selecting it lets the item-selected listener load that month's
		// positions.
		if(dateIndex != -1)
		{
			monthSpinner.setSelection(dateIndex);
			monthSpinner.setPrompt(label);
		}
		else
		// clear spinner selection and display empty list
		{
			// The listener is detached while the adapter is reset and the selection set to -1, so
			// clearing the selection triggers no reload. The prompt set just before keeps the
			// target month, so getCalendarFromMonthSpinner can still read it.
			monthSpinner.setOnItemSelectedListener(null);
			monthSpinner.setPrompt(label);
			monthSpinner.setAdapter(budgetsSpinnerAdapter);
			monthSpinner.setSelection(-1);
			monthSpinner.setOnItemSelectedListener(onSpinnerItemSelectedListener);
			budgetPositionsAdapter.clearAdapter();

			// hide edit and show add button
			editBudgetButton.setVisibility(View.GONE);
			addBudgetBottomButton.setVisibility(View.VISIBLE);
			// The top-bar button is reachable only when the host is a KwitkiListViewActivity;
			// other hosts skip this step.
			if(parentActivity instanceof KwitkiListViewActivity)
			{
				Button navigationBarRightButton = (Button) ((KwitkiListViewActivity) parentActivity).topbar
						.findViewById(R.id.navigationBarRightButton);
				navigationBarRightButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Searches budget list by given date 
	 * @param date - given date
	 * @param budgetsList - list of budgets for user
	 * @return position of budget list in budgets list
	 */
	private int getDateIndexInBudgetsList(Date date, List<BudgetList> budgetsList)
	{
		Calendar budl= Calendar.getInstance(Locale.getDefault());
		budl.setTime(date);
		int j, returnIndex = -1;
		BudgetList budgetList;
		String dateFromList;
		String dateTime = "yyyy-MM";
		for ( j = 0; j < budgetsList.size(); j++)
		{
			budgetList = budgetsList.get(j);
			// Entries are matched on their first seven characters, the yyyy-MM part, so every
			// entry's date must be at least seven characters long. The first match wins, and -1 is
			// returned when none matches.
			dateFromList = budgetList.getDate().substring(0,7);

			if(dateFromList.equals(DateFormat.format(dateTime, budl).toString()))
			{
				returnIndex = j;
				break;
			}
		}
		Log.i("kwitki", "today return: " + returnIndex);
		return returnIndex;
	}

	/**
	 * Builds the spinner's list. It first generates 25 month entries, from the current month one
	 * year back to the same month one year ahead. It then merges the user's stored budgets into
	 * that list. The result has 25 entries plus one for each stored budget that matches no
	 * generated month.
	 */
	private List<BudgetList> createBudgetsList()
	{
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(new Date());
		calendar.set(Calendar.DATE, 1);
		// Starting on day 1 keeps each one-month step from spilling into the following month, as a
		// 31st would in a 30-day month.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
		String format = "yyyy-MM";
		List<BudgetList> budgetsList = new ArrayList<BudgetList>();
		for (int i = 0; i <= 24; i++)
		{
			BudgetList budgetList = new BudgetList(parentActivity);
			// A generated entry stores the same yyyy-MM text as its date, month and year. The
			// merge below compares those month and year values with the stored budgets'.
			budgetList.setDate(DateFormat.format(format, calendar).toString());
			budgetList.setMonth(DateFormat.format(format, calendar).toString());
			budgetList.setYear(DateFormat.format(format, calendar).toString());
			// The month advance wraps December to January of the next year by hand.
			if(calendar.get(Calendar.MONTH) + 1 < 12)
			{
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
			}
			else
			{
				calendar.set(Calendar.MONTH, 0);
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			}
			budgetsList.add(budgetList);
		}
		MySQLiteHelper db = MySQLiteHelper.getInstance(parentActivity.getApplicationContext());

		List<BudgetList> budgetsListFromDatabase = db.getAllBudgetListForUser(parentActivity,
				User.getCurrentUserId(parentActivity.getApplicationContext()));
		// Stored budgets are taken from the front of the list the database returned until that
		// list is empty. On each pass the budget either replaces the matching generated entry or,
		// on reaching the last entry without a match, is inserted. Either way exactly one budget
		// is removed per pass.
		while(budgetsListFromDatabase.size() > 0)
		{
			BudgetList budgetListFromDatabase = budgetsListFromDatabase.get(0);
			for (int j = 0; j < budgetsList.size(); j++)
			{
				BudgetList budgetList = budgetsList.get(j);
				if(budgetList.getMonth().equals(budgetListFromDatabase.getMonth())
						&& budgetList.getYear().equals(budgetListFromDatabase.getYear()))
				{
					// replace the generated entry with the budget from db
					budgetsList.set(j, budgetListFromDatabase);
					budgetsListFromDatabase.remove(0);
					break;
				}
				else if(j == budgetsList.size() - 1)
				{
					// An unmatched budget goes to the front when its year is below the last
					// entry's year, and to the end otherwise. Both year values are parsed as
					// integers.
					if(Integer.parseInt(budgetListFromDatabase.getYear()) < (Integer.parseInt(budgetList.getYear())))
					{
						budgetsList.add(0, budgetListFromDatabase);
					}
					else
					{
						budgetsList.add(budgetListFromDatabase);
					}
					budgetsListFromDatabase.remove(0);
					break;
				}
			}
		}
		return budgetsList;
	}

	/**
	 * Selects budget plan from database and sets positions to list
	 * @param forPosition - position of selected plan in spinner
	 */
	private void updatePositionsList(int forPosition)
	{
		// Nothing is done once the fragment is no longer added to an activity, so a listener
		// firing after detachment leaves the views alone.
		WeakReference<Fragment> thisWR = new WeakReference<Fragment>(this);
		if(thisWR.get() != null && thisWR.get().isAdded())
		{
			List<String> monthArray = Arrays.asList(parentActivity.getResources().getStringArray(R.array.months_array));
			Calendar calendar = getCalendarFromMonthSpinner();
			// The prompt is refreshed from the spinner's month on every call, so swipeMonthByStep
			// and getCalendarFromMonthSpinner find a month name and year in it.
			monthSpinner.setPrompt(monthArray.get(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.YEAR));

			MySQLiteHelper db = MySQLiteHelper.getInstance(parentActivity.getApplicationContext());
			List<BLPosition> userPositions;
			// Positions load only while the spinner has a selection and entries. After a swipe to
			// a month without an entry the selection is -1, so the cleared list stays empty.
			if(monthSpinner.getSelectedItemId() != -1 && budgetsSpinnerAdapter.getCount() > 0)
			{
				// The entry is looked up at forPosition, which callers pass as the selected or
				// just-selected position. The cast to ArrayList below requires the database helper
				// to return that type.
				userPositions = db.getBLPositionsForBudgetList(
						((BudgetList) (monthSpinner.getItemAtPosition(forPosition))).getDate(),
						User.getCurrentUserId(parentActivity.getApplicationContext()));
				ArrayList<BLPosition> list = (ArrayList<BLPosition>) userPositions;

				// A month with at least one position counts as having a budget: edit and the
				// top-bar right button appear and add is hidden. An empty month shows only add.
				if(list.size() > 0)
				{
					editBudgetButton.setVisibility(View.VISIBLE);
					addBudgetBottomButton.setVisibility(View.GONE);
					if(parentActivity instanceof KwitkiListViewActivity)
					{
						Button navigationBarRightButton = (Button) ((KwitkiListViewActivity) parentActivity).topbar
								.findViewById(R.id.navigationBarRightButton);
						navigationBarRightButton.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					editBudgetButton.setVisibility(View.GONE);
					addBudgetBottomButton.setVisibility(View.VISIBLE);
					if(parentActivity instanceof KwitkiListViewActivity)
					{
						Button navigationBarRightButton = (Button) ((KwitkiListViewActivity) parentActivity).topbar
								.findViewById(R.id.navigationBarRightButton);
						navigationBarRightButton.setVisibility(View.GONE);
					}
				}

				budgetPositionsAdapter.setData(list);
				budgetPositionsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends this month's positions to a background task together with the first and last day of
	 * the spinner's month. getActualMaximum gives the real month length, so a leap-year February
	 * runs from yyyy-02-01 to yyyy-02-29. onGetTagsRealisationListener reloads the list when the
	 * task ends.
	 */
	private void updatePositionsRealisationPrice(int position)
	{
		List<BLPosition> userPositions = db.getBLPositionsForBudgetList(
				((BudgetList) (monthSpinner.getItemAtPosition(position))).getDate(),
				User.getCurrentUserId(parentActivity.getApplicationContext()));
		ArrayList<BLPosition> tagList = (ArrayList<BLPosition>) userPositions;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(getCalendarFromMonthSpinner().getTime());
		cal.set(Calendar.DAY_OF_MONTH, 1);
		String format = "yyyy-MM-dd";
		Calendar lastDayCal = (Calendar) cal.clone();
		lastDayCal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		String beginDate = DateFormat.format(format, cal).toString();
		String endDate = DateFormat.format(format, lastDayCal).toString();
		new KwitkiGetTagsRealisationPricesAssyncTask(parentActivity, tagList, beginDate, endDate,
				onGetTagsRealisationListener).executeOnThreadPool();
	}

	/**
	 * Shows the text under the spinner only while the spinner adapter has no entries.
	 */
	private void hideEmptySpinnerTextIfNeeded()
	{
		if(monthSpinner.getAdapter().getCount() > 0)
		{
			textViewUnderSPinner.setVisibility(View.GONE);
		}
		else
		{
			textViewUnderSPinner.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the month list from the database into the existing adapter, unlike insertData,
	 * which creates new adapters. It also keeps the empty-state text in step.
	 */
	private void updatePlanSpinnerData()
	{
		Log.i("Budget", " get  budget lists from DB for user ID: "
				+ User.getCurrentUserId(parentActivity.getApplicationContext()));
		budgetsSpinnerAdapter.setData(createBudgetsList());
		budgetsSpinnerAdapter.notifyDataSetChanged();
		hideEmptySpinnerTextIfNeeded();
	}

	View.OnClickListener onButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.budget_add_button:
			{
				// noBudgets is recomputed on every click, so the copy-plan option reflects the
				// spinner's current contents.
				noBudgets = false;
				if(monthSpinner.getAdapter().getCount() == 0)
				{
					noBudgets = true;
				}
				// The top add button opens the dialog for today's month without a preset date.
				createDialogWithRadioButtons();
				break;
			}
			case R.id.budgets_add_new_button:
			{
				noBudgets = false;
				if(monthSpinner.getAdapter().getCount() == 0)
				{
					noBudgets = true;
				}
				// The bottom add button opens the dialog preset to the month the spinner shows,
				// which after a swipe may be a month without an entry.
				createDialogWithRadioButtonsWithDate(getCalendarFromMonthSpinner().getTime());
				break;
			}
			}
		}
	};

	private void createDialogWithRadioButtons()
	{
		Calendar mCal = Calendar.getInstance(Locale.getDefault());
		// The copy option is judged against the current month, since this calendar keeps today's
		// date.
		enableDisableCopyPlan(mCal);
		budgetDialog.show();
	}

	private void createDialogWithRadioButtonsWithDate(Date date)
	{
		Calendar mCal = Calendar.getInstance(Locale.getDefault());
		mCal.setTime(date);
		// The copy option is judged against the given date's month, the same month the dialog is
		// preset to.
		enableDisableCopyPlan(mCal);
		budgetDialog.showWithDate(date);
	}

	/**
	 * Enables/disables copy plan from another plan option in budget dialog based on logic: 
	 * Current plan is not empty and exists plan for previous month
	 * @param mCal - calendar based on currently selected plan
	 */
	private void enableDisableCopyPlan(Calendar mCal)
	{
		// checkIfExistPlanForPreviousMonth also stores the found budget in previousMonthBudget.
		// When noBudgets is true, the check is skipped and the field keeps its earlier value.
		if(!noBudgets && checkIfExistPlanForPreviousMonth(mCal))
		{
			budgetDialog.enableCopyPlanOption(true);
		}
		else
		{
			budgetDialog.enableCopyPlanOption(false);
		}
	}

	/**
	 * Checks if there is any plan for previous month than dateObj
	 * @param dateObj - current month 
	 * @return true if exists previous month plan, false otherwise
	 */
	private boolean checkIfExistPlanForPreviousMonth(Calendar dateObj)
	{
		boolean exists = false;
		MySQLiteHelper db = MySQLiteHelper.getInstance(parentActivity.getApplicationContext());
		BudgetList budgetListExist;
		int month = dateObj.get(Calendar.MONTH);
		int year = dateObj.get(Calendar.YEAR);
		Log.i("budgetDialog", "month before decrease: " + month);
		// January (month 0) wraps to December of the year before; for example, month 0 in year Y
		// becomes month 11 in Y-1. Other months step back by one.
		if(month > 0)
		{
			month = month - 1;
		}
		else if(month == 0)
		{
			month = 11;
			year = year - 1;
		}
		Log.i("budgetDialog", "month after   decrease by1: " + month);
		// The lookup key is the first of the previous month in yyyy-MM-dd form, the same form
		// onConfirmButtonClickListener uses for new budget dates.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		String format = "yyyy-MM-dd";
		String budgetDate = DateFormat.format(format, calendar).toString();
		Log.i("budgetDialog", "check plan for date " + budgetDate);
		budgetListExist = db.getBudgetListByDate(parentActivity.getApplicationContext(), budgetDate,
				User.getCurrentUserId(parentActivity));
		// previousMonthBudget is overwritten only when a budget is found, so a miss leaves the
		// older value in place.
		if(budgetListExist != null)
		{
			exists = true;
			previousMonthBudget = budgetListExist;
		}

		return exists;
	}

	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
		}
	};

	BudgetDialog.BudgetDialogInterface budgetDialogInterface = new BudgetDialog.BudgetDialogInterface()
	{
		@Override
		public void onYearSpinnerItemSelectedListener(AdapterView<?> parent, View view, int position, long id)
		{
			// A year change reruns the month check with the dialog's current month position.
			// Switching to the current year while an earlier month is selected is therefore
			// rejected too.
			onMonthSpinnerItemSelected(budgetDialog.getSelectedMonthSpinnerItemPosition());
		}

		@Override
		public void onMonthSpinnerItemSelectedListener(AdapterView<?> parent, View view, int position, long id)
		{
			onMonthSpinnerItemSelected(position);
		}

		@Override
		public void onConfirmButtonClickListener(View view)
		{
			if(budgetDialog != null)
			{
				Calendar cal = Calendar.getInstance(Locale.getDefault());

				// Without a preset date, the budget date comes from the year spinner's text and
				// the month position; for example, year text Y with month position 0 gives
				// Y-01-01. With a preset date, that date's month is used. In both cases the day is
				// 1.
				if(budgetDialog.selectedDate == null)
				{
					cal.set(Calendar.YEAR, Integer.valueOf(budgetDialog.getSelectedYearSpinnerItem().toString()));
					cal.set(Calendar.MONTH, budgetDialog.getSelectedMonthSpinnerItemPosition());
					cal.set(Calendar.DAY_OF_MONTH, 1);
					String budgetDateFormat = "yyyy-MM-dd";
					createdBudgetDate = DateFormat.format(budgetDateFormat, cal).toString();

				}
				else
				{
					cal.setTime(budgetDialog.selectedDate);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					String budgetDateFormat = "yyyy-MM-dd";
					createdBudgetDate = DateFormat.format(budgetDateFormat, cal).toString();
				}

				// If a budget is already stored for this user and month, only a warning is shown.
				// Nothing is started and the dialog stays open.
				if(db.checkIfBudgetListExists(User.getCurrentUserId(parentActivity), createdBudgetDate))
				{
					Tools.showAlertDialog(parentActivity, parentActivity
							.getString(R.string.budgets_current_budget_exists_message));
				}
				else
				{
					Intent intent = new Intent(parentActivity, BudgetAddNewPlanActivity.class);
					int operation = budgetDialog.getOperationBasedOnRadioButtonChecked();
					intent.putExtra("budgetsOperation", operation);
					// The copy options name the month before this one: today's, or the date shown.
					Calendar labelled = budgetDialog.selectedDate == null ? Calendar.getInstance(Locale.getDefault()) : cal;
					labelled.set(Calendar.DAY_OF_MONTH, 1);
					// The previous month's id is passed only when budgets exist and such a budget
					// is stored. This call also refreshes previousMonthBudget for the month the
					// copy option names.
					if(!noBudgets)
					{
						if(checkIfExistPlanForPreviousMonth(labelled))
						{
							intent.putExtra("budgetsPreviousBudgetId", previousMonthBudget.getId());
						}
					}
					// realisationDate is the first of the labelled month, either today's month or
					// the preset month. It can differ from budgetDate when the month was picked in
					// the spinners.
					intent.putExtra("realisationDate", DateFormat.format("yyyy-MM-dd", labelled).toString());
					intent.putExtra("previousMonthRealisation", 0l);
					intent.putExtra("budgetDate", createdBudgetDate);
					parentActivity.startActivityForResult(intent, Constants.BUDGET_LIST_REQUEST_CODE);
					// The dialog is dismissed only after the plan screen has been started, so a
					// rejected month leaves it open.
					budgetDialog.dismiss();
				}
			}
		}
	};

	/**
	 * Warns when a month in the past of the current year is selected in the budget dialog and moves the
	 * selection to the next month; updates the copy plan option
	 * @param position - position of selected month in dialog spinner
	 */
	private void onMonthSpinnerItemSelected(int position)
	{
		// A month before the current one in the current year is rejected. The selection moves to
		// the month after the current one, e.g. index 5 when the current month is 4 (in December,
		// January of the next year), and a warning is shown. The copy-plan option is judged
		// against today's date here, not the picked month.
		int selectedSpinnerYear = Integer.valueOf(budgetDialog.getSelectedYearSpinnerItem().toString());
		Calendar mCal = Calendar.getInstance(Locale.getDefault());
		int calendarCurrentMonth = mCal.get(Calendar.MONTH);
		int mCurrentYear = mCal.get(Calendar.YEAR);

		if(mCurrentYear == selectedSpinnerYear && position < calendarCurrentMonth)
		{
			Log.i("BActivity", "selected > current month from calendar " + calendarCurrentMonth + " selected month "
					+ position + "  spinner year " + selectedSpinnerYear + " current year " + mCurrentYear);
			budgetDialog.setMonthSpinnerSelection((calendarCurrentMonth + 1) % 12);
			if(calendarCurrentMonth == 11)
			{
				budgetDialog.setYearSpinnerSelection(1);
			}
			enableDisableCopyPlan(mCal);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			alertDialogBuilder.setTitle(getString(R.string.kwitki_tag_dialog_title))
					.setMessage(getString(R.string.budgets_date_from_past_message)).setCancelable(false)
					.setNeutralButton(getString(R.string.kwitki_dialog_ok), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		else
		{
			enableDisableCopyPlan(mCal);
		}
	}

	AdapterView.OnItemSelectedListener onSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			Log.i("spinner", "on item selected change, id "
					+ ((BudgetList) monthSpinner.getItemAtPosition(position)).getId());
			// The month's positions load from the local database at once. When online, realisation
			// prices are then requested, and their listener loads the list again.
			updatePositionsList(position);
			if(Tools.isDeviceOnline(parentActivity))
			{
				updatePositionsRealisationPrice(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
		}
	};
	NoDefaultSpinner.OnSpinnerEventsListener onSPinnerListener = new NoDefaultSpinner.OnSpinnerEventsListener()
	{
		@Override
		public void onSpinnerOpened()
		{
			Log.i("budgets", "spinner clicked");
			// Opening an empty spinner opens the add dialog instead, with noBudgets set so copying
			// is disabled.
			noBudgets = false;
			if(monthSpinner.getAdapter().getCount() == 0)
			{
				noBudgets = true;
				createDialogWithRadioButtons();
			}
		}
	};

	View.OnClickListener onEditBudgetButtonListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Edit reopens the plan screen with operation 0 and the selected entry's date. The
			// check guards only against an empty spinner.
			if(monthSpinner.getCount() > 0)
			{
				String budgetListDate = ((BudgetList) monthSpinner.getSelectedItem()).getDate();
				Log.i("Budget", "on budget edit listener,  budget date " + budgetListDate);
				Intent intent = new Intent(parentActivity, BudgetAddNewPlanActivity.class);
				intent.putExtra("budgetsOperation", 0);
				intent.putExtra("budgetDate", budgetListDate);
				parentActivity.startActivityForResult(intent, Constants.BUDGET_LIST_REQUEST_CODE);
			}
		}
	};

	public void onDeleteBudgetButtonClick()
	{
	}

	GetTagsListener onGetTagsListener = new GetTagsListener()
	{

		@Override
		public void onGetTagsFinished()
		{
			Log.i("addPlan", " get tags  completed ");
			updatePlanSpinnerData();

			// After the rebuild, the entry matching the date returned by the plan screen is
			// selected and its positions reloaded. A result of -1 keeps the selection made in
			// onResume.
			int operationPosition = budgetsSpinnerAdapter.getPositionLastAddedItem(lastBudgetDate);

			if(operationPosition != -1)
			{
				monthSpinner.setSelection(operationPosition);
				updatePositionsList(operationPosition);
				// Realisation prices are requested only when online and the spinner has entries.
				if(Tools.isDeviceOnline(parentActivity) && monthSpinner.getCount() > 0)
				{
					updatePositionsRealisationPrice(operationPosition);
				}
			}
		}
	};

	GetTagsRealisationPricesListener onGetTagsRealisationListener = new GetTagsRealisationPricesListener()
	{

		@Override
		public void onGetTagsRealisationPricesFinished(boolean isFinishedSuccesffuly)
		{
			// The success flag is not consulted. The list is reloaded from the database either
			// way, at the selected position or at entry 0 when nothing is selected.
			int selectedSpinerItemPosition = 0;
			if(monthSpinner.getSelectedItem() != null)
			{
				selectedSpinerItemPosition = monthSpinner.getSelectedItemPosition();
			}
			updatePositionsList(selectedSpinerItemPosition);
		}
	};

	DeleteBudgetListener onDeleteBudgetListener = new DeleteBudgetListener()
	{

		@Override
		public void onDeleteBudgetFinished(boolean isDeleted)
		{
			if(firstLoadDataPreloader != null)
			{
				firstLoadDataPreloader.dismiss();
			}
			Log.i("Budget", "on delte Budget listener status " + isDeleted);
			if(isDeleted)
			{
				// The position is read before the rebuild so it can be used after the list has
				// changed.
				int selectedSpinnerItemPosition = monthSpinner.getSelectedItemPosition();
				updatePlanSpinnerData();
				// The old positions are cleared before the new selection reloads them.
				budgetPositionsAdapter.clearAdapter();
				if(budgetsSpinnerAdapter.getCount() > 0)
				{
					// The entry before the deleted one is selected, and position 0 stays 0; for
					// example, deleting at position 5 selects 4.
					monthSpinner.setSelection(selectedSpinnerItemPosition == 0 ? 0 : selectedSpinnerItemPosition - 1);
					int selectedSpinerItemPosition = 0;
					if(monthSpinner.getSelectedItem() != null)
					{
						selectedSpinerItemPosition = monthSpinner.getSelectedItemPosition();
					}
					updatePositionsList(selectedSpinerItemPosition);
				}
			}
		}
	};

	GetUserBudgetListener onGetUserBudgetListener = new GetUserBudgetListener()
	{

		@Override
		public void onGetUserBudgetFinished(boolean isSucessefull)
		{
			Log.i("Budget", " On get User Budget listener completed with status " + isSucessefull);
			if(firstLoadDataPreloader != null)
			{
				firstLoadDataPreloader.dismiss();
			}

			// insertData replaces both adapters with lists that now include the downloaded
			// budgets. The current month is then selected if the adapter has entries.
			insertData();

			if(budgetsSpinnerAdapter.getCount() > 0)
			{
				monthSpinner.setSelection(getDateIndexInBudgetsList(new Date(), budgetsSpinnerAdapter.getData()));
			}

			// The downloaded flag is set whatever the status flag says.
			User.setBudgetListDownloaded(parentActivity);
		}
	};

	AddBudgetListener onAddBudgetListener = new AddBudgetListener()
	{

		@Override
		public void onAddBudgetFinished(boolean isAddedSucessefully)
		{
			// Uses the fragment's own startActivityForResult, together with the dialog choice and
			// createdBudgetDate left by the last confirmation.
			Intent intent = new Intent(parentActivity, BudgetAddNewPlanActivity.class);
			int operation = budgetDialog.getOperationBasedOnRadioButtonChecked();
			intent.putExtra("budgetsOperation", operation);
			intent.putExtra("previousMonthRealisation", 0l);
			intent.putExtra("budgetDate", createdBudgetDate);
			startActivityForResult(intent, Constants.BUDGET_LIST_REQUEST_CODE);
			budgetDialog.dismiss();
		}
	};

	@Override
	public void onNavigationbarRightButtonClick()
	{
		// Deletion is offered only while an entry is selected. OK reuses the preloader with the
		// delete message and deletes by the entry's date in the background; onDeleteBudgetListener
		// then dismisses the preloader and refreshes the list.
		if(monthSpinner.getSelectedItem() != null)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parentActivity);
			alertDialogBuilder.setTitle(parentActivity.getString(R.string.kwitki_tag_dialog_title))
			.setMessage(parentActivity.getString(R.string.budgets_delete_budget_message))
			.setCancelable(false)
			.setNegativeButton(parentActivity.getString(R.string.kwitki_dialog_anuluj),
					new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
					});
			alertDialogBuilder.setPositiveButton(parentActivity.getString(R.string.kwitki_dialog_ok),
					new DialogInterface.OnClickListener()
					{
				public void onClick(DialogInterface dialog, int id)
				{
					// The entry to delete is read when OK is pressed, not when the confirmation
					// opened.
					BudgetList budgetToRemove = (BudgetList) monthSpinner.getSelectedItem();
					firstLoadDataPreloader.setMessage(parentActivity.getString(R.string.budgets_delete_budget_preloader_message));
					firstLoadDataPreloader.show();
					new DeleteBudgetAssyncTask(parentActivity, budgetToRemove.getDate(),
							onDeleteBudgetListener).executeOnThreadPool();
					dialog.dismiss();
				}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onRightBottomButtonClick()
	{
	}

	@Override
	public void setFilterValues(int selectedPeriod, long selectedCategoryPosition,
			String selectedCategoryName, int selectedTAgPosition)
	{
	}

}
