/*
 * Contract for storing T objects by long id and building a T from a Cursor row.
 */
package com.bellebex.kwitki.data;

import android.database.Cursor;

import java.util.List;

public interface CRUD<T> {
	T create(T t);

	void update(T t);

	T getSingleItem(long id);

	List<T> getAllItems();

	void delete(long id);

	public T cursorToObject(Cursor cursor);

}
