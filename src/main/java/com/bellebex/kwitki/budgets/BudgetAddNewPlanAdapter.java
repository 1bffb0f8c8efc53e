/*
 * Backs a list of tag rows for a new budget plan. It keeps a planned amount per tag in a second
 * list that is read and removed by the same index as the tag list. The set… methods rebuild both
 * lists from a source: zeros, previous plans or previous realisations. getView renders the two
 * lists, and setPlannedPriceForPosition and removeElementAtPosition edit them by index.
 * changeDisplayModeToEdit switches the rows between an amount field and a delete button, and
 * getTagsWithPlannedPrice pairs the lists back into BLPosition objects.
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
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.tools.MoneyValueFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BudgetAddNewPlanAdapter extends ArrayAdapter<Tag> {

	private View.OnFocusChangeListener focusListener;
	private View.OnClickListener buttonClickListener;
	private boolean editMode = false;
	/**
	 * Index i holds the planned amount for tagList entry i, so the two lists are read and removed
	 * from together.
	 */
	private ArrayList<Double> tagsPlannedPrice = new ArrayList<Double>();
	private ArrayList<Tag> tagList = new ArrayList<Tag>();

	public BudgetAddNewPlanAdapter(Context context,
			View.OnFocusChangeListener listener,
			View.OnClickListener buttonListener) {
		super(context, R.layout.budget_add_new_plan_single_row_layout);
		this.focusListener = listener;
		this.buttonClickListener = buttonListener;
	}

	/**
	 * Replaces the tag list and resets each tag's planned amount to 0, so a list of three tags
	 * gives three zero amounts.
	 */
	public void setData(ArrayList<Tag> tagList1) {
		this.tagList = tagList1;
		tagsPlannedPrice.clear();
		for (int i = 0; i < tagList.size(); i++) {
			tagsPlannedPrice.add((double) 0);
		}
	}

	@Override
	public int getCount() {
		return (tagList != null ? tagList.size() : 0);
	}

	@Override
	public Tag getItem(int position) {
		return tagList.get(position);
	}

	public class BLPositionHolder {
		protected TextView tagName;
		protected EditText plannedPrice;
		protected Button deleteButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		Typeface face = Typeface.createFromAsset(getContext().getAssets(),
				"MuseoSans-700.otf");
		// Only freshly inflated rows build a holder and attach the money filter and typeface;
		// recycled rows reuse the holder stored in the view's tag.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.budget_add_new_plan_single_row_layout, null);

			BLPositionHolder holder;
			holder = new BLPositionHolder();
			holder.plannedPrice = (EditText) rowView
					.findViewById(R.id.budget_add_plan_single_row_planned_price);

			holder.tagName = (TextView) rowView
					.findViewById(R.id.budget_add_plan_single_row_tag_name);

			holder.deleteButton = (Button) rowView
					.findViewById(R.id.budget_addplan_single_position_delete_button);
			rowView.setTag(holder);

			holder.plannedPrice.setTag(position);
			holder.deleteButton.setTag(position);
			holder.plannedPrice.setOnFocusChangeListener(focusListener);
			holder.deleteButton.setOnClickListener(buttonClickListener);

			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new MoneyValueFilter();
			holder.plannedPrice.setFilters(FilterArray);
			holder.tagName.setTypeface(face);
			holder.deleteButton.setTypeface(face);
		}

		BLPositionHolder holder = (BLPositionHolder) rowView.getTag();
		// Position tags and listeners are set again on every bind because a recycled row may have
		// shown a different position before.
		holder.plannedPrice.setTag(position);
		holder.deleteButton.setTag(position);

		holder.plannedPrice.setOnFocusChangeListener(focusListener);
		holder.deleteButton.setOnClickListener(buttonClickListener);
		holder.tagName.setText(getItem(position).getName());
		// DecimalFormat uses the default locale's decimal separator, so 5 may come out as "5,00";
		// replacing the comma yields "5.00".
		holder.plannedPrice
				.setText(FormatFigureTwoPlaces(tagsPlannedPrice.get(position))
						.replace(",", "."));
		
		// In edit mode the amount field loses focus and is hidden while the delete button shows;
		// otherwise the reverse.
		if (editMode) {
			holder.plannedPrice.clearFocus();
			holder.plannedPrice.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}else{
			holder.plannedPrice.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Removes the tag and its amount at the same index so the two lists stay aligned.
	 */
	public void removeElementAtPosition(int position) {
		tagList.remove(position);
		tagsPlannedPrice.remove(position);
	}

	/**
	 * notifyDataSetChanged makes the visible rows rebind, which applies the new mode in getView.
	 */
	public void changeDisplayModeToEdit(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * Keeps only tags from allTags whose name appears in previousMonthTagRealisation, in that
	 * list's order, each with amount 0; names not found are dropped. tagList is set to allTags
	 * first because findPositionOnTagList searches tagList.
	 */
	public void setTagsForPreviousMonthRealisation(ArrayList<Tag> allTags,
			ArrayList<BLPosition> previousMonthTagRealisation) {
		tagList = allTags;
		tagsPlannedPrice.clear();
		int positionInSpinnerList;
		ArrayList<Tag> finalList = new ArrayList<Tag>();
		for (int i = 0; i < previousMonthTagRealisation.size(); i++) {
			positionInSpinnerList = findPositionOnTagList(previousMonthTagRealisation
					.get(i).getTagName());
			if (positionInSpinnerList != -1) {
				finalList.add(allTags.get(positionInSpinnerList));
				tagsPlannedPrice.add((double)0);
			}
		}

		tagList = finalList;
	}
	
	/**
	 * For each tag, takes the planned amount of the first previous plan with the same name and
	 * appends it. Tags without a match are removed from the passed list itself, and i is stepped
	 * back so the element that shifted into slot i is not skipped.
	 */
	public void setDataWithPreviousMonthPlans (ArrayList<Tag> tagsFromPreviousBudget, ArrayList<BLPosition> previousMonthPlans) {
		
		int index = -1;
		String tagsS = "";
		for (int i = 0; i < previousMonthPlans.size(); i ++) {
			tagsS += previousMonthPlans.get(i).getTagName() + " ; ";
		}
		Log.i("blAdapter", " tags in previous budget with no empty values " +  tagsS);
		for (int i = 0; i < tagsFromPreviousBudget.size(); i ++) {
			index = findTagOccurencesOnList(previousMonthPlans, tagsFromPreviousBudget.get(i).getName());
			Log.i("blAdapter", " index " + index + " tag name " + tagsFromPreviousBudget.get(i).getName());
			if (index != -1) {
				tagsPlannedPrice.add(previousMonthPlans.get(index).getPlannedPrice());
			} else {
				tagsFromPreviousBudget.remove(i);
				i--;
			}
		}
		
		this.tagList = tagsFromPreviousBudget;
	}

	/**
	 * Shows every tag in allTags with the planned amount of the matching previous plan, or 0 when
	 * none matches. When a name appears twice in previousBudgetPlans, the later entry wins because
	 * set overwrites.
	 */
	public void setPreviousMonthPlansForTags(ArrayList<Tag> allTags,
			ArrayList<BLPosition> previousBudgetPlans) {
		tagList = allTags;
		tagsPlannedPrice.clear();
		for (int i = 0; i < tagList.size(); i ++) {
			tagsPlannedPrice.add((double)0);
		}

		int spinnerPosition;
		for (int i = 0; i < previousBudgetPlans.size(); i++) {
			spinnerPosition = findPositionOnTagList(previousBudgetPlans.get(i)
					.getTagName());
			if (spinnerPosition != -1) {
				tagsPlannedPrice.set(spinnerPosition,
						previousBudgetPlans.get(i).getPlannedPrice());
			}
		}
	}

	/**
	 * Fills amounts as setPreviousMonthPlansForTags does, then drops tags whose amount is still
	 * exactly 0; amounts [0, 12.5, 0] leave only the second tag.
	 */
	public void setPreviousMonthRealisationForCurrentMonthPlans(
			ArrayList<Tag> allTags, ArrayList<BLPosition> previousMonthRealisation) {
		tagList = allTags;
		tagsPlannedPrice.clear();
		for (int i = 0; i < tagList.size(); i ++) {
			tagsPlannedPrice.add((double)0);
		}

		int spinnerPosition;
		for (int i = 0; i < previousMonthRealisation.size(); i++) {
			spinnerPosition = findPositionOnTagList(previousMonthRealisation
					.get(i).getTagName());
			if (spinnerPosition != -1) {
				tagsPlannedPrice.set(spinnerPosition,
						previousMonthRealisation.get(i).getPlannedPrice());
			}
		}
		
		// tagList is the same object as allTags, so allTags.size() shrinks with each removal, and
		// i-- rechecks the element that moved into slot i.
		for (int i = 0 ; i < allTags.size(); i++) {
			if (tagsPlannedPrice.get(i) == 0) {
				tagsPlannedPrice.remove(i);
				tagList.remove(i);
				i--;
			}
		}
	}

	/**
	 * Returns the index of the first tag in tagList whose name equals the given one, using
	 * case-sensitive equals, or -1 when none does.
	 */
	private int findPositionOnTagList(String tagNameFromNewPlan) {
		int tagPosition = -1;
		for (int i = 0; i < tagList.size(); i++) {
			Log.i("NewPlan", " from new planTag: " + tagNameFromNewPlan + " tag name from " + i  + "  position " + tagList.get(i).getName());
			if (tagList.get(i).getName().equals(tagNameFromNewPlan)) {
				tagPosition = i;
				break;
			}
		}
		return tagPosition;
	}
	
	
	/**
	 * Same linear search as findPositionOnTagList, but over the tag names of the given BLPosition
	 * list.
	 */
	private int findTagOccurencesOnList(ArrayList<BLPosition> positionList, String tagName) {
		int position = -1;
		for (int i = 0; i < positionList.size(); i++) {
			Log.i("BL", " looking for " + tagName + "  positionList tagname " + positionList.get(i).getTagName() + " positoins " + i);
			if (positionList.get(i).getTagName().equals(tagName)) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * position must be a valid index into tagsPlannedPrice, or ArrayList.set throws
	 * IndexOutOfBoundsException.
	 */
	public void setPlannedPriceForPosition(int position,
			double newPlannedPrice) {
		tagsPlannedPrice.set(position, newPlannedPrice);
	}

	/**
	 * Reads tagsPlannedPrice by tagList's indices, so it relies on both lists having the same
	 * length.
	 */
	public List<BLPosition> getTagsWithPlannedPrice() {
		List<BLPosition> tagsWithPlannedPrice = new ArrayList<BLPosition>();
		for (int i = 0; i < tagList.size(); i++) {
			tagsWithPlannedPrice.add(new BLPosition(tagList.get(i).getName(),
					tagsPlannedPrice.get(i)));
		}
		return tagsWithPlannedPrice;
	}
	
	public List<String> getTagNameFromList() {
		List<String> tags = new ArrayList<String>();
		if (tagList != null && tagList.size() > 0) {
			for (int i = 0; i < tagList.size(); i++) {
				tags.add(tagList.get(i).getName());
			}
			
		}
		return tags;
	}

	/**
	 * "##0.00" gives exactly two decimals and no grouping, so 1234.5 becomes "1234.50", or
	 * "1234,50" under a comma locale.
	 */
	public String FormatFigureTwoPlaces(double value) {
		String pattern = "##0.00";
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		return decimalFormat.format(value);
	}
}
