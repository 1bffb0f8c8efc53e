/*
 * Holds a shopping list's id, name, completed flag, owning user and positions. The empty
 * constructor is for lists read back from the database; the other one inserts a new list.
 */
package com.bellebex.kwitki.shoppingList;

import android.content.Context;

import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;

import java.util.ArrayList;

/**
 * A shopping list of the current user, kept on the device only.
 */
public class ShoppingList {

	private long id;
	private String name;
	private boolean completed;
	private long userId;
	private ArrayList<SLPosition> positions;

	public ShoppingList() {

	}

	/**
	 * Stores a new, not completed list for the current user and keeps its row id. An empty name is
	 * refused: nothing is stored and the id stays 0.
	 */
	public ShoppingList(Context context, String name) {
		this.name = name;
		// The owner is taken from the current user when the list is made, not passed in.
		this.userId = User.getCurrentUserId(context);
		// Starts empty. This constructor adds no positions, and setPositions replaces the whole
		// list.
		this.positions = new ArrayList<SLPosition>();
		// An empty name leaves id at 0, which tells a caller that the list was not stored.
		if (name.length() > 0) {
			MySQLiteHelper db = MySQLiteHelper.getInstance(context);
			this.id = db.createShoppingList(name, userId);
		}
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

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setPositions(ArrayList<SLPosition> positions) {
		this.positions = positions;
	}
}
