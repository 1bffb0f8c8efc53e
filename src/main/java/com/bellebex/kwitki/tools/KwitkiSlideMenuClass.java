/*
 * Builds the left sliding menu of a KwitkiActivity, with an expandable list of categories in group
 * 0 and receipt tags in group 1, both loaded from MySQLiteHelper, and tracks which filter the user
 * picked. The child-click listener and the all-receipts and warranty-only handlers share one
 * highlight state. lastcolored holds the highlighted row, the adapter's category and tag flag
 * lists mark the selection, and the two buttons switch between a white selected look and a
 * selector-drawn unselected look. The selected_* fields record the choice so that initFiltering
 * can reapply it after reloadData, and two helpers store an operation and a position in the
 * activity's private preferences.
 */
package com.bellebex.kwitki.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiExpandableAdapter;
import com.bellebex.kwitki.addnew.KwitkiSlideMenuChildItem;
import com.bellebex.kwitki.addnew.KwitkiSlideMenuParentItem;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.slide.tools.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class KwitkiSlideMenuClass {

	/**
	 * Values taken by selected_filtering.
	 */
	public static final int GET_ALL = 0;
	public static final int ON_WARRANTY = 1;
	public static final int CATEGORY = 2;
	public static final int TAGS = 3;
	public static final int FILTERING = 4;

	/**
	 * Index of the picked row within its group, or -1 before any pick; selected_tag_name and
	 * selected_category_id hold the picked tag's name or the picked category's id.
	 */
	public int selected_child_position = -1;
	public String selected_tag_name = null;
	public int selected_filtering = GET_ALL;
	public long selected_category_id = -1;

	KwitkiExpandableAdapter expadapter;
	ExpandableListView explist;
	View lastcolored;
	
	KwitkiActivity context;
	
	Button warrantyonly,allreceipts;

	private SlidingMenu slidingmenu;

	ArrayList<KwitkiSlideMenuParentItem> lista;

	/**
	 * init must run here, because the other methods use the adapter, list view and sliding menu
	 * that it creates.
	 */
	public KwitkiSlideMenuClass(KwitkiActivity context) {

		this.context = context;
		lista = new ArrayList<KwitkiSlideMenuParentItem>();

		init(context);

	}

/**
 * Rebuilds both groups from the database, then reapplies the stored filter so the highlight
 * survives the refresh.
 */
public void reloadData(){
	expadapter.insertList(getExptmplist());
	expadapter.notifyDataSetChanged();
	initFiltering();
}

	private void init(Context context) {

		setSlidingmenu(new SlidingMenu(context));
		getSlidingmenu().setMode(SlidingMenu.LEFT);
		getSlidingmenu().setTouchModeAbove(2);

		// Sets a behind offset of 50 dp converted to pixels, for example 100 px at density 2.0.
		getSlidingmenu().setBehindOffset((int) (50 * context.getResources().getDisplayMetrics().density));

		getSlidingmenu().setFadeDegree(0.35f);

		getSlidingmenu().attachToActivity((Activity) context,
				1);

		getSlidingmenu().setMenu(R.layout.kwitki_slide_menu);
		
		
		// The list view exists only after setMenu inflates the menu layout, so it is looked up
		// afterwards.
		explist = (ExpandableListView) ((Activity) context)
				.findViewById(R.id.expandableListview);
		lista = (ArrayList<KwitkiSlideMenuParentItem>) getExptmplist();
		expadapter = new KwitkiExpandableAdapter(context, lista);
		explist.setAdapter(expadapter);
		explist.expandGroup(0);
		explist.expandGroup(1);

		explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Clears the previous row and resets both buttons to the unselected look before
				// the clicked row is highlighted.
				lastColoredInvalidate();

				warrantyonly.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
				warrantyonly.setTextColor(Color.WHITE);
				allreceipts.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
				allreceipts.setTextColor(Color.WHITE);
				
				lastcolored=v;
				((TextView) (lastcolored.findViewById(R.id.textviewOption)))
						.setTextColor(Color.BLACK);
				
				v.setBackgroundResource(R.color.white);
				selected_child_position= childPosition;
				

				// Clears every flag in both groups, so only the clicked row ends up marked; a tag
				// cannot stay selected alongside a category.
				for (int i = 0; i < expadapter.getTagList().size(); i++) {
					expadapter.getTagList().set(i, false);
				}

				for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
					expadapter.getCategoryList().set(i, false);
				}

				// Group indexes follow the order in getExptmplist: 1 is tags and 0 is categories.
				if (groupPosition == 1) {
					 
				  	expadapter.getTagList().set(childPosition, true);
					
					selected_tag_name=((KwitkiSlideMenuChildItem) expadapter
							.getChild(groupPosition, childPosition)).getName();
					
					selected_filtering = TAGS;
					
					slidingmenu.showContent();
					((KwitkiActivity) context).
					getAgent().reportEvent("Receipt list", "Element of tag list selected","Hide slide menu and filter receipt by tag");
					
				} else if (groupPosition == 0) {
					 
					expadapter.getCategoryList().set(childPosition, true);
					
					selected_category_id=((KwitkiSlideMenuChildItem) expadapter
							.getChild(groupPosition, childPosition)).getId();
					
					selected_filtering = CATEGORY;
					
					slidingmenu.showContent();
					((KwitkiActivity) context).
					getAgent().reportEvent("Receipt list", "Element of category list selected","Hide slide menu and filter receipt by category");

				}
				expadapter.notifyDataSetChanged();
				// Returning true marks the click as handled.
				return true;
			}

		});

	}


	/**
	 * Reads categories and receipt tags fresh from the database on each call; each child keeps its
	 * display name together with the category id or tag id.
	 */
	private List<KwitkiSlideMenuParentItem> getExptmplist() {
		MySQLiteHelper database=MySQLiteHelper.getInstance(context.getApplicationContext());
		  List<KwitkiSlideMenuParentItem> list = new ArrayList<KwitkiSlideMenuParentItem>();
		  ArrayList<KwitkiSlideMenuChildItem> childs= new ArrayList<KwitkiSlideMenuChildItem>();
		  ArrayList<Category>categories=(ArrayList<Category>) database.getCategories();
		  for(Category k:categories){
			  childs.add(new KwitkiSlideMenuChildItem(k.getName(),k.getId_category()));
		  }
		  KwitkiSlideMenuParentItem parent= new KwitkiSlideMenuParentItem(context.getString(R.string.kwitki_listview_activity_type_kwit));
		  parent.setChildlist(childs);
		  ArrayList<KwitkiSlideMenuChildItem> childs2= new ArrayList<KwitkiSlideMenuChildItem>();
		  ArrayList<ReceiptTag> tags=(ArrayList<ReceiptTag>) database.getAllReceiptTagItems();
		  for(ReceiptTag g:tags){
			  childs2.add(new KwitkiSlideMenuChildItem(g.getName_tag(),g.getId_receip_tag()));
		  }
		  KwitkiSlideMenuParentItem parent2= new KwitkiSlideMenuParentItem(context.getString(R.string.kwitki_listview_activity_tag));
		  parent2.setChildlist(childs2);
		  list.add(parent);
		  list.add(parent2);

		  return list;
		 }
	
	
	/**
	 * Restores the last highlighted row to a transparent background with white text; it does
	 * nothing before the first highlight.
	 */
	void lastColoredInvalidate() {
		if (lastcolored != null) {
			lastcolored.setBackgroundResource(R.color.transparent);
			((TextView) (lastcolored.findViewById(R.id.textviewOption)))
					.setTextColor(Color.WHITE);
			lastcolored.invalidate();
		}
	}

	/**
	 * Marks the all-receipts button as selected and clears every category and tag flag, but leaves
	 * notifyDataSetChanged to the caller.
	 */
	void allreceiptsClick() {

		lastColoredInvalidate();

		

		warrantyonly.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
		warrantyonly.setTextColor(Color.WHITE);
		allreceipts.setBackgroundResource(R.color.white);
		allreceipts.setTextColor(Color.BLACK);
		
		for (int i = 0; i < expadapter.getTagList().size(); i++) {
			expadapter.getTagList().set(i, false);
		}

		for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
			expadapter.getCategoryList().set(i, false);
		}

	}

	/**
	 * Works like allreceiptsClick, but with the warranty-only button selected.
	 */
	void warrantyonlyclick() {

		lastColoredInvalidate();

		allreceipts.setBackgroundResource(R.drawable.slide_menu_warranty_selector);
		allreceipts.setTextColor(Color.WHITE);
		warrantyonly.setBackgroundResource(R.color.white);
		warrantyonly.setTextColor(Color.BLACK);
		
		for (int i = 0; i < expadapter.getTagList().size(); i++) {
			expadapter.getTagList().set(i, false);
		}

		for (int i = 0; i < expadapter.getCategoryList().size(); i++) {
			expadapter.getCategoryList().set(i, false);
		}

	}

	public void addNewParent(KwitkiSlideMenuParentItem new_parent) {

		lista.add(new_parent);
		expadapter.notifyDataSetChanged();

	}

	/**
	 * Adds the child to the first parent whose name equals Parent_text exactly; it returns false
	 * and changes nothing when no parent matches.
	 */
	public Boolean insertIntoExpandableList(String Parent_text,	KwitkiSlideMenuChildItem new_child) {

		int parent_index = -1;
		for (int i = 0; i < lista.size() && parent_index == -1; i++) {
			if (lista.get(i).getName().equals(Parent_text)) {
				parent_index = i;
			}
		}
		if (parent_index != -1) {
			lista.get(parent_index).addChild(new_child);
			expadapter.notifyDataSetChanged();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reapplies the current selection after reloadData. For CATEGORY and TAGS only the adapter
	 * flag is restored, because lastColoredInvalidate resets the last row's colours. A stored
	 * position past the end of the reloaded rows is skipped, so nothing is highlighted.
	 */
	void initFiltering() {
		switch (selected_filtering) {

		case GET_ALL:
			allreceiptsClick();
			break;
		case CATEGORY:
			 
			lastColoredInvalidate();
			if (expadapter.getCategoryList().size() > selected_child_position) {
				expadapter.getCategoryList().set(selected_child_position, true);
			}
		
			break;
		case ON_WARRANTY:
			warrantyonlyclick();
			break;
		case TAGS:
			 
			lastColoredInvalidate();
			if (expadapter.getTagList().size() > selected_child_position) {
				expadapter.getTagList().set(selected_child_position, true);
			}

			break;
		}
		expadapter.notifyDataSetChanged();
	}

	public SlidingMenu getSlidingmenu() {
		return slidingmenu;
	}

	public void setSlidingmenu(SlidingMenu slidingmenu) {
		this.slidingmenu = slidingmenu;
	}

	/**
	 * Stores the value under "operation" in the activity's private preferences; commit writes it
	 * synchronously.
	 */
	public void saveToReferencesOperation(int operation) {
		SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("operation", operation);
		editor.commit();
	}	
	
	/**
	 * Uses the same store, under the key "position".
	 */
	public void saveSelectedChildExpandableList(int position) {
		SharedPreferences prefs = context.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("position", position);
		editor.commit();
	}
}
