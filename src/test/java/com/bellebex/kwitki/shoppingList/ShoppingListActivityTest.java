/*
 * Robolectric tests that drive the shopping-list screens as a user would, with clicks and
 * synthetic touch gestures, then check the result both in the ListView adapters and in the lists
 * and positions stored through MySQLiteHelper. The private helpers keep one order of steps: act on
 * a view, idle the main looper so work the screen posted has run, and only then fetch rows through
 * row(). row() lays the list out again, so the view it returns is the one the list shows after the
 * change. Each test builds its activities fresh and reads the database through the application
 * context.
 */
package com.bellebex.kwitki.shoppingList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivityTest;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ServerTestRunner.class)
public class ShoppingListActivityTest {

	@Test
	public void listsAreAddedMarkedDoneDeletedAndOpened() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the first click.
		ShoppingListActivity activity = Robolectric.buildActivity(ShoppingListActivity.class).setup().get();
		ListView lists = (ListView) activity.findViewById(R.id.shopping_list_activity_list);
		addList(activity, "Sobota");
		addList(activity, "Niedziela");
		assertEquals(2, lists.getAdapter().getCount());
		// The first row must show the first list added.
		assertEquals("Sobota", ((TextView) row(lists, 0).findViewById(R.id.shopping_list_single_row_list_name)).getText());

		// Ticking the status control of the Sobota row must mark that list completed in the
		// database; the test takes get(0) to be the same list the first row shows.
		row(lists, 0).findViewById(R.id.shopping_list_single_row_list_status).performClick();
		assertTrue(database().getAllShoppingLists(User.getCurrentUserId(activity)).get(0).isCompleted());

		// swipeLeft moves from x 300 to x 150 and then idles, which must leave the second row's
		// delete button visible before it is clicked.
		swipeLeft(row(lists, 1));
		// row() is called again instead of reusing the earlier view, because it lays the list out
		// anew and returns the child now at that position.
		View delete = row(lists, 1).findViewById(R.id.shopping_list_single_row_delete_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, database().getAllShoppingLists(User.getCurrentUserId(activity)).size());
		// The deletion must show both in the database and in the adapter, leaving only Sobota.
		assertEquals(1, lists.getAdapter().getCount());

