/*
 * Round trips from the app's networking classes to the in-memory server under ServerTestRunner.
 * The first test follows one receipt: a temporary registration yields a user with a token, and the
 * upload returns the new document's id. The first page of the document list leaves the receipt out
 * until a status check for that id marks it done. After the local copy is deleted, the list brings
 * it back with its thumbnail. The second test holds the tracker's background work in a list, so it
 * decides when a report leaves and what is recorded meanwhile.
 */
package com.bellebex.kwitki.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bellebex.kwitki.ServerCalls;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.server.ServerTestRunner;
import com.dalvavel.tracker.DalvavelAgent;
import com.dalvavel.tracker.DalvavelSQLiteHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(ServerTestRunner.class)
public class ServerRoundTripTest {

	@Test
	public void uploadedReceiptIsProcessedThenListed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MySQLiteHelper database = MySQLiteHelper.getInstance(context);

		// A successful temporary registration must leave a current user with a non-empty token in
		// shared preferences.
		assertEquals(Constants.RESPONSE_SUCCESS, ConnectionManager.postTempRegistryNew(context, database));
		User user = User.getCurrentUserFromSharedPreferences(context);
		assertTrue(user.getToken().length() > 0);

		JSONObject uploaded = ServerCalls.sendReceipt(user);
		assertEquals(Constants.RESPONSE_SUCCESS, uploaded.getInt("code"));
		long id = uploaded.getLong("body");

		// not processed yet: the list does not hold it
		assertEquals(1, ConnectionManager.retrieveFirstPageDocs(context, database));
		assertNull(database.getSingleReceipt(id));

		// A Receipt that carries only the id is enough to ask for its state. While answering, the
		// server processes the document, so the check reports it done and stores it with is_done
		// 1.
		Receipt asked = new Receipt();
		asked.setId(id);
		ArrayList<Receipt> undone = new ArrayList<Receipt>();
		undone.add(asked);
		assertEquals(1, ConnectionManager.checkReceiptStatus(context, undone, database));
		assertEquals(1, database.getSingleReceipt(id).getIs_done());

		// Once the local row is deleted, the next first-page listing adds the now processed
		// receipt again. Its thumbnail URL ends in /thumbs/<id>.png, the form the server gives
		// once a thumbnail was rendered.
		database.deleteReceipt(id);
		assertEquals(1, ConnectionManager.retrieveFirstPageDocs(context, database));
		assertEquals(id, database.getSingleReceipt(id).getId());
		assertTrue(database.getFirsImageThumbforReceiptId(id).getUrl().endsWith("/thumbs/" + id + ".png"));
	}

	@Test
	public void trackerRowsReachTheStatsServerAndAreCleared() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so the report the agent schedules waits for the loop
		// below.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Context context = RuntimeEnvironment.getApplication();
		// The 60 given to the agent matches the 60 seconds the main looper is later advanced. That
		// is when the test expects the report to be started.
		DalvavelAgent agent = new DalvavelAgent(context, "APP_ID", 60);
		agent.reportEvent("Login", "Google login button pressed", "Log in user using google account.");
		agent.reportPageView("Receipt list screen.");
		DalvavelSQLiteHelper rows = new DalvavelSQLiteHelper(context);
		assertEquals(1, rows.fetchPlacesCountPageViews());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// an event recorded while the report is on its way is kept for the next one
		agent.reportEvent("Tags", "Add tag button pressed", "Tag added to tags list.");
		// Indexing rather than iterating lets tasks added to background while the loop runs be run
		// too, since size is read again on each pass.
		for (int i = 0; i < background.size(); i++)
			background.get(i).run();
		shadowOf(Looper.getMainLooper()).idle();

		// One event row is left and no page view: the rows the report carried were deleted, and
		// the later Tags event remains.
		assertEquals(1, rows.fetchPlacesCountEvents());
		assertEquals(0, rows.fetchPlacesCountPageViews());
		List<String> reports = ServerTestRunner.server().reports();
		// Only the newest report the server accepted is checked.
		String report = reports.get(reports.size() - 1);
		assertTrue(report.contains("Google login button pressed"));
		assertTrue(report.contains("Receipt list screen."));
		assertFalse(report.contains("Add tag button pressed"));
	}
}
