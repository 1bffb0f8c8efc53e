/*
 * Backs an editable list of budget positions. Each row shows a tag name and, depending on a shared
 * edit-mode flag, either a planned-price field or a delete button. Prices are held in a parallel
 * list indexed like the positions: getView reads from it, and getData or
 * setPlannedPriceForPosition copy values back onto the positions. setData or
 * setPreviousMonthPlansForTags must run before rows are drawn, because getItem and getView read
 * the lists directly. Focus and click events go to listeners supplied by the owner, which find the
 * row through the Integer tag set on each price field and delete button.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.tools.MoneyValueFilter;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class BudgetPositionsAdapter extends ArrayAdapter<BLPosition> {

	private ArrayList<BLPosition> budgetPositions;
	private boolean editMode = false;
	/**
	 * Parallel to budgetPositions, so index i holds the price shown for position i; both lists
	 * must keep the same size.
	 */
	private  ArrayList<Double> positionsPlannedPrices = new ArrayList<Double>();
	private View.OnFocusChangeListener focusListener;
	private View.OnClickListener buttonClickListener;
	
	public BudgetPositionsAdapter(Context context,View.OnFocusChangeListener parentFocusListener, View.OnClickListener parentButtonListener) {
		super(context, R.layout.budget_add_new_plan_single_row_layout);
		focusListener = parentFocusListener;
		buttonClickListener = parentButtonListener;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (budgetPositions != null) {
			count = budgetPositions.size();
		}
		return count;
	}

	@Override
	public BLPosition getItem(int position) {
		return budgetPositions.get(position);
	}

	/**
	 * Removes from both lists at the same index so they stay aligned. It does not call
	 * notifyDataSetChanged, so the caller must refresh the list.
	 */
	public void removeElementAtPosition(int position){
		budgetPositions.remove(position);
		positionsPlannedPrices.remove(position);
	}
	
	public class BLPositionHolder {
		protected TextView tagName;
		protected EditText plannedPrice;
		protected Button deleteButton;
	}

	public View getView(int position, View row, ViewGroup parent) {

		BLPositionHolder holder = null;

		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"MuseoSans-700.otf");

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.budget_add_new_plan_single_row_layout, null);

			holder = new BLPositionHolder();
			holder.plannedPrice = (EditText) row
					.findViewById(R.id.budget_add_plan_single_row_planned_price);
			holder.tagName = (TextView) row
					.findViewById(R.id.budget_add_plan_single_row_tag_name);
			holder.deleteButton = (Button) row
					.findViewById(R.id.budget_addplan_single_position_delete_button);
			holder.plannedPrice.setTag(Integer.valueOf(position));
			holder.deleteButton.setTag(Integer.valueOf(position));
			holder.plannedPrice.setOnFocusChangeListener(focusListener);
			holder.deleteButton.setOnClickListener(buttonClickListener);
			
			
			InputFilter[] fArray = new InputFilter[1];
			fArray[0] = new MoneyValueFilter();
			holder.plannedPrice.setFilters(fArray);
			

			holder.tagName.setTypeface(font);
			holder.deleteButton.setTypeface(font);

			row.setTag(holder);
			
			
		}
		
		 
		holder = (BLPositionHolder) row.getTag();
		
		
		// Recycled rows keep the tags of the row they last showed, so the current position is set
		// again on every bind; the owner's listeners read this tag to know which row fired.
		holder.plannedPrice.setTag(Integer.valueOf(position));
		holder.deleteButton.setTag(Integer.valueOf(position));
		holder.plannedPrice.setOnFocusChangeListener(focusListener);
		holder.deleteButton.setOnClickListener(buttonClickListener);

		holder.tagName.setText(getItem(position).getTagName());
		// The price comes from the parallel list, not from the position, and any comma in the
		// formatted text becomes a dot.
		holder.plannedPrice.setText((Tools.FormatFigureTwoPlaces(positionsPlannedPrices.get(position))).replace(",", "."));

		if (editMode == true) {
			holder.plannedPrice.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);

		} else {
			holder.plannedPrice.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		return row;

	}

	// 3 metody do ustawiania i pobierania z adaptera listy pozycjii
	// getData - pobierz poprawnie uzupelnione dane
	public void setData(ArrayList<BLPosition> BLPositions) {
		// Keeps the caller's list itself, so removals and price updates made through this adapter
		// are visible to the caller.
		budgetPositions = BLPositions;
		positionsPlannedPrices.clear();
		for (int i = 0; i < budgetPositions.size(); i++) {
			// Non-positive prices start as 0.0, e.g. -5 shows as 0.0 while 12.5 stays 12.5.
			if(budgetPositions.get(i).getPlannedPrice() > 0){
				positionsPlannedPrices
						.add(Double.valueOf(budgetPositions.get(i).getPlannedPrice()));
			} else {
				positionsPlannedPrices
						.add(Double.valueOf(0.0));
			}
		}
	}
	
	public void setPlannedPriceForPosition(int position,double plannedPrice){
		positionsPlannedPrices.set(position, plannedPrice);
		getItem(position).setPlannedPrice(plannedPrice);
		
		
	}

	public List<BLPosition> getData() {
		// Writes every price from the parallel list onto its position before returning the same
		// list, so edits kept only in the parallel list reach the caller.
		for (int i = 0; i < budgetPositions.size(); i++) {
			budgetPositions.get(i).setPlannedPrice(positionsPlannedPrices.get(i));
		}
		
		return budgetPositions;
		
	}

	public void changeDisplayModeToEdit(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public boolean isInEditMode() {

		return editMode;
	}
	
	public List<String> getTagNameFromList(){
		ArrayList<String> tags = new ArrayList<String>();
		if(budgetPositions != null && budgetPositions.size() > 0){
			for (int i = 0; i < budgetPositions.size(); i++) {
				tags.add(budgetPositions.get(i).getTagName());
			}
			return tags;
		}
		
		return tags;
		
	}
	
	
	/**
	 * Every price starts at 0.0 and is then replaced by the previous plan with the same tag name.
	 * Plans whose tag is absent are skipped, so positions [Food, Fuel] with previous [Fuel=200,
	 * Rent=900] give [0.0, 200.0].
	 */
	public void setPreviousMonthPlansForTags(ArrayList<BLPosition> positions,ArrayList<BLPosition> previousMonthPlans){
		budgetPositions = positions;
		positionsPlannedPrices.clear();
		for (int i = 0; i < positions.size(); i++) {
			positionsPlannedPrices.add(Double.valueOf(0.0));
		}
		
		for(int i = 0; i < previousMonthPlans.size(); ++i){
			int position = findPositionOnTagList(previousMonthPlans.get(i).getTagName());
			if(position != -1){
				positionsPlannedPrices.set(position, previousMonthPlans.get(i).getPlannedPrice());
			}
		}
		
		
		
	}
	
	/**
	 * Linear, case-sensitive search that returns the first matching index, so a duplicate tag name
	 * resolves to its earliest row; returns -1 when no row matches.
	 */
	private int findPositionOnTagList(String tagName){
		int position = -1;
		for(int i = 0; i < budgetPositions.size(); ++i){
			Log.i("NewPlan", " from new planTag: "+tagName+" tag name from "+i+"  position "+ budgetPositions.get(i).getTagName());
			if(budgetPositions.get(i).getTagName().equals(tagName)){
				position = i;
				return position;
			}
		}
		
		return position;
	}

}
