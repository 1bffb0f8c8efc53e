/*
 * Checks that receipts picked for export reach the system share chooser as their PDFs, whether
 * picked on the list screen or on the grid. It also checks that the shared copies are deleted
 * afterwards, and that an empty pick or a lost connection sends nothing. Each test starts from two
 * receipts put on the test server and copied into the local database. openList goes from the
 * welcome screen to the list, and export presses the bottom bar's right button and builds
 * whichever screen opens. sharesThePdfsOf reads the chooser intent, compares each attachment byte
 * for byte with the server's PDF, then returns the chooser's result and checks the files are gone.
 */
package com.bellebex.kwitki.send;

import static com.bellebex.kwitki.addnew.KwitkiListViewActivityTest.receipt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bellebex.kwitki.KwitkiDisplayListSendImageActivity;
import com.bellebex.kwitki.KwitkiWelcomeActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.KwitkiListViewActivity;
import com.bellebex.kwitki.addnew.KwitkiListViewActivityTest;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.bellebex.kwitki.tools.ConnectionManager;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class KwitkiSendListActivityTest {

	private Context context;
	private User user;
	/**
	 * Server ids of the two receipts made in twoReceipts. The asserts use them to say which PDFs
	 * are expected and in what order.
	 */
	private long first, second;

	@Before
	public void twoReceipts() throws Exception {
		// AsyncTasks run inline, so downloads and server calls finish inside the click that starts
		// them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		user = KwitkiListViewActivityTest.signIn(context);
		first = receipt(user, "Lidl", "Chleb", 4.5);
		second = receipt(user, "Biedronka", "Mleko", 3.2);
		// Copies the server's receipts into the local database, so the screens show two entries
		// and getSingleReceipt finds both ids.
		ConnectionManager.retrieveFirstPageDocs(context, MySQLiteHelper.getInstance(context));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static KwitkiListViewActivity openList() {
		KwitkiWelcomeActivity welcome = Robolectric.buildActivity(KwitkiWelcomeActivity.class).setup().get();
		// With a user stored, the welcome screen starts the list, and that started intent is
		// replayed here.
		KwitkiListViewActivity list = Robolectric.buildActivity(KwitkiListViewActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		idle();
		return list;
	}

	/** The screen the export button opens. */
	private static <T extends Activity> T export(KwitkiListViewActivity list, Class<T> screen) {
		list.findViewById(R.id.bottombar).findViewById(R.id.navigationBarRightButton).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// Fails if the export button opens a different screen than the one asked for, such as the
		// row list while the grid is showing.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return show(screen, next);
	}

	private static <T extends Activity> T show(Class<T> screen, Intent next) {
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		idle();
		// the download's progress dialog shows over the screen on top of the task
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return activity;
	}

	/** The chooser's attachments, each checked against the PDF the server holds; then the files go. */
	private void sharesThePdfsOf(Activity screen, long... ids) throws Exception {
		// The chooser must be the latest activity the screen started after its send button was
		// pressed.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// There is one attachment per id, matched by position, so the ids must be given in the
		// order the screen attaches the files.
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(ids.length, files.size());
		List<File> shared = new ArrayList<File>();
		for (int i = 0; i < ids.length; i++) {
			// The receipt's uncompressed file URL on the server. Reading it gives the bytes the
			// shared copy must match.
			String held = MySQLiteHelper.getInstance(context).getSingleReceipt(ids[i]).getFileNoCompression();
			try (InputStream pdf = new URL(held).openStream()) {
				shared.add(new File(files.get(i).getPath()));
				assertArrayEquals(pdf.readAllBytes(), Files.readAllBytes(shared.get(i).toPath()));
			}
		}
		// A single receipt gets the two-part message, and more than one gets the plural text.
		assertEquals(ids.length == 1 ? screen.getString(R.string.email_text_1_without_price) + screen.getString(R.string.email_text_2)
				: screen.getString(R.string.email_text_more_then_one), share.getStringExtra(Intent.EXTRA_TEXT));

		// The chooser's result is handed back as if the sharing had ended.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
		// Moving the looper clock five minutes runs anything posted with a delay up to then, and
		// the shared copies must be deleted by that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		for (File file : shared) {
			assertFalse(file.exists());
		}
	}

	@Test
	public void fromTheListTheCheckedReceiptsPdfsGoToTheShareChooser() throws Exception {
		KwitkiSendListActivity send = export(openList(), KwitkiSendListActivity.class);
		ListView rows = (ListView) send.findViewById(R.id.listview);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		send.findViewById(R.id.send_activt_send_button).performClick();
		idle();
		// Both checked rows are shared, with the second receipt's PDF ahead of the first.
		sharesThePdfsOf(send, second, first);

		send.findViewById(R.id.send_activt_cancel_button).performClick();
		assertTrue(send.isFinishing());
	}

	@Test
	public void fromTheGridTappingATileChecksOrUnchecksIt() throws Exception {
		KwitkiListViewActivity list = openList();
		// The top bar's right button switches the list to its grid, so the export button then
		// opens the image screen.
		list.topbar.getButtonRight().performClick();
		idle();
		KwitkiDisplayListSendImageActivity send = export(list, KwitkiDisplayListSendImageActivity.class);
		StaggeredGridView tiles = (StaggeredGridView) send.findViewById(R.id.update_staggered_grid_view);
		assertEquals(2, tiles.getChildCount());
		tiles.getChildAt(1).performClick();
		assertEquals(View.VISIBLE, tiles.getChildAt(1).findViewById(R.id.staggered_row_checked_layout).getVisibility());
		// Tile 0 is checked and then unchecked again, so only tile 1, which holds the first
		// receipt, is shared.
		tiles.getChildAt(0).performClick();
		tiles.getChildAt(0).performClick();
		assertEquals(View.GONE, tiles.getChildAt(0).findViewById(R.id.staggered_row_checked_layout).getVisibility());
		send.findViewById(R.id.send_image_activt_send_button).performClick();
		idle();
		sharesThePdfsOf(send, first);

		send.findViewById(R.id.send_image_activt_cancel_button).performClick();
		assertTrue(send.isFinishing());
	}

	@Test
	public void theGridsTextSearchShowsTheReceiptsOfTheShopTyped() throws Exception {
		// These extras open the grid already filtered on the first receipt's shop name.
		Intent search = new Intent(context, KwitkiDisplayListSendImageActivity.class).putExtra("operation", 4).putExtra("filter_text", "Lidl");
		KwitkiDisplayListSendImageActivity send = show(KwitkiDisplayListSendImageActivity.class, search);
		StaggeredGridView tiles = (StaggeredGridView) send.findViewById(R.id.update_staggered_grid_view);
		// the filter runs on its own thread
		for (int i = 0; i < 300 && tiles.getChildCount() != 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertEquals(1, tiles.getChildCount());
		tiles.getChildAt(0).performClick();
		send.findViewById(R.id.send_image_activt_send_button).performClick();
		idle();
		sharesThePdfsOf(send, first);
	}

	@Test
	public void nothingCheckedSendsNothingAndOfflineShowsTheNoConnectionAlert() {
		KwitkiListViewActivity list = openList();
		KwitkiSendListActivity send = export(list, KwitkiSendListActivity.class);
		send.findViewById(R.id.send_activt_send_button).performClick();
		idle();
		// With nothing checked, pressing send starts no chooser.
		assertNull(shadowOf(send).getNextStartedActivity());
		list.topbar.getButtonRight().performClick();
		idle();
		KwitkiDisplayListSendImageActivity grid = export(list, KwitkiDisplayListSendImageActivity.class);
		grid.findViewById(R.id.send_image_activt_send_button).performClick();
		idle();
		assertNull(shadowOf(grid).getNextStartedActivity());

		// The connectivity manager now reports no active network.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((ListView) send.findViewById(R.id.listview)).getChildAt(0).performClick();
		send.findViewById(R.id.send_activt_send_button).performClick();
		// The no-connection alert shows at once, with no idling, and no share starts.
		assertEquals(send.getString(R.string.no_internet_connection_edit_not_allowed), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(send).getNextStartedActivity());
		((StaggeredGridView) grid.findViewById(R.id.update_staggered_grid_view)).getChildAt(0).performClick();
		grid.findViewById(R.id.send_image_activt_send_button).performClick();
		// The grid shows the same alert, its text read from the same resources.
		assertEquals(send.getString(R.string.no_internet_connection_edit_not_allowed), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}
}
