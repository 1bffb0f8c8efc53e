/*
 * List adapter that shows each tag as a checkbox row and tracks which tags are selected. The
 * constructor builds a parallel boolean list, one entry per tag, set to true when the tag's name
 * is among the given selected names. getView draws the checkbox state and the text colour from
 * that list, setStatusTag and getStatusTag let callers read and toggle entries by position, and
 * getSelectedTags collects the names of checked rows. The status list is built once, so it stays
 * aligned with tagList only while that list keeps its size.
 */
package com.bellebex.kwitki.budgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Tag;

import java.util.ArrayList;
import java.util.List;

public class SelectTagsListAdapter extends ArrayAdapter<Tag>{
	private List<Tag> tagList;
	/**
	 * Entry i holds the checked state of tagList entry i.
	 */
	private List<Boolean> tagStatusList;
	public SelectTagsListAdapter(Context context, List<Tag> objects, List<String> selectedTagsName) {
		super(context, R.layout.budget_select_tag_single_row_layout, objects);
		this.tagList = objects;
		tagStatusList = new ArrayList<Boolean>();
		for(int i=0;i<tagList.size();i++){
			// Example: tags [Food, Fuel] with selected names ["Fuel"] give [false, true].
			tagStatusList.add(checkIfContainTag(tagList.get(i).getName(), selectedTagsName));
		}
	}
	
	private boolean checkIfContainTag(String tag, List<String> selectedTagsName){
		boolean isContain = false;
		for(int i=0;i<selectedTagsName.size();i++){
			// Exact, case-sensitive name match; duplicate names in the selection have no effect
			// because the loop stops at the first hit.
			if(selectedTagsName.get(i).equals(tag)){
				isContain = true;
				break;
			}
		}
		return isContain;
	}
	
	@Override
	public Tag getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Typeface font = Typeface.createFromAsset(getContext().getAssets(),
				"MuseoSans-700.otf");
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.budget_select_tag_single_row_layout, null);
			SelectTagViewHolder holder = new SelectTagViewHolder();
			holder.checkBox = (CheckBox) view.findViewById(R.id.budget_select_tags_single_row_checkbox);
			holder.tagName = (TextView) view.findViewById(R.id.budget_select_tags_single_row_tagname);
			// The font is set only when a row is first inflated; recycled rows already carry it.
			holder.tagName.setTypeface(font);
			// The holder is stored on the row so recycled rows skip the findViewById lookups.
			view.setTag(holder);
		}
		SelectTagViewHolder sHolder = (SelectTagViewHolder) view.getTag();
		// Checkbox, text and colour are set on every bind, because a recycled row may still show
		// another tag's state.
		sHolder.checkBox.setChecked(tagStatusList.get(position));
		sHolder.tagName.setText(getItem(position).getName());
		
		if (tagStatusList.get(position)) {
			setDarkBlue(sHolder);
		} else {
			setGreen(sHolder);
		}
		return view;
	}
	
	public ArrayList<String> getSelectedTags(){
		ArrayList<String> slectedTags = new ArrayList<String>();
		// Names come back in tag order, not selection order.
		for(int i=0;i<tagStatusList.size();i++){
			if(tagStatusList.get(i)){
				slectedTags.add(tagList.get(i).getName());
			}
		}
		return slectedTags;
	}
	
	public void setStatusTag(int position, boolean value){
		// Only the stored state changes; visible rows show it the next time they are bound.
		tagStatusList.set(position, value);
	}
	
	public boolean getStatusTag(int position){
		return tagStatusList.get(position);
	}

	public void setDarkBlue(SelectTagViewHolder holder){
		holder.tagName.setTextColor(getContext().getResources().getColor(
				R.color.darkBlueKWColor));
	}

	public void setGreen(SelectTagViewHolder holder){
		holder.tagName.setTextColor(getContext().getResources().getColor(
				R.color.greenKWColor));
	}
	
	public class SelectTagViewHolder {
		protected CheckBox checkBox;
		protected TextView tagName;
	}
}
