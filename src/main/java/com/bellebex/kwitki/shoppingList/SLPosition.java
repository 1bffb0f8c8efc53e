/*
 * Holds one shopping-list item: its row id, its name, quantity and category as free text, its
 * bought status and the id of the list it belongs to. The empty constructor builds an item to fill
 * from an existing row; the other one inserts a row at once.
 */
package com.bellebex.kwitki.shoppingList;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;

/**
 * Shopping List Position: one product of a shopping list. status is true once it is bought.
 */
public class SLPosition {

	private long id;
	private String name;
	private String quantity;
	private String category;
	/**
	 * Left false by both constructors.
	 */
	private boolean status;
	private long shoppingListId;

	public SLPosition() {

	}

	/**
	 * Stores a new, not bought position of the list shoppingListId and keeps its row id.
	 */
	public SLPosition(Context context, long shoppingListId, String name, String category, String quantity) {
		this.shoppingListId = shoppingListId;
		this.name = name;
		this.category = category;
		this.quantity = quantity;
		MySQLiteHelper db = MySQLiteHelper.getInstance(context);
		// The insert happens during construction, so every object built this way becomes a new
		// row. Rows that already exist go through the empty constructor and setters. The id is
		// whatever createShoppingListPosition returns.
		this.id = db.createShoppingListPosition(shoppingListId, name, category, quantity);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setShoppingListId(long shoppingListId) {
		this.shoppingListId = shoppingListId;
	}
}
