/*
 * Exercises the budgets fragment hosted in the list activity: per-tag monthly plans shown against
 * what tagged receipts of that month cost. It also covers the add dialog with its month spinners
 * and three fill options, editing, deleting, and swiping between months. Data is put on the
 * backend first, through post and receipt, which send raw form posts to the document API under the
 * stored user's token. openBudgets then builds a fresh list activity. The plan screen is built by
 * hand from the intent the list started, and save or back returns to the list and resumes it in
 * the order a real return takes. Dates come from month(), relative to today's real date.
 */
package com.bellebex.kwitki.budgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.bellebex.kwitki.tools.BudgetDialog;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.NoDefaultSpinner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The budgets screen, reached from the list's slide menu, against the backend replacement; async tasks run at
 * once.
 */
@RunWith(ServerTestRunner.class)
public class BudgetsActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	ActivityController<KwitkiListViewActivity> listController;
	KwitkiListViewActivity list;
	BudgetsActivity budgets;
	Intent planIntent;
	BudgetAddNewPlanActivity plan;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The test stops here unless the registration answers success. The posts and uploads below
		// run as the current user read through User.
		assertEquals(Constants.RESPONSE_SUCCESS, ConnectionManager.postTempRegistryNew(app, MySQLiteHelper.getInstance(app)));
	}

	@Test
	public void aMonthShowsItsPlanAgainstWhatTaggedReceiptsOfThatMonthCost() throws Exception {
		// This month's costs are food 12.5 + 7.25 = 19.75 and home 7.25 + 3 = 10.25. Last month's
		// 30, next month's 50 and the car receipt, whose tag has no plan this month, stay out.
		receipt(12.5, month(0).plusDays(3), "food");
		receipt(7.25, month(0), "food", "home");
		receipt(3, month(0), "home");
		receipt(30, month(-1).plusDays(27), "food");
		receipt(100, month(0), "car");
		receipt(50, month(1), "food");
		post("budget", "date", month(0), "budget", "[{\"tag\":\"food\",\"plan\":15},{\"tag\":\"home\",\"plan\":20}]");
		// the spinner's first month, a year ago, has a plan of its own
		post("budget", "date", month(-12), "budget", "[{\"tag\":\"car\",\"plan\":5}]");

		openBudgets();
		assertEquals(month(0).toString(), shownMonth());
		// Food spent 19.75 against a plan of 15 and shows red; home spent 10.25 against 20 and
		// shows green.
		assertEquals("[food 15.00 19.75 red, home 20.00 10.25 green]", rows().toString());
		assertEquals(View.VISIBLE, view(R.id.budgets_edit_button).getVisibility());
		assertEquals(View.VISIBLE, list.topbar.getButtonRight().getVisibility());

		// The month before has no budget: the list is empty and the add button shows.
		swipe(-1);
		assertEquals("[]", rows().toString());
		assertEquals(View.VISIBLE, view(R.id.budgets_add_new_button).getVisibility());
		swipe(1);
		assertEquals("[food 15.00 19.75 red, home 20.00 10.25 green]", rows().toString());
	}

	@Test
	public void aNewBudgetTakesTheTagsPickedAndTheAmountsTyped() throws Exception {
		receipt(8, month(0), "food", "home");
		openBudgets();
		view(R.id.budgets_add_new_button).performClick();
		// Option 3 gives an empty plan. There are no rows yet, so save starts disabled.
		openPlan(3);
		assertEquals(View.VISIBLE, plan.findViewById(R.id.addplan_empty_list_add_tags).getVisibility());
		assertFalse(plan.findViewById(R.id.addplan_save_changes).isEnabled());

		plan.findViewById(R.id.addplan_add_tag_button).performClick();
		Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
		BudgetsSelectTagsActivity tags = Robolectric.buildActivity(BudgetsSelectTagsActivity.class, pick).setup().get();
		ListView tagList = (ListView) tags.findViewById(R.id.budget_select_tag_listview);
		// Clicking every row picks every tag offered, here food and home from the one receipt.
		for (int i = 0; i < tagList.getCount(); i++)
			tagList.performItemClick(null, i, i);
		tags.findViewById(R.id.budget_select_tag_button_confirm).performClick();
		// The tag screen's result is handed back by hand, as the system does when that screen
		// finishes.
		shadowOf(plan).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		idle();
		// New positions start at 0.00.
		assertEquals("[food 0.00, home 0.00]", planRows().toString());

		// Keys are filtered one at a time: letters are dropped and a third decimal is refused, so
		// the field ends as 12.34.
		amount(0, "abc12.345");
		// a lone separator is no amount: the field is left as it is
		amount(1, ".");
		amount(1, "7.5");
		save();
		// Both positions realise 8 because the one receipt carries both tags. The typed amounts
		// reach the server as 12.34 and 7.5.
		assertEquals("{\"" + month(0) + "\":[{\"tag\":\"food\",\"plan\":12.34,\"realiz\":8},{\"tag\":\"home\",\"plan\":7.5,\"realiz\":8}]}",
				budgetsOnServer());
		// Food's 8 stays under its 12.34 and shows green; home's 8 is over its 7.5 and shows red.
		assertEquals("[food 12.34 8.00 green, home 7.50 8.00 red]", rows().toString());
		assertEquals(2, MySQLiteHelper.getInstance(app).getBLPositionsForBudgetList(month(0).toString(), User.getCurrentUserId(app)).size());
	}

	@Test
	public void theThreeCreateOptionsFillThePlanFromLastMonth() throws Exception {
		// Last month had food 30 and home 4.5. This month's 9 of food feeds none of the options.
		receipt(30, month(-1).plusDays(5), "food");
		receipt(4.5, month(-1), "home");
		receipt(9, month(0), "food");
		post("budget", "date", month(-1), "budget", "[{\"tag\":\"food\",\"plan\":25},{\"tag\":\"home\",\"plan\":10}]");
		openBudgets();
		String[] months = app.getResources().getStringArray(R.array.months_variant_array);
		// The label's month name is taken from the months array at month value minus one; for
		// example, March is at index 2.
		String lastMonth = months[month(-1).getMonthValue() - 1] + " " + month(-1).getYear();

		view(R.id.budgets_add_new_button).performClick();
		RadioButton copyPlan = (RadioButton) budgetDialog().findViewById(R.id.addplan_radio_one);
		assertEquals(app.getString(R.string.addplan_radio_option_1) + " " + lastMonth, copyPlan.getText());
		assertTrue(copyPlan.isEnabled());
		openPlan(1);
		// Option 1 copies last month's planned amounts.
		assertEquals("[food 25.00, home 10.00]", planRows().toString());
		back();

		view(R.id.budgets_add_new_button).performClick();
		openPlan(2);
		// Option 2 plans what each tag cost last month: 30 and 4.5.
		assertEquals("[food 30.00, home 4.50]", planRows().toString());
		back();

		view(R.id.budgets_add_new_button).performClick();
		openPlan(3);
		// Option 3 leaves the plan empty.
		assertEquals("[]", planRows().toString());
		back();

		// the top button's dialog names the month before today, whatever month is picked
		view(R.id.budget_add_button).performClick();
		assertEquals(app.getString(R.string.addplan_radio_option_1) + " " + lastMonth, copyPlan.getText());
		pickMonth(month(2));
		// Copying stays enabled after a month two ahead is picked, because its source is the month
		// before today.
		assertTrue(copyPlan.isEnabled());
		openPlan(1);
		assertEquals("[food 25.00, home 10.00]", planRows().toString());
	}

	@Test
	public void theDialogRefusesAMonthWithABudgetAndAMonthPast() throws Exception {
		post("budget", "date", month(0), "budget", "[{\"tag\":\"food\",\"plan\":15}]");
		openBudgets();
		view(R.id.budget_add_button).performClick();
		idle();
		// it opens on the month after today, and takes it without a word
		String past = app.getString(R.string.budgets_date_from_past_message);
		// String.valueOf turns a missing message into "null", so this check also holds when the
		// latest alert has no message.
		assertNotEquals(past, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(String.valueOf(month(1).getYear()), budgetDialog().getSelectedYearSpinnerItem());
		// The month spinner is zero-based: its position is the month value minus one.
		assertEquals(month(1).getMonthValue() - 1, budgetDialog().getSelectedMonthSpinnerItemPosition());

		pickMonth(month(0));
		budgetDialog().findViewById(R.id.addplan_add_newplan_button).performClick();
		// This month already has a budget, so confirming is refused and no plan screen starts.
		assertEquals(app.getString(R.string.budgets_current_budget_exists_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(list).getNextStartedActivity());

		// January has no month before it in the dialog, whose years start at this one
		if (month(0).getMonthValue() > 1) {
			pickMonth(month(-1));
			assertEquals(past, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// A past month is refused, and the month spinner goes back to the month after today.
			assertEquals(month(1).getMonthValue() - 1, budgetDialog().getSelectedMonthSpinnerItemPosition());
		}
	}

	@Test
	public void inDecemberAMonthPastMovesToJanuaryNextYearAndLastMonthsSpendingIsNovembers() throws Exception {
		int year = month(0).getYear();
		LocalDate november = LocalDate.of(year, 11, 1), december = LocalDate.of(year, 12, 1);
		receipt(26.4, november.plusDays(4), "food");
		receipt(40, november.plusDays(29), "home");
		receipt(55, december, "car");
		receipt(19.75, december.plusDays(2), "food");
		receipt(7.25, december.plusDays(3), "home");
		// Only Calendar.getInstance(Locale) is stubbed, and other Calendar statics run for real.
		// month() reads LocalDate, so the test's own dates stay on the real year.
		try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
			// the app's today: 31 December, a day November lacks
			clock.when(() -> Calendar.getInstance(Mockito.any(Locale.class))).thenAnswer(call -> {
				// A real GregorianCalendar for the requested locale, moved to 31 December of this
				// year; every call gets a new instance.
				Calendar today = new GregorianCalendar(call.<Locale>getArgument(0));
				today.set(year, Calendar.DECEMBER, 31);
				return today;
			});
			openBudgets();
			view(R.id.budget_add_button).performClick();
			pickMonth(november);
			// November is before the app's December, so it is refused and the dialog moves on to
			// January of next year, month position 0.
			assertEquals(app.getString(R.string.budgets_date_from_past_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(String.valueOf(year + 1), budgetDialog().getSelectedYearSpinnerItem());
			assertEquals(0, budgetDialog().getSelectedMonthSpinnerItemPosition());

			RadioButton spending = (RadioButton) budgetDialog().findViewById(R.id.addplan_radio_two);
			// Index 10 of the months array holds November's name (month 11 minus one). Option 2's
			// label names the month before the app's today.
			assertTrue(spending.getText().toString().endsWith(app.getResources().getStringArray(R.array.months_variant_array)[10] + " " + year));
			openPlan(2);
			// The plan is dated January next year, though its amounts come from November.
			assertEquals((year + 1) + "-01-01", planIntent.getStringExtra("budgetDate"));
			// November cost home 40 (the 30th) and food 26.40 (the 5th). Car's only receipt, 55,
			// is from December, so car shows 0.00.
			assertEquals("[home 40.00, food 26.40, car 0.00]", planRows().toString());
		}
	}

	@Test
	public void anEditedBudgetKeepsTheNewAmountsAndLosesTheDeletedPosition() throws Exception {
		receipt(4, month(0), "food", "home");
		post("budget", "date", month(0), "budget", "[{\"tag\":\"food\",\"plan\":15},{\"tag\":\"home\",\"plan\":20}]");
		openBudgets();
		view(R.id.budgets_edit_button).performClick();
		// The edit button starts the plan screen for the saved positions, and it is picked up like
		// a new plan.
		openedPlan();
		assertEquals("[food 15.00, home 20.00]", planRows().toString());
		amount(0, "25");
		plan.findViewById(R.id.addplan_edit_button).performClick();
		idle();
		ListView positions = (ListView) plan.findViewById(R.id.addplan_tag_list);
		positions.getChildAt(1).findViewById(R.id.budget_addplan_single_position_delete_button).performClick();
		idle();
		// The deletion is on the server at once, while food still has its saved 15: the typed 25
		// waits for save.
		assertEquals("{\"" + month(0) + "\":[{\"tag\":\"food\",\"plan\":15,\"realiz\":4}]}", budgetsOnServer());
		plan.findViewById(R.id.addplan_edit_button).performClick();
		idle();
		// Pressing the edit button again keeps the typed 25 on the remaining row.
		assertEquals("[food 25.00]", planRows().toString());

		save();
		// Save sends the 25; realisation stays 4, from the receipt tagged with both.
		assertEquals("{\"" + month(0) + "\":[{\"tag\":\"food\",\"plan\":25,\"realiz\":4}]}", budgetsOnServer());
		assertEquals("[food 25.00 4.00 green]", rows().toString());
	}

	@Test
	public void theTrashButtonDeletesTheMonthsBudgetOnceConfirmed() throws Exception {
		post("budget", "date", month(0), "budget", "[{\"tag\":\"food\",\"plan\":15}]");
		openBudgets();
		list.topbar.getButtonRight().performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.budgets_delete_budget_message), shadowOf(confirm).getMessage());
		// Only the dialog's positive button deletes.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("{}", budgetsOnServer());
		// The budget is gone locally too: there is no budget list left for the month.
		assertNull(MySQLiteHelper.getInstance(app).getBudgetListByDate(app, month(0).toString(), User.getCurrentUserId(app)));
		assertEquals("[]", rows().toString());
		assertEquals(View.VISIBLE, view(R.id.budgets_add_new_button).getVisibility());
	}

	/** The budgets entry of the list's slide menu, opened with the top bar's left button. */
	void openBudgets() {
		// Each call builds a new list activity; any earlier one is left as it was.
		listController = Robolectric.buildActivity(KwitkiListViewActivity.class).setup();
		list = listController.get();
		list.topbar.getButtonLeft().performClick();
		idle();
		ExpandableListView menu = (ExpandableListView) list.findViewById(R.id.expandableListview);
		// Child 1 of group 1 is turned into a flat position, then into an index among the visible
		// children, because getChildAt counts from the first visible row.
		int budgetsEntry = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		View row = menu.getChildAt(budgetsEntry - menu.getFirstVisiblePosition());
		assertEquals(app.getString(R.string.budgets_list), ((TextView) row.findViewById(R.id.textviewOption)).getText());
		menu.performItemClick(row, budgetsEntry, menu.getItemIdAtPosition(budgetsEntry));
		idle();
		// BudgetsActivity is a fragment in the list's container, found once the click's work has
		// run.
		budgets = (BudgetsActivity) list.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	BudgetDialog budgetDialog() {
		BudgetDialog dialog = null;
		// Returns the last BudgetDialog among the dialogs shown, or null when none is shown.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof BudgetDialog)
				dialog = (BudgetDialog) shown;
		return dialog;
	}

	/**
	 * The month picked with the dialog's year and month spinners, each step through a month the dialog takes (it
	 * checks the pair again on either change): a later year is picked before its month, this year after it.
	 */
	void pickMonth(LocalDate month) {
		Spinner years = (Spinner) budgetDialog().findViewById(R.id.addplan_year_spinner);
		idle();
		// The year spinner's index is the number of years after this one: 0 for this year, 1 for
		// next year.
		if (month.getYear() > month(0).getYear()) {
			years.setSelection(month.getYear() - month(0).getYear());
			idle();
		}
		((Spinner) budgetDialog().findViewById(R.id.addplan_month_spinner)).setSelection(month.getMonthValue() - 1);
		idle();
		// Set again after the month so a same-year pick also ends on the wanted pair.
		years.setSelection(month.getYear() - month(0).getYear());
		idle();
	}

	/** Back from the plan screen to the budgets, nothing saved. */
	void back() {
		// Back finishes the plan screen. The list is only resumed and gets no result.
		plan.onBackPressed();
		assertTrue(plan.isFinishing());
		listController.resume();
		idle();
	}

	/** The add dialog's option (1 copy the plan, 2 plan last month's spending, 3 empty) confirmed: the plan screen. */
	void openPlan(int option) {
		BudgetDialog dialog = budgetDialog();
		idle();
		((RadioButton) dialog.findViewById(new int[] { R.id.addplan_radio_one, R.id.addplan_radio_two, R.id.addplan_radio_three }[option - 1])).setChecked(true);
		dialog.findViewById(R.id.addplan_add_newplan_button).performClick();
		openedPlan();
	}

	void openedPlan() {
		// The list starts the plan screen for a result. The intent is kept so save can hand the
		// result back under it.
		planIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		// Paused as it would be under the new screen, so the later resume completes a real
		// pause-resume cycle.
		listController.pause();
		plan = Robolectric.buildActivity(BudgetAddNewPlanActivity.class, planIntent).setup().get();
		idle();
	}

	/** The plan screen's rows as "tag amount". */
	List<String> planRows() {
		ListView positions = (ListView) plan.findViewById(R.id.addplan_tag_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < positions.getAdapter().getCount(); i++) {
			// Rows come from the adapter, so every position is read, not only those on screen.
			View row = positions.getAdapter().getView(i, null, positions);
			rows.add(((TextView) row.findViewById(R.id.budget_add_plan_single_row_tag_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.budget_add_plan_single_row_planned_price)).getText());
		}
		return rows;
	}

	/** Types into a row's amount field key by key, then leaves it. */
	void amount(int row, String typed) {
		ListView positions = (ListView) plan.findViewById(R.id.addplan_tag_list);
		// getChildAt needs the row laid out on screen, unlike planRows, which asks the adapter.
		EditText field = (EditText) positions.getChildAt(row).findViewById(R.id.budget_add_plan_single_row_planned_price);
		// Focused first and cleared last, so the field's focus-loss handling runs on the finished
		// text.
		field.requestFocus();
		field.setText("");
		for (char key : typed.toCharArray())
			field.getText().append(key);
		positions.clearFocus();
	}

	/** The plan screen's save, and back to the budgets with its result. */
	void save() {
		plan.findViewById(R.id.addplan_save_changes).performClick();
		idle();
		assertTrue(plan.isFinishing());
		// The plan's result goes to the list under the intent that started it, and then the list
		// resumes.
		shadowOf(list).receiveResult(planIntent, shadowOf(plan).getResultCode(), shadowOf(plan).getResultIntent());
		listController.resume();
		idle();
	}

	/** The user's budgets as the server gives them (get-budget), {} for none. */
	String budgetsOnServer() throws Exception {
		JSONObject reply = post("get-budget");
		// A reply with no body means there are no budgets.
		return reply.has("body") ? reply.get("body").toString() : "{}";
	}

	/** The month list's rows as "tag planned realised colour". */
	List<String> rows() {
		ListView positions = (ListView) view(R.id.budgets_plans_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < positions.getAdapter().getCount(); i++) {
			View row = positions.getAdapter().getView(i, null, positions);
			TextView realised = (TextView) row.findViewById(R.id.budget_single_position_realisation_price);
			rows.add(((TextView) row.findViewById(R.id.budget_single_position_tag_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.budget_single_position_planned_price)).getText() + " "
					+ realised.getText() + " " + (realised.getCurrentTextColor() == Color.RED ? "red" : "green"));
		}
		return rows;
	}

	View view(int id) {
		// Looked up inside the budgets fragment's view.
		return budgets.getView().findViewById(id);
	}

	String shownMonth() {
		// The shown month is the date of the spinner's selected BudgetList, compared by the tests
		// with month(n).toString().
		return ((BudgetList) ((NoDefaultSpinner) view(R.id.budget_spinner)).getSelectedItem()).getDate();
	}

	/** A fling across the month list: -1 to the month before, 1 to the month after. */
	void swipe(int step) {
		View list = view(R.id.budgets_plans_list);
		long t = SystemClock.uptimeMillis();
		// Step 1 drags from right to left (400 to 50); step -1 drags from left to right.
		float from = step > 0 ? 400 : 50, to = step > 0 ? 50 : 400;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 100, 0));
		idle();
	}

	static void idle() {
		// Runs every task already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first day of the month so many months from today. */
	static LocalDate month(int fromNow) {
		// Any day of a month gives that month's first day. plusMonths carries the year, so
		// month(-1) in January is 1 December of last year.
		return LocalDate.now().withDayOfMonth(1).plusMonths(fromNow);
	}

	/** An uploaded receipt, read by the server, with its price, sell date and tags set by the user. */
	long receipt(double price, LocalDate sold, String... tags) throws Exception {
		// Uploads under the current user and returns the new document's id.
		long id = ServerCalls.uploadReceipt(User.getCurrentUserFromSharedPreferences(app));
		// The document's state is posted before its attributes are edited.
		post("documents-state", "data", "{\"documents\":[" + id + "]}");
		// Attribute 21 takes the price and 15 the sell date; the budget checks above show sums by
		// that price and month.
		post("edit-attribute", "document_id", id, "attr_id", 21, "attr_value", price);
		post("edit-attribute", "document_id", id, "attr_id", 15, "attr_value", sold);
		for (String tag : tags)
			post("edit-tag", "document_id", id, "tag_value", tag);
		return id;
	}

	/** A call to /api/document as the stored user. */
	JSONObject post(String mode, Object... fields) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ConnectionManager.URL_DATA).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("token", User.getCurrentUserToken(app));
		StringBuilder form = new StringBuilder("mode=" + mode);
		// Fields come in name/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
		// Values are URL-encoded and names are not.
		for (int i = 0; i < fields.length; i += 2)
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any reply but success fails the test, except for get-budget, whose reply is returned as
		// it is.
		assertTrue(reply.toString(), reply.getInt("code") == Constants.RESPONSE_SUCCESS || mode.equals("get-budget"));
		return reply;
	}
}
