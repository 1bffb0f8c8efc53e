/*
 * Supplies spinner rows for a list of budgets, each showing the budget's month and year separated
 * by a space, in the bold asset font with black text. setData keeps the list without refreshing
 * the spinner. getPositionLastAddedItem finds a budget's index by its exact date string so the
 * caller can select it.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellebex.kwitki.R;

import java.util.List;

public class BudgetsSpinnerAdapter extends BaseAdapter {

	private List<BudgetList> objects;
	private Context context;
	
	
	
	public BudgetsSpinnerAdapter(Context aContext) {
		context = aContext;
		
	}

	public void setData(List<BudgetList> list) {
		objects = list;
	}
	
	public List<BudgetList> getData(){
		return objects;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (objects != null) {
			count = objects.size();
		}
		return count;
	}
	
	/**
	 * Returns the first index whose date equals the argument, or -1 when the list is unset or has
	 * no match.
	 */
	public int getPositionLastAddedItem(String date){
		int pos = -1;
		if(objects != null){
			for(int i = 0; i < objects.size(); ++i){
				Log.i("spinnerAdapter", " looking for "+date+" have "+objects.get(i).getDate());
				if(objects.get(i).getDate().equals(date)){
					pos = i;
					return pos;
				}
			}
			return pos;
		}
		return pos;
	}

	@Override
	public BudgetList getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first element that is equal, so a later budget equal to an earlier
		// one gets the earlier index as its id; otherwise the id equals the position.
		return objects.indexOf(getItem(position));
	}

	/**
	 * Only getView is overridden, so drop-down rows come from BaseAdapter's getDropDownView, which
	 * delegates to getView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	private View getCustomView(int position, View row, ViewGroup parent) {
		SpinnerHolder holder = null;

		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"MuseoSans-700.otf");

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.budgets_spinner_single_row_layout,
					null);

			holder = new SpinnerHolder();
			holder.monthLabel = (TextView) row
					.findViewById(R.id.budgets_single_row_month);
			

			holder.monthLabel.setTypeface(font);
			holder.monthLabel.setTextColor(Color.BLACK);
			row.setTag(holder);
		}

		holder = (SpinnerHolder) row.getTag();

		holder.monthLabel.setText( new StringBuilder(
				String.valueOf(getItem(position).getMonth())).
				append(" ").append(getItem(position).getYear()).toString());

		return row;
	}

	public class SpinnerHolder {
		protected TextView monthLabel;
		
	}

}
