/*
 * Shows and edits the positions (name, category, quantity) of one shopping list, whose id arrives
 * in the intent extra shopping_list_id. onCreate reads that id first, then builds the views and
 * the ShoppingListPositionsAdapter and fills the adapter from MySQLiteHelper for that id. An
 * inline three-field form adds a position, and each row's delete button removes one by its row
 * position. Every change reloads the whole list for the same id.
 */
package com.bellebex.kwitki.shoppingList;

import android.os.Bundle;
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
import com.bellebex.kwitki.tools.KwitkiNavigationBar;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;

public class ShoppingListPositionsActivity extends KwitkiActivity {
	private ListView shoppingListPositionsList;

	private RelativeLayout addNewPositionLayout;
	private Button addNewPositionButton;
	private Button addNewPositionOkButton;
	private Button addNewPositionCancelButton;
	private EditText addNewPositionProductNameEdit;
	private EditText addNewPositionProductCategoryEdit;
	private EditText addNewPositionProductQuantityEdit;
	
	private KwitkiNavigationBar topBar; 
	
	/**
	 * Stays 0 when the intent has no extras and becomes -1 when the extras lack the key; every
	 * load and insert uses it.
	 */
	private long shoppingListId;
	private ShoppingListPositionsAdapter positionsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list_products);
		// Must come before the first reload below, which queries by shoppingListId; the adapter
		// must also exist before that reload.
		getExtras();
		initViews();
		setListeners();
		positionsAdapter = new ShoppingListPositionsAdapter(this, onListItemButtonDeleteClick);
		updatePositionsAdapterList();

		shoppingListPositionsList.setAdapter(positionsAdapter);
	}

	private void initViews() {
		addNewPositionLayout = (RelativeLayout) findViewById(R.id.shopping_list_products_add_layout);
		addNewPositionButton = (Button) findViewById(R.id.shopping_list_products_add_new_button);
		addNewPositionOkButton = (Button) findViewById(R.id.shopping_list_products_add_new_button_ok);
		addNewPositionCancelButton = (Button) findViewById(R.id.shopping_list_products_add_new_button_cancel);
		shoppingListPositionsList = (ListView) findViewById(R.id.shopping_list_products_list);
		topBar = (KwitkiNavigationBar) findViewById(R.id.shopping_list_products_top_bar);
		((ImageView)topBar.findViewById(R.id.top_show_image)).setVisibility(View.GONE);
		addNewPositionProductNameEdit = (EditText) findViewById(R.id.shopping_list_products_add_name);
		addNewPositionProductCategoryEdit = (EditText) findViewById(R.id.shopping_list_products_add_category);
		addNewPositionProductQuantityEdit = (EditText) findViewById(R.id.shopping_list_products_add_quantity);
	}
	private void setListeners() {
		addNewPositionButton.setOnClickListener(onButtonsClickListener);
		addNewPositionOkButton.setOnClickListener(onButtonsClickListener);
		addNewPositionCancelButton.setOnClickListener(onButtonsClickListener);
		shoppingListPositionsList.setOnTouchListener(onListTouchListener);
	}

	private void clearEditTexts() {
		addNewPositionProductNameEdit.setText("");
		addNewPositionProductCategoryEdit.setText("");
		addNewPositionProductQuantityEdit.setText("");
	}

	View.OnClickListener onButtonsClickListener = new  View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopping_list_products_add_new_button:
				onButtonAddClick();
				break;
			case R.id.shopping_list_products_add_new_button_cancel:
				onButtonCancelAddProduct();
				break;
			case R.id.shopping_list_products_add_new_button_ok:
				onButtonOkAddProduct();
				break;
			}
		}

		
	};

	/**
	 * Shows the form in place of the add button and focuses the name field with the keyboard open.
	 */
	private void onButtonAddClick() {
		addNewPositionLayout.setVisibility(View.VISIBLE);
		addNewPositionButton.setVisibility(View.GONE);
		addNewPositionProductNameEdit.requestFocus();
		Tools.showSoftKeyboard(this, addNewPositionProductNameEdit);
	}

	private void onButtonCancelAddProduct() {
		addNewPositionLayout.setVisibility(View.GONE);
		addNewPositionButton.setVisibility(View.VISIBLE);
		clearEditTexts();
		Tools.hideSoftKeyboard(this, addNewPositionProductNameEdit);
	}

	/**
	 * Saves only when all three fields are non-empty; otherwise nothing happens and the form stays
	 * open. The quantity is passed on as text.
	 */
	private void onButtonOkAddProduct() {
		if(addNewPositionProductNameEdit.getText().length()>0 &&
				addNewPositionProductCategoryEdit.getText().length()>0 &&
				addNewPositionProductQuantityEdit.getText().length()>0){
			String name = addNewPositionProductNameEdit.getText().toString();
			String category = addNewPositionProductCategoryEdit.getText().toString();
			String quantity = addNewPositionProductQuantityEdit.getText().toString();
			// The SLPosition is built for the current list and not kept. The list is then reloaded
			// from the database, and the cancel path closes the form, clears the fields and hides
			// the keyboard.
			@SuppressWarnings("unused")
			SLPosition posiont = new SLPosition(getApplicationContext(), shoppingListId, name, category, quantity);
			updatePositionsAdapterList();
			onButtonCancelAddProduct();
		}
	}

	View.OnClickListener onListItemButtonDeleteClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MySQLiteHelper db = MySQLiteHelper.getInstance(getApplicationContext());
			// The button's tag is its row position as set by the adapter. It is turned into a
			// position id through the adapter's current data before deleting, and then the list is
			// reloaded.
			int position = (Integer) v.getTag();
			db.deleteSLPosition(positionsAdapter.getItem(position).getId());
			updatePositionsAdapterList();
		}
	};
	private void updatePositionsAdapterList(){
		MySQLiteHelper db = MySQLiteHelper.getInstance(getApplicationContext());
		// Reloads every position stored for shoppingListId and hands them to the adapter.
		positionsAdapter.setData((ArrayList<SLPosition>) db.getAllPositionsForShoppingList(shoppingListId));
	}

	private void getExtras(){
		if( getIntent().getExtras() != null){
			shoppingListId = getIntent().getExtras().containsKey("shopping_list_id") ? getIntent().getExtras().getLong("shopping_list_id")  : -1;
		}
	}
	
	View.OnTouchListener onListTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Redraws the rows when a touch on the list ends; returning false leaves the touch to
			// the ListView itself.
			if(event.getAction() == MotionEvent.ACTION_UP){
				positionsAdapter.notifyDataSetChanged();
			}
			
			return false;
		}
	};

}
