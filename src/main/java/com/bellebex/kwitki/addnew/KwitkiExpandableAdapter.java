/*
 * Feeds an Android ExpandableListView from a list of parent items, each with its own child list,
 * and inflates one row layout for parents and another for children. Beside the items it keeps
 * three lists of Boolean flags, one for each fixed group index 0, 1 and 2. A child row is drawn
 * black on white when its flag is true and white on transparent when it is false. The flag lists
 * are built by the constructor and rebuilt by insertList. The getters hand out the live lists, so
 * a caller that flips an entry changes what the next bind draws.
 */
package com.bellebex.kwitki.addnew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.kwitki.R;

import java.util.ArrayList;
import java.util.List;

public class KwitkiExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<KwitkiSlideMenuParentItem> lista;
	/**
	 * Flags per child: categoryList goes with group 0, myExpensesList with group 1 and tagList
	 * with group 2. getChildView indexes them by child position, so each must be at least as long
	 * as its group's child list.
	 */
	private List<Boolean> categoryList,tagList,myExpensesList;
	/**
	 * Only stored and returned by the two accessors at the end; nothing in this adapter reads it.
	 */
	private boolean groupCollapsed = false;
	
	public KwitkiExpandableAdapter(Context context,List<KwitkiSlideMenuParentItem> lista) {
		this.context = context;
		this.lista = lista;
		
		this.categoryList = new ArrayList<Boolean>();
		this.tagList = new ArrayList<Boolean>();
		this.myExpensesList = new ArrayList<Boolean>();
	
			// lista must hold at least three groups, because groups 0, 1 and 2 are read here
			// without a size check; with fewer groups this throws IndexOutOfBoundsException.
			for (int j = 0; j < lista.get(0).getChildlist().size();j++) {
				this.categoryList.add(false);
			}
			for (int k = 0; k < lista.get(1).getChildlist().size();k++) {
				this.myExpensesList.add(false);
			}
			for (int k = 0; k < lista.get(2).getChildlist().size();k++) {
				this.tagList.add(false);
			}
			for (int k = 0; k < lista.get(2).getChildlist().size();k++) {
				this.myExpensesList.add(false);
			}
	
		
	}
	
	/**
	 * Swaps in a new group list and rebuilds all three flag lists as all false, one entry per
	 * child of groups 0, 1 and 2, which clears any selection; the same three-group minimum
	 * applies.
	 */
	public void insertList(List<KwitkiSlideMenuParentItem> list)
	{
		this.lista = list;
		this.categoryList = new ArrayList<Boolean>();
		this.tagList = new ArrayList<Boolean>();
		this.myExpensesList = new ArrayList<Boolean>();
		
		
		for (int j = 0; j < lista.get(0).getChildlist().size();j++) {
			this.categoryList.add(false);
		}
		for (int k = 0; k < lista.get(1).getChildlist().size();k++) {
			this.myExpensesList.add(false);
		}
		for (int l = 0; l < lista.get(2).getChildlist().size();l++) {
			this.tagList.add(false);
		}
		}
		

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return lista.get(groupPosition).getChildlist().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which hasStableIds reports as stable, so they stay stable only
		// while the lists keep their order.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
			// Recycled rows carry their ViewHolder in the tag, so the TextView lookup happens only
			// when a row is first inflated.
			if (convertView == null) {	
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.kwitki_slide_menu_single_row, null);
				holder = new ViewHolder();	
				holder.wartosc = (TextView) convertView.findViewById(R.id.textviewOption);
				convertView.setTag(holder);		
			}
			else {
				holder = (ViewHolder) convertView.getTag();
				
			}
		    
			KwitkiSlideMenuChildItem child = (KwitkiSlideMenuChildItem) getChild(groupPosition, childPosition);
			
		    holder.wartosc.setText(child.getName());
		    
		    
		   // Colours are set in both branches because convertView may come from a row that was
		   // drawn selected; for example, categoryList [false, true] makes child 1 of group 0
		   // black on white. Groups past index 2 get no colour change here and keep whatever the
		   // recycled row had.
		   if(groupPosition == 0)
		    {
		    	if(categoryList.get(childPosition))
		    	{
		    		 holder.wartosc.setTextColor(Color.BLACK);
		    		convertView.setBackgroundResource(R.color.white);
		    	}else{
		    		 holder.wartosc.setTextColor(Color.WHITE);
		    		convertView.setBackgroundResource(R.color.transparent);
		    	}
		    }else if(groupPosition == 1)
		    {
		    	if(myExpensesList.get(childPosition))
		    	{
		    		 holder.wartosc.setTextColor(Color.BLACK);
		    		convertView.setBackgroundResource(R.color.white);
		    	}else{
		    		 holder.wartosc.setTextColor(Color.WHITE);
		    		convertView.setBackgroundResource(R.color.transparent);
		    	}
		    }else if(groupPosition == 2)
		    {
		    	if(tagList.get(childPosition))
		    	{
		    		 holder.wartosc.setTextColor(Color.BLACK);
		    		convertView.setBackgroundResource(R.color.white);
		    	}else{
		    		 holder.wartosc.setTextColor(Color.WHITE);
		    		convertView.setBackgroundResource(R.color.transparent);
		    	}
		    }
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lista.get(groupPosition).getChildlist().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return lista.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return lista.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		
			if (convertView == null) {	
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.kwitki_slide_menu_parent_single_row, null);
				holder = new ViewHolder();	
				holder.wartosc = (TextView) convertView.findViewById(R.id.textviewParentName);
				holder.image = (ImageView) convertView.findViewById(R.id.parent_image);
				convertView.setTag(holder);		
			}
			else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			
			KwitkiSlideMenuParentItem parents= (KwitkiSlideMenuParentItem) getGroup(groupPosition);
			
		    holder.wartosc.setText(parents.getName());
		    
		    // The arrow points up for an expanded group and down for a collapsed one.
		    if(isExpanded) holder.image.setImageResource(R.drawable.receipts_details_arrow_up);
		    else holder.image.setImageResource(R.drawable.receipts_details_arrow_down);
		    
			
		    
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Shared by both row types: child rows fill only wartosc, while parent rows fill wartosc and
	 * image.
	 */
	class ViewHolder
	{
		TextView wartosc;
		ImageView image;
	}

	/**
	 * Returns the field itself rather than a copy, so edits by the caller show up on the next
	 * redraw.
	 */
	public List<Boolean> getCategoryList() {
		return categoryList;
	}

	/**
	 * Replaces the flags for group 0; the new list needs one entry per child of that group, or
	 * getChildView will throw.
	 */
	public void setCategoryList(List<Boolean> categoryList) {
		this.categoryList = categoryList;
	}

	public List<Boolean> getTagList() {
		return tagList;
	}

	public void setTagList(List<Boolean> tagList) {
		this.tagList = tagList;
	}

	public List<Boolean> getMyExpensesList() {
		return myExpensesList;
	}

	public void setMyExpensesList(List<Boolean> myExpensesList) {
		this.myExpensesList = myExpensesList;
	}
	
	public void setGroupCollapsed(boolean collapse)
	{
		this.groupCollapsed = collapse; 
	}
	public boolean isGroupCollapsed()
	{
		return this.groupCollapsed;
	}
}
