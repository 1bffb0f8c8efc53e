/*
 * Shows a read-only list of budget positions, each row with tag name, planned price and realised
 * price. The realised price is colored green when within plan and red when over. setData keeps the
 * caller's list without redrawing, and clearAdapter empties that same list and then redraws. Both
 * prices are formatted to two decimals by FormatFigureTwoPlaces.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.kwitki.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BudgetsPositionsListAdapter extends ArrayAdapter<BLPosition> {



	ArrayList<BLPosition> blPositionsList;

	public BudgetsPositionsListAdapter(Context context) {
		super(context, R.layout.budgets_positions_list_single_row_layout);

	}

	public void setData(ArrayList<BLPosition> positionList) {
		blPositionsList = positionList;

	}

	@Override
	public int getCount() {
		int count = 0;
		if (blPositionsList != null) {
			count = blPositionsList.size();
		}
		return count;
	}
	
	/**
	 * Empties the caller's own list, because setData stores a reference, so the caller sees it
	 * empty too; setData must have been called first.
	 */
	public void clearAdapter(){
		blPositionsList.clear();
		notifyDataSetChanged();
	}

	@Override
	public BLPosition getItem(int position) {
		return blPositionsList.get(position);
	}

	public class BudgetPositionViewHolder {
		protected TextView tagName;
		protected TextView plannedPrice;
		protected TextView realisationPrice;
		protected Button deleteButton;
	}

	public View getView(int position, View row, ViewGroup parent) {

		BudgetPositionViewHolder holder = null;

		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"MuseoSans-700.otf");

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.budgets_positions_list_single_row_layout,
					null);

			holder = new BudgetPositionViewHolder();
			holder.tagName = (TextView) row
					.findViewById(R.id.budget_single_position_tag_name);
			holder.plannedPrice = (TextView) row
					.findViewById(R.id.budget_single_position_planned_price);
			holder.realisationPrice = (TextView) row
					.findViewById(R.id.budget_single_position_realisation_price);
			holder.tagName.setTypeface(font);
			holder.plannedPrice.setTypeface(font);
			holder.realisationPrice.setTypeface(font);
			
			row.setTag(holder);
		}

		holder = (BudgetPositionViewHolder) row.getTag();

		holder.tagName.setText(getItem(position).getTagName());
		holder.plannedPrice
				.setText(FormatFigureTwoPlaces(getItem(position).getPlannedPrice()));
		holder.realisationPrice
				.setText(FormatFigureTwoPlaces(getItem(position)
						.getRealisationPrice()));
		// A realised price equal to the plan counts as within plan, so planned 100.00 with
		// realised 100.00 shows green and 100.01 shows red.
		if(getItem(position).getRealisationPrice() <= getItem(position).getPlannedPrice()){
			holder.realisationPrice.setTextColor(Color.GREEN);
		} else {
			holder.realisationPrice.setTextColor(Color.RED);
		}
		return row;

	}
	/**
	 * The pattern always prints at least one integer digit and exactly two decimals, e.g. 5 gives
	 * "5.00" and 0.125 gives "0.12" under DecimalFormat's default half-even rounding. The decimal
	 * separator follows the default locale.
	 */
	public String FormatFigureTwoPlaces(double d) {
		DecimalFormat myFormatter = new DecimalFormat("##0.00");
		return myFormatter.format(d);
	}
	

}