		// tap moves from 100 to 100, a touch that goes nowhere. It must start
		// ShoppingListPositionsActivity with the row's adapter id under shopping_list_id. The
		// default of -1 makes a missing extra fail, unless the id itself were -1.
		tap(row(lists, 0));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShoppingListPositionsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(lists.getAdapter().getItemId(0), open.getLongExtra("shopping_list_id", -1));
	}

	@Test
	public void positionsAreAddedTickedAndDeleted() {
		// The list is made directly rather than through the UI. Its id reaches the positions
		// screen in the same extra that the list screen sets.
		long id = new ShoppingList(RuntimeEnvironment.getApplication(), "Sobota").getId();
		Activity activity = Robolectric.buildActivity(ShoppingListPositionsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShoppingListPositionsActivity.class).putExtra("shopping_list_id", id)).setup().get();
		ListView positions = (ListView) activity.findViewById(R.id.shopping_list_products_list);
		addPosition(activity, "Mleko", "nabiał", "2");
		addPosition(activity, "Chleb", "pieczywo", "1");
		View first = row(positions, 0);
		// The first row's name, category and quantity are joined with spaces and must read back as
		// they were typed.
		assertEquals("Mleko nabiał 2", text(first, R.id.shopping_list_positions_single_row_name) + " "
				+ text(first, R.id.shopping_list_positions_single_row_list_category) + " " + text(first, R.id.shopping_list_positions_single_row_quantity));
		KwitkiListViewActivityTest.sideBySide(first.findViewById(R.id.shopping_list_positions_single_row_status),
				first.findViewById(R.id.shopping_list_positions_single_row_name), first.findViewById(R.id.shopping_list_positions_single_row_quantity));

		first.findViewById(R.id.shopping_list_positions_single_row_status).performClick();
		// Ticking the first row's status must set isStatus on the first stored position.
		assertTrue(database().getAllPositionsForShoppingList(id).get(0).isStatus());

		// The second position, Chleb, is swiped and deleted, which must leave one position in the
		// database and one row.
		swipeLeft(row(positions, 1));
		row(positions, 1).findViewById(R.id.shopping_list_positions_single_row_delete_button).performClick();
		assertEquals(1, database().getAllPositionsForShoppingList(id).size());
		assertEquals(1, positions.getAdapter().getCount());
	}

	@Test
	public void aListIsDoneWhenAllItsPositionsAreTickedAndNeedsAName() {
		ActivityController<ShoppingListActivity> controller = Robolectric.buildActivity(ShoppingListActivity.class).setup();
		ShoppingListActivity activity = controller.get();
		ListView lists = (ListView) activity.findViewById(R.id.shopping_list_activity_list);
		// An empty name adds nothing, and the add form stays visible for another try.
		addList(activity, "");
		assertEquals(0, lists.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shopping_list_add_new_layout).getVisibility());

		addList(activity, "Sobota");
		// The adapter id of the named list is the key the positions below are stored under.
		long id = lists.getAdapter().getItemId(0);
		// The positions are made directly under the list's id. A separately built positions screen
		// shows them from the same stored data.
		new SLPosition(activity, id, "Mleko", "nabiał", "2");
		new SLPosition(activity, id, "Chleb", "pieczywo", "1");
		ListView positions = (ListView) Robolectric.buildActivity(ShoppingListPositionsActivity.class,
				new Intent(activity, ShoppingListPositionsActivity.class).putExtra("shopping_list_id", id)).setup().get()
				.findViewById(R.id.shopping_list_products_list);
		row(positions, 0).findViewById(R.id.shopping_list_positions_single_row_status).performClick();
		// Pausing and resuming the list screen gives it a fresh resume before each check. With one
		// of the two positions ticked, its checkbox must stay clear; with both ticked, it must be
		// set.
		controller.pause().resume();
		assertFalse(((CheckBox) row(lists, 0).findViewById(R.id.shopping_list_single_row_list_status)).isChecked());
		row(positions, 1).findViewById(R.id.shopping_list_positions_single_row_status).performClick();
		controller.pause().resume();
		assertTrue(((CheckBox) row(lists, 0).findViewById(R.id.shopping_list_single_row_list_status)).isChecked());
	}

	/**
	 * Every database check goes through MySQLiteHelper.getInstance on the application context.
	 */
	private static MySQLiteHelper database() {
		return MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void addList(Activity activity, String name) {
		// The add button opens the name field and the OK click stores the list. Idling the main
		// looper then lets what the screen posted run before the caller looks at the adapter.
		activity.findViewById(R.id.shopping_list_activity_add_new_list).performClick();
		((EditText) activity.findViewById(R.id.shopping_list_add_new_text_field)).setText(name);
		activity.findViewById(R.id.shopping_list_add_new_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addPosition(Activity activity, String name, String category, String quantity) {
		// Same steps as addList, but with three fields: name, category and quantity, the last one
		// entered as text.
		activity.findViewById(R.id.shopping_list_products_add_new_button).performClick();
		((EditText) activity.findViewById(R.id.shopping_list_products_add_name)).setText(name);
		((EditText) activity.findViewById(R.id.shopping_list_products_add_category)).setText(category);
		((EditText) activity.findViewById(R.id.shopping_list_products_add_quantity)).setText(quantity);
		activity.findViewById(R.id.shopping_list_products_add_new_button_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row as the list shows it now. */
	private static View row(ListView list, int position) {
		// An exact 480 by 800 measure followed by a layout makes the ListView create child views
		// for the rows that fit, so rows exist without a window.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are counted from the first visible row, hence the subtraction: with first
		// visible 0, position 1 is child 1. A row that does not fit gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void swipeLeft(View row) {
		touch(row, 300, 150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View row) {
		touch(row, 100, 100);
	}

	private static void touch(View row, float from, float to) {
		// All three events share the down time, come 10 ms apart at y 20, and put the move at the
		// midpoint of from and to. So 300 to 150 passes 225, and 100 to 100 stays put.
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, to, 20, 0));
	}
}
