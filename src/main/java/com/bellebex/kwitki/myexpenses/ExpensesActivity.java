/*
 * Keeps the chosen range and report kind in fields. After every change to either, showRange
 * relabels the buttons and loadExpenses starts a fresh background query. Each query carries its
 * own ReportListener that remembers the kind it asked for. Results are coloured by position and
 * handed to MyExpensesLegendAdapter, and an empty list shows the empty label. With no network
 * nothing is queried and the previous legend stays.
 */
package com.bellebex.kwitki.myexpenses;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewFragmentInterface;
import com.bellebex.kwitki.tools.Tools;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * "My expenses" screen hosted as a fragment by the receipt list. It shows what was spent between
 * two dates picked with ExpensesDatePicker, per tag or per shop, as legend rows: name, sum,
 * percentage of the total and a colour. The range starts as the current month up to today.
 */
public class ExpensesActivity extends Fragment implements KwitkiListViewFragmentInterface
{

	/**
	 * Swatch colours, given to the rows in their order, largest sum first.
	 */
	private static final int[] SERIES_COLORS = { Color.rgb(46, 160, 67), Color.rgb(31, 119, 180),
			Color.rgb(255, 127, 14), Color.rgb(214, 39, 40), Color.rgb(148, 103, 189),
			Color.rgb(140, 86, 75), Color.rgb(227, 119, 194), Color.rgb(127, 127, 127) };

	private Activity parentActivity;
	private Button dateSinceButton, dateForButton, tagsButton, shopsButton;
	private ListView legendListView;
	private TextView emptyLabel;
	private MyExpensesLegendAdapter legendAdapter;
	private ExpensesDatePicker datePicker;
	/**
	 * The range, both ends yyyy-MM-dd.
	 */
	private String dateSince, dateFor;
	/**
	 * True for the report per tag, false for the report per shop.
	 */
	private boolean reportForTags = true;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Kept so that views, assets, strings, the picker and the tasks all use the hosting
		// activity.
		this.parentActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.expenses_activity, container, false);
		// A view made again on the way back keeps the range picked before.
		if(dateSince == null)
		{
			Calendar calendar = Calendar.getInstance(Locale.getDefault());
			// Today is the end of the range. The same calendar is then moved to day 1, which gives
			// the first day of the same month and year as the start.
			dateFor = DateFormat.format("yyyy-MM-dd", calendar).toString();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			dateSince = DateFormat.format("yyyy-MM-dd", calendar).toString();
		}
		initViews(view);
		setListeners();
		showRange();
		loadExpenses();
		return view;
	}

	private void initViews(View view)
	{
		dateSinceButton = (Button) view.findViewById(R.id.expenses_date_since_button);
		dateForButton = (Button) view.findViewById(R.id.expenses_date_for_button);
		tagsButton = (Button) view.findViewById(R.id.expenses_tags_button);
		shopsButton = (Button) view.findViewById(R.id.expenses_shops_button);
		legendListView = (ListView) view.findViewById(R.id.expenses_legend_list);
		emptyLabel = (TextView) view.findViewById(R.id.expenses_empty_label);

		Typeface font = Typeface.createFromAsset(parentActivity.getAssets(), "MuseoSans-700.otf");
		dateSinceButton.setTypeface(font);
		dateForButton.setTypeface(font);
		tagsButton.setTypeface(font);
		shopsButton.setTypeface(font);

		// The adapter and picker are built again with each new view, so they belong to the current
		// layout. The range and report kind, held in fields, carry over.
		legendAdapter = new MyExpensesLegendAdapter(parentActivity);
		legendListView.setAdapter(legendAdapter);
		datePicker = new ExpensesDatePicker(parentActivity);
	}

	private void setListeners()
	{
		dateSinceButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag says which end is being picked, and the same flag comes back as since
				// in the OK listener. The other end is passed first and the end being changed
				// second.
				datePicker.showDialog(true, dateFor, dateSince);
			}
		});
		dateForButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				datePicker.showDialog(false, dateSince, dateFor);
			}
		});
		// The picker reports only a date that keeps the range in order.
		datePicker.setOkButtonClickListener(new ExpensesDatePicker.okButtonClickListener()
		{
			@Override
			public void setOnOkButtonClickListener(View view, String date, boolean since)
			{
				if(since)
				{
					dateSince = date;
				}
				else
				{
					dateFor = date;
				}
				// The listener dismisses the dialog itself before refreshing.
				datePicker.dismiss();
				showRange();
				loadExpenses();
			}
		});
		tagsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// showRange disables the button of the kind already shown, so a press here always
				// switches kinds, and a new query runs each time.
				reportForTags = true;
				showRange();
				loadExpenses();
			}
		});
		shopsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				reportForTags = false;
				showRange();
				loadExpenses();
			}
		});
	}

	/**
	 * Shows the range on its buttons and leaves the report in force unpressable.
	 */
	private void showRange()
	{
		dateSinceButton.setText(parentActivity.getString(R.string.expenses_date_since, dateSince));
		dateForButton.setText(parentActivity.getString(R.string.expenses_date_for, dateFor));
		// Exactly one of the two kind buttons is enabled at any time.
		tagsButton.setEnabled(!reportForTags);
		shopsButton.setEnabled(reportForTags);
	}

	private void loadExpenses()
	{
		// When offline, the toast shows and no task starts, so the legend keeps whatever the last
		// report put there.
		if(!Tools.isDeviceOnline(parentActivity))
		{
			Tools.notifyDeviceIsOffline(parentActivity);
			return;
		}
		if(reportForTags)
		{
			new GetExpensesForTagsAssyncTask(parentActivity, new ReportListener(true), dateSince, dateFor).executeOnThreadPool();
		}
		else
		{
			new GetExpensesForShopsAssyncTask(parentActivity, new ReportListener(false), dateSince, dateFor).executeOnThreadPool();
		}
	}

	/**
	 * Shows one report, unless the other one was asked for meanwhile. The tag task hands null on
	 * failure, which empties the legend (its toast tells why); the shop task then does not call it.
	 */
	private class ReportListener implements GetExpensesListener
	{
		private boolean forTags;

		ReportListener(boolean forTags)
		{
			this.forTags = forTags;
		}

		@Override
		public void onGetExpensesFinished(List<Expense> list)
		{
			// A tags answer that arrives after a switch to shops is dropped. Two queries of the
			// same kind are not told apart, so whichever finishes last is shown.
			if(forTags != reportForTags)
			{
				return;
			}
			if(list != null)
			{
				for(int i = 0; i < list.size(); i++)
				{
					// Colours go by position and wrap after eight. Rows 0 to 7 take the eight
					// colours in order, and row 8 takes the first colour again.
					list.get(i).setColor(SERIES_COLORS[i % SERIES_COLORS.length]);
				}
			}
			legendAdapter.setData(list);
			legendAdapter.notifyDataSetChanged();
			// The label shows only for an empty list. A null from a failed task hides the label as
			// well.
			emptyLabel.setVisibility(list != null && list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The interface's navigation-bar button, bottom button and filter hooks do nothing on this
	 * screen.
	 */
	@Override
	public void onNavigationbarRightButtonClick()
	{
	}

	@Override
	public void onRightBottomButtonClick()
	{
	}

	@Override
	public void setFilterValues(int category, long valueId, String filterName, int filterID)
	{
	}

}
