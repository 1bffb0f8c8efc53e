/*
 * Robolectric tests drive the receipt list screen against the server reached at
 * ConnectionManager's URLs. Each test registers and logs in a fresh user, creates receipts on the
 * server with form POSTs, and syncs the first page into the local SQLite store. It then opens the
 * list the way the welcome screen starts it. Assertions read laid-out rows, adapters, fragments,
 * started intents and the server's replies. AsyncTask work runs inline, but the main looper is
 * paused, so every tap or broadcast is followed by an explicit idle before its effects are
 * checked.
 */
package com.bellebex.kwitki.addnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.KwitkiDisplayListImageActivity;
import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.budgets.BudgetsActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.myexpenses.ExpensesActivity;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class KwitkiListViewActivityTest {

	private Context context;
	private User user;

	@Before
	public void signIn() throws IOException {
		// Background AsyncTask work runs on the calling thread as soon as it is executed, instead
		// of on a pool the test would have to wait for.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		user = signIn(context);
	}

	/** A user registered on the server with e-mail and password, logged in as the app logs one in. */
	public static User signIn(Context context) throws IOException {
		// nanoTime makes the address differ on every call, so each call registers a new account
		// rather than reusing one.
		String email = "u" + System.nanoTime() + "@example.com";
		HttpURLConnection connection = (HttpURLConnection) new URL(ConnectionManager.urlLogin).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("mode=register&password=secret&email=" + email).getBytes(StandardCharsets.UTF_8));
		// Reading the reply makes the registration request complete before the login below; the
		// reply itself is not checked.
		connection.getInputStream().readAllBytes();
		// The app's own login call must return 1 and leave the user, with its token, in shared
		// preferences, where the next line reads it.
		assertEquals(1, ConnectionManager.postLogin(context, email, "secret", 0));
		return User.getCurrentUserFromSharedPreferences(context);
	}

	/** A form POST to the server's document API with the user's token. */
	public static String post(User user, Object... fields) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ConnectionManager.URL_DATA).openConnection();
		connection.setDoOutput(true);
		// The token travels in a request header, not in the form body.
		connection.setRequestProperty("token", user.getToken());
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		StringBuilder body = new StringBuilder();
		// fields alternate between name and value, and only values are URL-encoded: post(user,
		// "mode", "edit-tag", "tag_value", "dom") sends mode=edit-tag&tag_value=dom. An odd number
		// of fields throws ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the body sends the request; the reply comes back as text so callers can parse
		// it, as JSON in the delete test.
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A receipt read by the server (documents-state), with its shop, first product and price. */
	public static long receipt(User user, String shop, String product, double price) throws Exception {
		// readReceipt gives the id of a receipt the server has already read. The three posts then
		// set attribute 50 to the shop, add the product as position 0 and set attribute 21 to the
		// price.
		long id = ServerCalls.readReceipt(user);
		post(user, "mode", "edit-attribute", "document_id", id, "attr_id", 50, "attr_value", shop);
		// The position's JSON holds the product under key 1 and the price under key 8, printed as
		// a Java double, so price 80 becomes {"1":"Farba","8":80.0}.
		post(user, "mode", "add-position", "document_id", id, "position_lp", 0, "data", "{\"1\":\"" + product + "\",\"8\":" + price + "}");
		post(user, "mode", "edit-attribute", "document_id", id, "attr_id", 21, "attr_value", price);
		return id;
	}

	static void idle() {
		// Runs every task already due on the paused main looper, but none posted with a delay.
		// Tests idle after each tap so that handlers and fragment changes have happened before
		// they assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private KwitkiListViewActivity openList() {
		// The welcome screen decides which activity comes next, and the list is built from that
		// exact Intent so it gets whatever extras welcome put on it.
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, next).setup().get();
		// Lets the loading and layout work the list posted during setup finish before any rows are
		// read.
		idle();
		return list;
	}

	private static ListView rows(KwitkiListViewActivity list) {
		return (ListView) list.findViewById(R.id.listviewItems);
	}

	/** The receipt rows (ad placeholders left out), laid out as the list shows them. */
	static List<View> receiptRows(ListView rows) {
		List<View> shown = new ArrayList<View>();
		// Only laid-out children are visited: child i stands for adapter position firstVisible +
		// i, and the bound on getCount skips children past the adapter's items. Every item must be
		// a Receipt, or the cast fails.
		for (int i = 0; i < rows.getChildCount() && rows.getFirstVisiblePosition() + i < rows.getCount(); i++) {
			if (((Receipt) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).getIs_done() != 2) {
				shown.add(rows.getChildAt(i));
			}
		}
		return shown;
	}

	/** Each view shows some width, left of the next one, none drawn over another. */
	public static void sideBySide(View... views) {
		// right starts at Integer.MIN_VALUE, so the first view need only be wider than zero; each
		// later one must start at or after the previous right edge. A view at x 0 that is 100 px
		// wide followed by one at x 100 passes, while a second view at x 90 fails.
		for (int i = 0, right = Integer.MIN_VALUE; i < views.length; i++) {
			int[] at = new int[2];
			views[i].getLocationOnScreen(at);
			assertTrue("view " + i + " is " + views[i].getWidth() + " px wide", views[i].getWidth() > 0);
			assertTrue("view " + i + " starts at " + at[0] + ", left of " + right, at[0] >= right);
			right = at[0] + views[i].getWidth();
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the slide menu's entry of that name. */
	private static void tapMenu(KwitkiListViewActivity list, String name) {
		ExpandableListView menu = (ExpandableListView) list.findViewById(R.id.expandableListview);
		// Only entries laid out on screen are searched, so a group must be expanded and its
		// children in view first. The position counts from the first visible entry.
		for (int i = 0; i < menu.getChildCount(); i++) {
			View entry = menu.getChildAt(i);
			TextView option = (TextView) entry.findViewById(R.id.textviewOption);
			if (option != null && option.getText().toString().equals(name)) {
				int position = menu.getFirstVisiblePosition() + i;
				// performItemClick goes through the menu's click listeners as a tap would, and
				// idle then lets the chosen filter or screen take effect.
				menu.performItemClick(entry, position, menu.getItemIdAtPosition(position));
				idle();
				return;
			}
		}
		// Failing here, rather than returning quietly, keeps a missing entry from passing as an
		// empty filter.
		throw new AssertionError("no menu entry " + name);
	}

	@Test
	public void listShowsTheReceiptsSyncedFromTheServerAndOpensOne() throws Exception {
		// Only the first receipt is synced into the local store. The second exists only on the
		// server when the list opens, so seeing two rows shows that opening the screens fetched
		// it.
		receipt(user, "Biedronka", "Chleb", 4.5);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		long later = receipt(user, "Lidl", "Mleko", 3.2);

		KwitkiListViewActivity list = openList();

		List<View> shown = receiptRows(rows(list));
		assertEquals(2, shown.size());
		// Newest first: the later receipt leads, and its shop name is shown in capitals.
		assertEquals("Mleko", text(shown.get(0), R.id.textviewNazwa));
		assertEquals("LIDL", text(shown.get(0), R.id.textviewMiejsce));
		assertEquals("Chleb", text(shown.get(1), R.id.textviewNazwa));
		// The product name and the area beside it must both have width and must not overlap.
		sideBySide(shown.get(0).findViewById(R.id.textviewNazwa), shown.get(0).findViewById(R.id.relativeNadButtonem));
		shown.get(0).performClick();
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(KwitkiProductDetails.class.getName(), details.getComponent().getClassName());
		// A tap opens the details screen for that receipt, passing its server id as documentId.
		assertEquals(later, details.getLongExtra("documentId", -1));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void slideMenuFiltersByCategoryTagAndWarrantyAndOpensExpensesAndBudgets() throws Exception {
		// The tall h800dp screen gives the slide menu room for its entries, which tapMenu finds
		// only when they are laid out. Only the Castorama receipt gets type 8, tag dom and an
		// active warranty, so each filter below is expected to leave just that one.
		long invoice = receipt(user, "Castorama", "Farba", 80);
		post(user, "mode", "edit-type", "document_id", invoice, "type_id", 8);
		post(user, "mode", "edit-tag", "document_id", invoice, "tag_value", "dom");
		post(user, "mode", "warranty", "document_id", invoice, "active", "true", "date", "2030-01-01");
		receipt(user, "Lidl", "Mleko", 3.2);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();
		assertEquals(2, receiptRows(rows(list)).size());

		// The left top-bar button opens the slide menu; buttonWszystkie being shown proves it is
		// open.
		list.topbar.getButtonLeft().performClick();
		idle();
		assertTrue(list.slidingmenu.findViewById(R.id.buttonWszystkie).isShown());
		tapMenu(list, "Faktury");
		assertEquals("Farba", text(receiptRows(rows(list)).get(0), R.id.textviewNazwa));
		assertEquals(1, receiptRows(rows(list)).size());
		tapMenu(list, "Inne");
		// With no receipt in category Inne, the list is hidden and the empty label shows the
		// category-filter message followed by the category name.
		assertEquals(View.GONE, rows(list).getVisibility());
		TextView empty = (TextView) list.findViewById(R.id.listview_empty_list_label);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(list.getString(R.string.listview_empty_list_category_filter) + " Inne", empty.getText().toString());

		ExpandableListView menu = (ExpandableListView) list.findViewById(R.id.expandableListview);
		// Group 2 is expanded so that its tag entries, dom among them, are laid out for tapMenu.
		menu.expandGroup(2);
		idle();
		tapMenu(list, "dom");
		assertEquals(1, receiptRows(rows(list)).size());
		assertEquals("Farba", text(receiptRows(rows(list)).get(0), R.id.textviewNazwa));

		tapMenu(list, list.getString(R.string.kwitki_slide_button_nagwarancji));
		// The warranty entry swaps in a WarrantyAdapter, which here holds one entry, the receipt
		// given a warranty.
		assertTrue(rows(list).getAdapter() instanceof WarrantyAdapter);
		assertEquals(1, rows(list).getAdapter().getCount());

		// buttonWszystkie clears the filter and brings back both rows.
		list.slidingmenu.findViewById(R.id.buttonWszystkie).performClick();
		idle();
		assertEquals(2, receiptRows(rows(list)).size());

		tapMenu(list, list.getString(R.string.my_expenses_button));
		// The expenses and budgets entries replace what fragmentContainer holds rather than
		// starting activities.
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ExpensesActivity);
		tapMenu(list, list.getString(R.string.budgets_list));
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof BudgetsActivity);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void warrantyListShownFromItsEndShowsRemoveOnASwipe() throws Exception {
		// Ten warranty receipts make the warranty list longer than even the tall screen, so
		// setSelection(9) must scroll it and leave the last item at the bottom.
		for (int i = 0; i < 10; i++) {
			long id = receipt(user, "Castorama", "Farba" + i, 80);
			post(user, "mode", "warranty", "document_id", id, "active", "true", "date", "2030-01-01");
		}
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();
		list.topbar.getButtonLeft().performClick();
		idle();
		tapMenu(list, list.getString(R.string.kwitki_slide_button_nagwarancji));
		rows(list).setSelection(9);
		idle();
		assertEquals(9, rows(list).getLastVisiblePosition());

		// The last child holds the last item. A drag left from x 300 to x 200 at y 10, sent as
		// down, move and up, is the swipe that reveals the remove button.
		View row = rows(list).getChildAt(rows(list).getChildCount() - 1);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 10, 0));
		idle();
		// The row is looked up again after idle, since the list may have rebound or replaced its
		// child views.
		row = rows(list).getChildAt(rows(list).getChildCount() - 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonUsun).getVisibility());
	}

	/** The upload service's result broadcast: the server took the PDF as that document. */
	private static void uploaded(long id) {
		// The broadcast carries CATEGORY_DEFAULT and the document id as value, with the file path
		// built from the id, so id 42 gives /sdcard/receipts/pdf/42.pdf.
		Intent result = new Intent("receiver_from_server");
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("value", id);
		result.putExtra("undone_remove", -1L);
		result.putExtra("file_path", "/sdcard/receipts/pdf/" + id + ".pdf");
		// Sent from the application context, then idled so that receivers run before the caller
		// asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(result);
		idle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridShowsEachThumbnailFromTheServerAndSwitchesBackToTheList() throws Exception {
		// NATIVE graphics mode makes bitmaps real, so the decoded size of the thumbnail can be
		// checked.
		receipt(user, "Biedronka", "Chleb", 4.5);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();

		// The right top-bar button switches the fragment container to the image grid, one tile per
		// receipt.
		list.topbar.getButtonRight().performClick();
		idle();
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof KwitkiDisplayListImageActivity);
		StaggeredGridView tiles = (StaggeredGridView) list.findViewById(R.id.staggered_grid_view);
		assertEquals(1, tiles.getChildCount());
		ImageView image = (ImageView) tiles.getChildAt(0).findViewById(R.id.staggered_row_image_view);
		// The thumbnail arrives from another thread. The loop waits up to 500 rounds of 10 ms,
		// about five seconds, until the image holds a bitmap taller than 500 px, so a smaller
		// drawable shown first does not end the wait.
		for (int i = 0; i < 500 && !(image.getDrawable() instanceof BitmapDrawable && image.getDrawable().getIntrinsicHeight() > 500); i++) {
			Thread.sleep(10);
			idle();
		}
		// the server draws the 200 x 300 page 400 wide
		assertEquals(400, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(600, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		// while a file is sent its placeholder leads the grid and opens nothing
		Intent sending = new Intent("updateservice");
		sending.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(sending.putExtra("value_progress", 50));
		idle();
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(0).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		// The tile after the placeholder is the receipt, and tapping it opens the PDF viewer.
		tiles.getChildAt(1).performClick();
		assertEquals(MuPDFActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Pressing the same button again puts the list fragment back with its one receipt.
		list.topbar.getButtonRight().performClick();
		idle();
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof KwitkiListViewFragment);
		assertEquals(1, receiptRows(rows(list)).size());
	}

	@Test
	public void searchFiltersByHeaderOrShopFromTwentyReceiptsAndCancelClearsIt() throws Exception {
		StringBuilder ids = new StringBuilder();
		// Seventeen uploaded receipts are marked read in one documents-state call, with their ids
		// joined by commas as in {"documents":[5,6,7]}. With the two named receipts and the upload
		// below, the list holds twenty.
		for (int i = 0; i < 17; i++) {
			ids.append(i == 0 ? "" : ",").append(ServerCalls.uploadReceipt(user));
		}
		post(user, "mode", "documents-state", "data", "{\"documents\":[" + ids + "]}");
		receipt(user, "Lidl", "Chleb", 4.5);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		receipt(user, "Biedronka", "Mleko", 3.2);
		KwitkiListViewActivity list = openList();
		// a receipt just uploaded, in progress, has no header yet
		uploaded(ServerCalls.uploadReceipt(user));
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchlayout).getVisibility());
		// The adapter's full count is kept so the test can check that cancel restores it.
		int all = rows(list).getAdapter().getCount();

		EditText box = (EditText) list.findViewById(R.id.search);
		// Lowercase lidl matches the shop Lidl, so matching ignores case; mleko matches the
		// product name of the other receipt.
		box.setText("lidl");
		assertEquals("Chleb", text(waitForRows(list, 1).get(0), R.id.textviewNazwa));
		box.setText("mleko");
		assertEquals("BIEDRONKA", text(waitForRows(list, 1).get(0), R.id.textviewMiejsce));
		// Cancel empties the box and shows every row again.
		list.findViewById(R.id.anulujSearchButton).performClick();
		assertEquals("", box.getText().toString());
		assertEquals(all, rows(list).getAdapter().getCount());
	}

	/** The filter runs on its own thread: waits until the list shows that many receipt rows. */
	private static List<View> waitForRows(KwitkiListViewActivity list, int count) throws InterruptedException {
		// Runs up to 300 rounds of a 10 ms real sleep plus 10 ms of looper time, stopping once no
		// layout is pending and the count matches. After the limit it returns whatever is shown,
		// so the caller's assertion reports the mismatch.
		for (int i = 0; i < 300 && (rows(list).isLayoutRequested() || receiptRows(rows(list)).size() != count); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return receiptRows(rows(list));
	}

	@Test
	public void swipeShowsDeleteWhichDeletesTheReceiptOnTheServerAndFromTheList() throws Exception {
		long kept = receipt(user, "Lidl", "Chleb", 4.5);
		long deleted = receipt(user, "Biedronka", "Mleko", 3.2);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();

		// Row 0 is the newest receipt, the Biedronka one held in deleted, and its remove button
		// starts hidden.
		View row = receiptRows(rows(list)).get(0);
		assertEquals(View.GONE, row.findViewById(R.id.buttonUsun).getVisibility());
		// A drag 100 px to the left reveals the button.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 10, 0));
		idle();
		row = receiptRows(rows(list)).get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonUsun).getVisibility());
		row.findViewById(R.id.buttonUsun).performClick();
		idle();

		assertEquals(1, receiptRows(rows(list)).size());
		assertEquals("Chleb", text(receiptRows(rows(list)).get(0), R.id.textviewNazwa));
		// The deletion must reach both the local store and the server, whose doc-id replies differ
		// for the deleted and the kept receipt.
		assertNull(MySQLiteHelper.getInstance(context).getSingleReceipt(deleted));
		assertEquals(99, new JSONObject(post(user, "mode", "doc-id", "id", deleted)).getInt("code"));
		assertEquals(10, new JSONObject(post(user, "mode", "doc-id", "id", kept)).getInt("code"));
	}

	@Test
	public void uploadShowsProgressThenAnInProgressRowThatThePollTurnsProcessedAfterLoggingInAgain() throws Exception {
		receipt(user, "Lidl", "Chleb", 4.5);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();
		// nothing is in progress: the status poll stops until an upload comes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		long id = ServerCalls.uploadReceipt(user);
		idle();
		assertEquals(View.VISIBLE, list.findViewById(R.id.loadlayout).getVisibility());
		assertEquals(list.getString(R.string.broadcast_receiver_update), text(list.findViewById(R.id.loadlayout), R.id.txttextUpload));
		// The upload result hides the progress bar and adds the in-progress row as the second
		// child. A tap on that row opens the viewer with in_progress set.
		uploaded(id);
		assertEquals(View.GONE, list.findViewById(R.id.loadlayout).getVisibility());
		View inProgress = rows(list).getChildAt(1);
		assertEquals(list.getString(R.string.listview_item_int_progress), text(inProgress, R.id.txtiteminprogress));
		inProgress.performClick();
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getBooleanExtra("in_progress", false));

		// the token has expired on the server; the connection is reported, then the poll runs
		User stored = User.getCurrentUserFromSharedPreferences(context);
		// A stored token the server rejects, plus a CONNECTIVITY_ACTION broadcast, drives the path
		// where the poll must log in again; 30 s of looper time lets that path run.
		stored.setToken("expired");
		stored.saveCurrentUserToSharedPreferences(context);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

		// No toast may appear, the stored receipt's is_done must become 1, and the row at position
		// 1 must have view type 1.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(1, MySQLiteHelper.getInstance(context).getSingleReceipt(id).getIs_done());
		assertEquals(2, receiptRows(rows(list)).size());
		assertEquals(1, rows(list).getAdapter().getItemViewType(1));
	}

	@Test
	public void backReturnsToTheFilterBeforeAndAtTheListAsksToLeave() throws Exception {
		long invoice = receipt(user, "Castorama", "Farba", 80);
		post(user, "mode", "edit-type", "document_id", invoice, "type_id", 8);
		receipt(user, "Lidl", "Mleko", 3.2);
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
		KwitkiListViewActivity list = openList();
		list.topbar.getButtonLeft().performClick();
		idle();
		tapMenu(list, "Faktury");
		assertEquals(1, receiptRows(rows(list)).size());

		// Back first undoes the Faktury filter rather than leaving the screen.
		list.onBackPressed();
		idle();
		assertEquals(2, receiptRows(rows(list)).size());
		// The bottom bar's right button starts the next screen with operation 0.
		list.bottombar.getButtonRight().performClick();
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(0, send.getIntExtra("operation", -1));

		// At the unfiltered list, back asks before leaving, and confirming starts the home screen.
		list.onBackPressed();
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getString(R.string.kwitki_dialog_leave_app_message), shadowOf(leave).getMessage().toString());
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shadowOf(list).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
