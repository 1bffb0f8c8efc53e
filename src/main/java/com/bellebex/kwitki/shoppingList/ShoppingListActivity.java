/*
 * Shows the current user's shopping lists and lets the user add or delete them. onCreate builds
 * the views, wires the listeners and creates the ShoppingListAdapter. Every refresh re-reads all
 * lists for the current user from MySQLiteHelper and hands them to that adapter. An inline form,
 * swapped in for the add button, collects a new list name. Each row's delete button reports its
 * row position through onListItemDeleteButtonClickListener. onResume reloads the data, so changes
 * made on the positions screen show when the user comes back.
 */
package com.bellebex.kwitki.shoppingList;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.Tools;

public class ShoppingListActivity extends KwitkiActivity {
	private Button addNewListButton;
	private Button  addNewListOkButton;
	private Button addNewListCancelButton;
	private RelativeLayout addNewListLayout;
	private ListView shoppingList;
	private EditText addNewListEditText;
	private KwitkiNavigationBar topBar;
	
	private ShoppingListAdapter shoppingListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kwitki_shopping_list);
		initViews();
		setListeners();
		setData();
	}
	
	@Override
	protected void onResume() {
		// Reloads on every resume, including the first one after onCreate; shoppingListAdapter
		// exists by then because onCreate has already run setData. Passing false clears the
		// adapter's record of a user checkbox tap.
		updateShoppingListAdapter(false);
		super.onResume();
	}

	private void initViews(){
		Typeface font = Typeface.createFromAsset(getAssets(), "MuseoSans-700.otf");
		addNewListLayout = (RelativeLayout) findViewById(R.id.shopping_list_add_new_layout);
		shoppingList = (ListView) findViewById(R.id.shopping_list_activity_list);
		topBar = (KwitkiNavigationBar) findViewById(R.id.shopping_list_activity_top_bar);
		addNewListButton = (Button) findViewById(R.id.shopping_list_activity_add_new_list);
		addNewListOkButton = (Button) findViewById(R.id.shopping_list_add_new_button_ok);
		addNewListCancelButton = (Button) findViewById(R.id.shopping_list_add_new_button_cancel);
		addNewListEditText = (EditText) findViewById(R.id.shopping_list_add_new_text_field);
		((ImageView)topBar.findViewById(R.id.top_show_image)).setVisibility(View.GONE);
		// The right bar button is made visible here and later closes this screen.
		topBar.getButtonRight().setVisibility(View.VISIBLE);
		topBar.setRightButtonBackground(R.drawable.navigation_bar_list_selector);
		
		addNewListOkButton.setTypeface(font);
		addNewListCancelButton.setTypeface(font);
		addNewListButton.setTypeface(font);
	}
	
	private void setListeners(){
		addNewListButton.setOnClickListener(onButtonClickListener);
		topBar.getButtonRight().setOnClickListener(onButtonClickListener);
		addNewListOkButton.setOnClickListener(onButtonClickListener);
		addNewListCancelButton.setOnClickListener(onButtonClickListener);
		shoppingList.setOnTouchListener(onListTouchListener);
	}
	
	
	
	/**
	 * Re-reads the current user's lists and rebuilds the adapter's row state: setData hides every
	 * row's delete button and resets each check flag from that list's completed status.
	 */
	private void updateShoppingListAdapter(boolean checkBoxClicked){
		MySQLiteHelper db = MySQLiteHelper.getInstance(this);
		
		shoppingListAdapter.setData(db.getAllShoppingLists(User.getCurrentUserId(getApplicationContext())), checkBoxClicked);
		shoppingListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The adapter must be created before the first update and filled before it is attached, since
	 * its count reads the list that setData supplies.
	 */
	private  void setData(){
		shoppingListAdapter = new ShoppingListAdapter(this, onListItemDeleteButtonClickListener);
		updateShoppingListAdapter(false);
		shoppingList.setAdapter(shoppingListAdapter);
	}

	View.OnClickListener onButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopping_list_add_new_button_ok:
				addNewListButtonOkClick();
				break;
			case R.id.shopping_list_add_new_button_cancel:
				addNewListButtonCancelClick();
				break;
			case R.id.shopping_list_activity_add_new_list:
				addNewListButtonClick();
				break;
			// The navigation bar's right button closes this screen.
			case R.id.navigationBarRightButton:
				finish();
				break;
			}
		}

		
	};
	
	private void addNewListButtonClick(){
		addNewListLayout.setVisibility(View.VISIBLE);
		addNewListButton.setVisibility(View.GONE);
		addNewListEditText.requestFocus();
		Tools.showSoftKeyboard(this, addNewListEditText);
	}
	
	/**
	 * The ShoppingList is built from the typed name and not kept, and the adapter is then refilled
	 * from the database for the current user. The form closes and the keyboard hides only when the
	 * name is non-empty; otherwise the form stays open.
	 */
	private void addNewListButtonOkClick(){
		@SuppressWarnings("unused")
		ShoppingList sl = new ShoppingList(this, addNewListEditText.getText().toString());
		MySQLiteHelper db = MySQLiteHelper.getInstance(this);
		shoppingListAdapter.setData(
				db.getAllShoppingLists(User.getCurrentUserId(getApplicationContext())), false);
		shoppingListAdapter.notifyDataSetChanged();
		if (addNewListEditText.getText().length() > 0) {
			addNewListLayout.setVisibility(View.GONE);
			addNewListButton.setVisibility(View.VISIBLE);
			addNewListEditText.setText("");
			Tools.hideSoftKeyboard(this, addNewListEditText);

		} 
	
	}
	
	private void addNewListButtonCancelClick(){
		addNewListLayout.setVisibility(View.GONE);
		addNewListButton.setVisibility(View.VISIBLE);
		addNewListEditText.setText("");
		Tools.hideSoftKeyboard(this, addNewListEditText);
	}
	
	
	
	/**
	 * Each delete button's tag holds its row position, set by the adapter in getView. The position
	 * is mapped to a list id through the adapter's current data and that list is deleted. The
	 * reload then hides all delete buttons again.
	 */
	View.OnClickListener onListItemDeleteButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			
			Log.i("shopping list ", " delete button position " +position+ " adapter size "+shoppingListAdapter.getCount());
			
			MySQLiteHelper db = MySQLiteHelper.getInstance(getApplicationContext());
			db.deleteShoppingList(shoppingListAdapter.getItem(position).getId());
			
			updateShoppingListAdapter(false);
			
		}
	};
	
	
	View.OnTouchListener onListTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When a touch on the list ends, the rows are redrawn so their check and delete-button
			// states are applied again; returning false leaves the touch to the ListView's own
			// handling.
			if(event.getAction() == MotionEvent.ACTION_UP){
				shoppingListAdapter.notifyDataSetChanged();
			}
			
			return false;
		}
	};
}
