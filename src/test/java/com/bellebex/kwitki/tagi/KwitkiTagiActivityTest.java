/*
 * Robolectric tests of a receipt's tag screen, reached the way the app reaches it. A receipt's
 * details screen is opened through helpers shared with KwitkiProductDetailsTest, its tag area is
 * clicked, and the intent it starts builds KwitkiTagiActivity. Background tasks run inline on the
 * calling thread, so the screen's requests are answered before the test goes on. Each check
 * compares three views of the same state: the rows the adapter binds, the receipt's tags on the
 * server, and the receipt's tags in MySQLiteHelper.
 */
package com.bellebex.kwitki.tagi;

import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.id;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.idle;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.openFromList;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.server;
import static com.bellebex.kwitki.addnew.KwitkiProductDetailsTest.serverReceipt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiProductDetails;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.server.ServerTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class KwitkiTagiActivityTest {

	@Before
	public void synchronousTasks() {
		// Every AsyncTask runs at once on the thread that starts it, so no test has to wait for
		// background work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The tags of a receipt that carries "dom" and the tags the calls in more attach, of a user who also has "praca". */
	static KwitkiTagiActivity openTags(String... more) throws Exception {
		// The receipt first gets dom and praca, then praca is taken off again. On the server,
		// edit-tag adds a name to both the user's tags and the receipt, while delete-tag removes
		// it from the receipt only. So praca stays a tag of the user that the receipt lacks. Names
		// passed in more are applied after these three.
		List<String> set = new ArrayList<String>(Arrays.asList("edit-tag&tag_value=dom", "edit-tag&tag_value=praca", "delete-tag&tag_value=praca"));
		set.addAll(Arrays.asList(more));
		KwitkiProductDetails details = openFromList(set.toArray(new String[0]));
		details.findViewById(R.id.tagilayout).performClick();
		// The started intent is reused unchanged, so the tag screen gets the same extras the
		// details screen put into it.
		KwitkiTagiActivity tags = Robolectric.buildActivity(KwitkiTagiActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		idle();
		return tags;
	}

	/** The tag's row as the list's adapter draws it. */
	static View row(KwitkiTagiActivity tags, String name) {
		// A linear search from position 0 for the first item with exactly this name.
		int position = 0;
		while (!tags.tagsadapter.getItem(position).getName().equals(name))
			position++;
		// getView with a null convertView inflates a new row bound to that item. That row is not a
		// child of tagslist, so touches on it reach the row's own handlers only.
		return tags.tagsadapter.getView(position, null, tags.tagslist);
	}

	/** A tap on the row, or a swipe from fromX to toX. */
	static void touch(View row, float fromX, float toX) {
		// All three events share the down time t, come 20 ms apart, and sit at a fixed y of 10.
		// With fromX equal to toX the gesture is a tap; 300 to 100 passes 200 on the way.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 10, 0));
		// Idling afterwards lets whatever the gesture posted to the main looper finish before the
		// caller asserts.
		idle();
	}

	static boolean checked(KwitkiTagiActivity tags, String name) {
		return ((CheckBox) row(tags, name).findViewById(R.id.checboxtagu)).isChecked();
	}

	static String serverTags() throws Exception {
		JSONArray tags = serverReceipt().getJSONArray("tags");
		// Names are joined in the order the receipt's tags array lists them, each followed by a
		// space that trim drops at the end. So no tags gives the empty string, and two give, for
		// example, "dom auto".
		String names = "";
		for (int i = 0; i < tags.length(); i++)
			names += tags.getJSONObject(i).getString("nazwa") + " ";
		return names.trim();
	}

	@Test
	public void listsTheTagsWithTheReceiptsCheckedAndTapsAttachOrDetach() throws Exception {
		KwitkiTagiActivity tags = openTags();
		assertEquals(2, tags.tagsadapter.getCount());
		assertTrue(checked(tags, "dom"));
		assertFalse(checked(tags, "praca"));

		// The two taps flip both tags: praca gets attached and dom gets detached. The server, the
		// row checkboxes and the local receipt tags must all end with praca alone.
		touch(row(tags, "praca"), 100, 100);
		touch(row(tags, "dom"), 100, 100);
		assertEquals("praca", serverTags());
		assertTrue(checked(tags, "praca"));
		assertFalse(checked(tags, "dom"));
		assertEquals(1, MySQLiteHelper.getInstance(tags).getAllReceiptTagObjectsForReceipt(id).size());
		assertEquals("praca", MySQLiteHelper.getInstance(tags).getAllReceiptTagObjectsForReceipt(id).get(0).getName_tag());
	}

	@Test
	public void addsANewTagToTheReceiptButNotAnEmptyOrExistingName() throws Exception {
		KwitkiTagiActivity tags = openTags();
		// The left bottom-bar button opens the name field, and addTagTopbar confirms it. The new
		// name becomes a user tag listed by all-tags and is attached to the receipt, so the
		// adapter grows from 2 to 3.
		tags.bottombar.getButtonleft().performClick();
		tags.tagname.setText("auto");
		tags.addTagTopbar.performClick();
		idle();
		assertEquals("dom auto", serverTags());
		assertTrue(server("all-tags").getJSONArray("body").toString().contains("\"auto\""));
		assertTrue(checked(tags, "auto"));
		assertEquals(3, tags.tagsadapter.getCount());

		tags.bottombar.getButtonleft().performClick();
		// The test expects the field to be empty again here, so the confirmation is refused with
		// the insert-text message.
		tags.addTagTopbar.performClick();
		assertEquals(tags.getString(R.string.kwitki_tagi_insert_text_to_add), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		tags.tagname.setText("praca");
		tags.addTagTopbar.performClick();
		idle();
		// A name the user already has is refused with tag_already_exists even though praca is not
		// on this receipt. Neither the server's receipt tags nor the adapter's count change.
		assertEquals(tags.getString(R.string.tag_already_exists), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("dom auto", serverTags());
		assertEquals(3, tags.tagsadapter.getCount());
	}

	@Test
	public void aLongListShownFromItsEndBindsItsLastRows() throws Exception {
		// The names tag10 to tag29 add 20 tags, all attached. The list then has 22 items at
		// positions 0 to 21, and praca is the only unchecked one.
		String[] more = new String[20];
		for (int i = 0; i < more.length; i++)
			more[i] = "edit-tag&tag_value=tag" + (10 + i);
		KwitkiTagiActivity tags = openTags(more);
		// Selecting the last position makes the list lay out its tail. The last child bound there
		// must show its real, ticked state.
		tags.tagslist.setSelection(21);
		idle();
		assertEquals(21, tags.tagslist.getLastVisiblePosition());
		assertTrue(((CheckBox) tags.tagslist.getChildAt(tags.tagslist.getChildCount() - 1).findViewById(R.id.checboxtagu)).isChecked());
	}

	@Test
	public void aSwipeDeletesTheTagEverywhere() throws Exception {
		KwitkiTagiActivity tags = openTags();
		// The row is kept in a variable because the delete button that the swipe reveals belongs
		// to this very view.
		View row = row(tags, "dom");
		// A leftward swipe from 300 to 100. The delete that follows removes dom from the receipt,
		// from the user's server tags and from the local database, leaving praca alone.
		touch(row, 300, 100);
		row.findViewById(R.id.buttonDeleteTag).performClick();
		idle();
		assertEquals("", serverTags());
		assertEquals("[\"praca\"]", server("all-tags").getJSONArray("body").toString());
		assertEquals(1, tags.tagsadapter.getCount());
		assertFalse(MySQLiteHelper.getInstance(tags).checkIfTagExists("dom"));
		assertEquals(0, MySQLiteHelper.getInstance(tags).getAllReceiptTagObjectsForReceipt(id).size());
	}
}
