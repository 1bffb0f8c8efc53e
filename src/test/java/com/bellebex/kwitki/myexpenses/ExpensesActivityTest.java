/*
 * Drives the my expenses screen end to end against the test server, and checks the parsers and
 * share arithmetic on their own. The first test starts a temporary user and puts receipts on the
 * server through the app's own calls. It then opens the screen from the list's slide menu and
 * reads the legend back: by tag, by shop, and over a changed date range. The helpers build each
 * legend row through its adapter, set the date picker, and drain the main looper, which has to run
 * after any click that posts work. The second test feeds JSON to the parsers, then checks the
 * percentages and the sort order.
 */
package com.bellebex.kwitki.myexpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.Tools;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class ExpensesActivityTest {

	@Test
	public void reportPerTagAndPerShopOverThePickedRange() throws Exception {
		// AsyncTasks run at once on the calling thread, so each server round trip ends inside the
		// call or click that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context context = RuntimeEnvironment.getApplication();
		MySQLiteHelper database = MySQLiteHelper.getInstance(context);
		// Creates the temporary user whose stored data receipts() reads at its start.
		ConnectionManager.postTempRegistryNew(context, database);
		// Each row is price, shop, tag and days ago: the first two receipts were sold today and
		// the third 40 days back.
		receipts(context, database, new String[][] { { "30", "Biedronka", "jedzenie", "0" },
				{ "10", "Castorama", "dom", "0" }, { "50", "Biedronka", "jedzenie", "40" } });

		ListView legend = openMyExpenses();
		// The default range leaves out the receipt from 40 days ago. That gives 30 + 10 = 40, so
		// 30/40 = 75.00% and 10/40 = 25.00%, with the larger first.
		assertRows(legend, "jedzenie 30.00 zł 75.00%", "dom 10.00 zł 25.00%");

		// The range and grouping buttons are found through the legend's parent view.
		View screen = (View) legend.getParent();
		screen.findViewById(R.id.expenses_shops_button).performClick();
		idle();
		assertRows(legend, "Biedronka 30.00 zł 75.00%", "Castorama 10.00 zł 25.00%");

		// a start after the end is refused and the dialog stays open; one 60 days back takes in the older receipt
		screen.findViewById(R.id.expenses_date_since_button).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Tomorrow, as a start, lies after today's end.
		pick(picker, LocalDate.now().plusDays(1));
		assertTrue(picker.isShowing());
		// the end's own day is taken: a one-day range
		pick(picker, LocalDate.now());
		assertFalse(picker.isShowing());
		screen.findViewById(R.id.expenses_date_since_button).performClick();
		// Sixty days back reaches the receipt sold 40 days ago.
		pick(picker, LocalDate.now().minusDays(60));
		idle();
		// The button label shows the chosen start in ISO form through the string resource's
		// format.
		assertEquals(context.getString(R.string.expenses_date_since, LocalDate.now().minusDays(60).toString()),
				((TextView) screen.findViewById(R.id.expenses_date_since_button)).getText().toString());
		// The first shop now holds 30 + 50 = 80 of 90, so 80/90 = 88.89% and 10/90 = 11.11%.
		assertRows(legend, "Biedronka 80.00 zł 88.89%", "Castorama 10.00 zł 11.11%");
	}

	@Test
	public void linesGetTheirShareOfTheTotalLargestFirst() {
		// The sums arrive as a string, as the text null, and as a number. The usable tag total is
		// 10 + 30 = 40.
		List<Expense> lines = ExpensesParser.parseTagExpensesListFromJson(
				"{\"body\":[{\"tag\":\"dom\",\"sum\":\"10\"},{\"sum\":\"null\"},{\"tag\":\"\",\"sum\":\"null\"},{\"tag\":\"jedzenie\",\"sum\":30}]}");
		// The shares are set before the sort, so each line keeps its own share whatever position
		// it ends up in.
		ExpensesTools.setExpensePercentageForList(lines);
		ExpensesTools.sortExpensesList(lines);
		assertEquals("jedzenie", lines.get(0).getName());
		// 30 of 40 is 75, and the lines without a usable tag share 0 and sort after both tagged
		// lines.
		assertEquals(75, lines.get(0).getPercentage(), 1e-9);
		assertEquals("dom", lines.get(1).getName());
		assertEquals(25, lines.get(1).getPercentage(), 1e-9);
		assertEquals("Brak danych", lines.get(2).getName());
		assertEquals(0, lines.get(2).getPercentage(), 1e-9);
		// a line without its tag or shop is kept as 'no data', and so are those after it
		assertEquals("Brak danych", lines.get(3).getName());

		// nothing spent: every share is 0
		List<Expense> none = ExpensesParser.parseShopExpensesListFromJson("{\"body\":[{\"sum\":0},{\"nazwa\":\"Lidl\",\"sum\":0}]}");
		// A total of 0 still gives every line a share of 0.
		ExpensesTools.setExpensePercentageForList(none);
		assertEquals(0, none.get(0).getPercentage(), 1e-9);
		// The shop parser takes its name from the nazwa key, and without a sort the lines keep
		// their parse order.
		assertEquals("Lidl", none.get(1).getName());
	}

	/** From the start: the stored user goes on to the list, whose slide menu opens "my expenses". */
	private ListView openMyExpenses() {
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		list.findViewById(R.id.navigationBarLeftButton).performClick();
		idle();
		ExpandableListView menu = (ExpandableListView) list.findViewById(R.id.expandableListview);
		// Child 0 of group 1 is the menu entry that opens my expenses. Its packed position is
		// turned into a flat row of the list.
		int row = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		// getChildAt counts only visible rows, so the first visible position is subtracted from
		// the flat row.
		menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, 0);
		idle();
		return (ListView) list.findViewById(R.id.expenses_legend_list);
	}

	/**
	 * Sets the picker to the date and presses OK. DatePicker counts months from 0 while LocalDate
	 * counts from 1, hence the minus one.
	 */
	private static void pick(Dialog picker, LocalDate date) {
		((DatePicker) picker.findViewById(R.id.my_expenses_dialog_date_picker)).updateDate(date.getYear(),
				date.getMonthValue() - 1, date.getDayOfMonth());
		picker.findViewById(R.id.my_expenses_dialog_ok_button).performClick();
	}

	private static void assertRows(ListView legend, String... rows) {
		// Each row is built fresh through the adapter, with no view to recycle.
		assertEquals(rows.length, legend.getAdapter().getCount());
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < rows.length; i++) {
			View row = legend.getAdapter().getView(i, null, legend);
			assertEquals(rows[i], text(row, R.id.my_expenses_legend_tag_name) + " " + text(row, R.id.my_expenses_legend_price)
					+ " " + text(row, R.id.my_expenses_legend_percentage));
			// The colour swatch's background must be a ColorDrawable, or the cast fails.
			colours.add(((ColorDrawable) row.findViewById(R.id.my_expenses_legend_color).getBackground()).getColor());
		}
		// A set drops equal colours, so this holds only when every row got a colour of its own.
		assertEquals(rows.length, colours.size());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Robolectric's paused main looper runs posted work only when idled. Any click whose
		// effect is posted needs this before its result is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Receipts on the server through the app's own calls: price, shop, tag, sold so many days ago. */
	private static void receipts(Context context, MySQLiteHelper database, String[][] receipts) throws Exception {
		User user = User.getCurrentUserFromSharedPreferences(context);
		ArrayList<Receipt> uploaded = new ArrayList<Receipt>();
		// First, one blank receipt is uploaded per row, to get its server id.
		for (int i = 0; i < receipts.length; i++) {
			Receipt receipt = new Receipt();
			receipt.setId(ServerCalls.uploadReceipt(user));
			uploaded.add(receipt);
		}
		// Pulls the uploaded receipts into the local database, so getSingleReceipt below finds
		// them.
		ConnectionManager.checkReceiptStatus(context, uploaded, database);
		for (int i = 0; i < receipts.length; i++) {
			long id = uploaded.get(i).getId();
			// Each edit is made with this receipt saved as the selected one.
			Tools.saveSelectedkwitekId(context, id);
			Receipt receipt = database.getSingleReceipt(id);
			// The price, the shop and the sale date are set in turn, and each call must return 1.
			assertEquals(1, ConnectionManager.editReceiptAttribute(context, 21, receipts[i][0], database, receipt));
			assertEquals(1, ConnectionManager.editReceiptAttribute(context, 50, receipts[i][1], database, receipt));
			// The sale date is today minus the row's days, written in ISO form.
			assertEquals(1, ConnectionManager.editReceiptAttribute(context, 15,
					LocalDate.now().minusDays(Integer.parseInt(receipts[i][3])).toString(), database, receipt));
			// The tag is tied to the receipt through the receipt's id.
			assertEquals(1, ConnectionManager.addTagtoServer(context, new Tag(receipts[i][2], id), database));
		}
	}
}
