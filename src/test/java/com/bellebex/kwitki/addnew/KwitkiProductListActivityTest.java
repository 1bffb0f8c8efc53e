/*
 * Drives a receipt's product list: a tap on a row opens its product for editing, a swipe deletes
 * it, and the add button adds one. After each change the server's receipt and the local database
 * must agree on the total and the product count. openProducts seeds two positions and an attribute
 * 21 of 7.5, so each later total is that sum moved by one change. The receipt id, the posting and
 * the main-looper idling come from KwitkiProductDetailsTest. Async tasks run on the calling
 * thread, so their results are in place once idle returns.
 */
package com.bellebex.kwitki.addnew;

import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.id;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.idle;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.openFromList;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.post;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.serverReceipt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.server.ServerTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class KwitkiProductListActivityTest {

	@Before
	public void synchronousTasks() {
		// AsyncTask work runs inline on the caller, so each click's background part has finished
		// before the next line asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static ActivityController<KwitkiProductListActivity> openProducts() throws Exception {
		// The list is reached the way a user gets there: the details screen's product button
		// starts it, and the activity is built from the intent it started. The two positions, 3.5
		// and 4, add up to the 7.5 set on attribute 21.
		KwitkiProductDetails details = openFromList("add-position&data={\"1\":\"Mleko\",\"8\":3.5}",
				"add-position&data={\"1\":\"Chleb\",\"8\":4}", "edit-attribute&attr_id=21&attr_value=7.5");
		details.productstable.performClick();
		ActivityController<KwitkiProductListActivity> products = Robolectric.buildActivity(KwitkiProductListActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		idle();
		return products;
	}

	/** A tap, or a swipe from fromX to toX, on the product's row as the list's adapter draws it. */
	static void touch(ListView list, String name, float fromX, float toX) {
		// Linear search by name. The name must be among the adapter's items, or the loop walks
		// past the last one.
		int position = 0;
		while (!((Product) list.getAdapter().getItem(position)).getName().equals(name))
			position++;
		// A fresh row from the adapter, not an on-screen child, so the row's touch handling is
		// reached whatever is scrolled into view.
		View row = list.getAdapter().getView(position, null, list);
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		// Down, a midpoint move and up, 20 ms apart, make the gesture a drag when the two x values
		// differ and a tap when they are equal.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
		// The swipe only reveals the row's delete button; this click on it is what deletes.
		if (fromX != toX)
			row.findViewById(R.id.buttonproductDelete).performClick();
	}

	/**
	 * Checks one total in three places: key "21" of the server's receipt, the sum of key "8" over
	 * its positions, and the local receipt's price. The position count is checked on the server
	 * and locally. Example: after Jajka at 2 is added, 3.5 + 4 + 2 gives 9.5 over 3 positions.
	 */
	static void assertTotal(double total, int products) throws Exception {
		JSONObject onServer = serverReceipt();
		assertEquals(total, onServer.getDouble("21"), 0.001);
		JSONArray positions = onServer.getJSONArray("positions");
		double sum = 0;
		for (int i = 0; i < positions.length(); i++)
			sum += positions.getJSONObject(i).getDouble("8");
		assertEquals(total, sum, 0.001);
		assertEquals(products, positions.length());
		MySQLiteHelper database = MySQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(total, database.getSingleReceipt(id).getPrice(), 0.001);
		assertEquals(products, database.getAllProductsForReceiptId(id).size());
	}

	@Test
	public void listsTheProductsAndGoesBack() throws Exception {
		ActivityController<KwitkiProductListActivity> controller = openProducts();
		KwitkiProductListActivity products = controller.get();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < products.productlist.getAdapter().getCount(); i++)
			names.add(((Product) products.productlist.getAdapter().getItem(i)).getName());
		assertEquals(new HashSet<String>(Arrays.asList("Mleko", "Chleb")), names);

		// a long list, reloaded, then shown from its end at once, as after a jump down it
		for (int i = 0; i < 20; i++)
			post("document_id=" + id + "&mode=add-position&data={\"1\":\"Produkt" + i + "\",\"8\":1}");
		// Pause and resume bring the 20 posted positions into the list: 2 + 20 makes 22 rows,
		// positions 0 to 21.
		controller.pause().resume();
		idle();
		products.productlist.setSelection(21);
		idle();
		// Selecting the last row must leave it the last visible one, so the list shows its end
		// straight away.
		assertEquals(21, products.productlist.getLastVisiblePosition());
		products.topbar.getButtonLeft().performClick();
		assertTrue(products.isFinishing());
	}

	@Test
	public void theTotalFollowsAddingEditingAndDeletingProducts() throws Exception {
		ActivityController<KwitkiProductListActivity> products = openProducts();
		products.get().addProduct.performClick();
		KwitkiAddProductActivity add = Robolectric.buildActivity(KwitkiAddProductActivity.class,
				shadowOf(products.get()).getNextStartedActivity()).setup().get();
		add.name.setText("Jajka");
		// A lone "." counts as an empty price. It is refused with a dialog and the screen stays
		// open.
		add.price.setText(".");
		add.addproduct.performClick();
		assertEquals(add.getString(R.string.kwitki_add_product_empty_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		add.price.setText("2");
		add.addproduct.performClick();
		idle();
		assertTrue(add.isFinishing());
		// 3.5 + 4 + 2 = 9.5 over three positions.
		assertTotal(9.5, 3);

		// Resumed so the list holds the new product before its rows are touched.
		products.pause().resume();
		idle();
		// Equal x values make a tap, which starts the edit screen for Mleko.
		touch(products.get().productlist, "Mleko", 100, 100);
		Intent edit = shadowOf(products.get()).getNextStartedActivity();
		KwitkiAddProductActivity editing = Robolectric.buildActivity(KwitkiAddProductActivity.class, edit).setup().get();
		assertEquals("Mleko", editing.name.getText().toString());
		editing.price.setText("5");
		editing.addproduct.performClick();
		idle();
		assertTrue(editing.isFinishing());
		// Mleko goes from 3.5 to 5: 5 + 4 + 2 = 11, still three positions.
		assertTotal(11, 3);

		products.pause().resume();
		idle();
		// A drag from 300 to 100 reveals the delete button. Chleb at 4 goes, leaving 5 + 2 = 7
		// over two positions.
		touch(products.get().productlist, "Chleb", 300, 100);
		idle();
		assertTotal(7, 2);
		assertEquals(2, products.get().productlist.getAdapter().getCount());
	}
}
