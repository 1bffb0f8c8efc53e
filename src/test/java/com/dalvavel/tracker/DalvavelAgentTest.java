/*
 * Checks what DalvavelAgent writes into its SQLite database, reading the tables through
 * DalvavelSQLiteHelper with raw queries. The preference is set before the agent is made, then a
 * page view and an event are recorded and the agent is stopped before any row is read. A second
 * agent made later on the same context shows that the install id is kept.
 */
package com.dalvavel.tracker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.bellebex.kwitki.server.ServerTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(ServerTestRunner.class)
public class DalvavelAgentTest {

	@Test
	public void pageViewsAndEventsLandInTheTrackerDatabase() {
		Context context = RuntimeEnvironment.getApplication();
		// the first-launch report counts as sent, so no run reaches the stats server
		context.getSharedPreferences("DalvavelTrackerPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("DalvavelTrackerFirstRun", false).commit();

		DalvavelAgent agent = new DalvavelAgent(context, "APP_ID", 1000);
		agent.reportPageView("ListView");
		agent.reportEvent("Tags", "Add tag button pressed", "Tag added to tags list.");
		// The agent is stopped before the database is read. Every row checked carries the install
		// id that getUserId returns.
		agent.stopAgent();

		DalvavelSQLiteHelper db = new DalvavelSQLiteHelper(context);
		String installId = db.getUserId();
		assertEquals(1, db.fetchPlacesCountPageViews());
		// The row helper yields the selected columns in order, so this reads as name, app id and
		// install id joined by '|'.
		assertEquals("ListView|APP_ID|" + installId, row(db, "select page_view_name, app_id, user_id from page_views"));
		// the install's first run is an event of its own
		assertEquals(2, db.fetchPlacesCountEvents());
		assertEquals("Tags|Add tag button pressed|Tag added to tags list.|" + installId,
				row(db, "select event_category, event_action, event_label, user_id from events where event_category = 'Tags'"));

		// a later start of the app keeps the same install; an agent without an interval sends nothing on its own
		DalvavelAgent later = new DalvavelAgent(context, "APP_ID");
		later.reportPageView("Settings");
		later.sendReports();
		assertEquals(installId, db.getUserId());
		assertEquals(2, db.fetchPlacesCountEvents());
	}

	/**
	 * Reads only the first result row, joins its columns with '|' in select order, and closes the
	 * cursor before returning.
	 */
	private static String row(DalvavelSQLiteHelper db, String sql) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor c = database.rawQuery(sql, null);
		c.moveToFirst();
		StringBuilder row = new StringBuilder(c.getString(0));
		for (int i = 1; i < c.getColumnCount(); i++) {
			row.append('|').append(c.getString(i));
		}
		c.close();
		return row.toString();
	}
}
