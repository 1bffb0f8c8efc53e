/*
 * Stores tracking data in a local SQLite database. One installation row holds the user id, and
 * each page view or event becomes a row stamped with that user id, its times and the screen size,
 * inserted with send_status 0. Each public method opens the shared database, runs one statement
 * and closes it. Counters report table sizes, and the clear methods delete only rows whose
 * send_status is 1. An installation note must be added before any page view or event, because both
 * copy its user id.
 */
package com.dalvavel.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class DalvavelSQLiteHelper extends SQLiteOpenHelper{

	// Database name
	private static final String DATABASE_NAME = "dalvavelTracker.db";
	/**
	 * onUpgrade is empty, so changing a table definition here does not alter a database file that
	 * already exists; onCreate runs only when the file is first made.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Only controls the Log.i lines written after inserts; set through setDebugMode.
	 */
	public boolean debugMode = false;
	
	// Table installation
	public static final String TABLE_INSTALLATION = "installation";
	public static final String INST_ID = "inst_id";
	public static final String APP_ID = "app_id";
	public static final String USER_ID = "user_id";
	/**
	 * Shared by the installation, page view and event tables; installation rows hold seconds since
	 * the epoch here.
	 */
	public static final String HIT_TIME = "hit_time";
	public static final String SEND_STATUS = "send_status";

	// Table page views
	public static final String TABLE_PAGE_VIEWS = "page_views";
	public static final String PAGE_VIEW_REPORT_ID = "page_view_report_id";
	public static final String PAGE_VIEW_NAME = "page_view_name";
	/**
	 * These three time columns are stored exactly as callers pass them, and the session table
	 * reuses the same names.
	 */
	public static final String FIRST_RUN_TIME = "first_run_time";
	public static final String PREVIOUS_TIME = "previous_time";
	public static final String CURRENT_TIME = "current_time";
	public static final String SCREEN_WIDTH = "screen_width";
	public static final String SCREEN_HEIGHT = "screen_height";

	// Table session
	public static final String TABLE_SESSION = "session";
	public static final String SESSION_ID = "session_id";

	// Table events
	public static final String TABLE_EVENTS = "events";
	public static final String EVENT_ID = "event_id";
	public static final String EVENT_CATEGORY = "event_category";
	public static final String EVENT_ACTION= "event_action";
	public static final String EVENT_LABEL = "event_label";

	// Table installation
	private static final String 
	INSTALLATION_CREATE = "create table if not exists " 
			+ TABLE_INSTALLATION + "( " 
			+ INST_ID + " integer primary key autoincrement, " 
			+ APP_ID + " text not null, "
			+ USER_ID + " text not null, " 
			+ HIT_TIME + " integer not null, " 
			+ SEND_STATUS + " integer not null);";

	// Table page views
	private static final String 
	PAGE_VIEW_CREATE = "create table if not exists " 
			+ TABLE_PAGE_VIEWS + "( " 
			+ PAGE_VIEW_REPORT_ID + " integer primary key autoincrement, " 
			+ PAGE_VIEW_NAME + " text not null, "
			+ HIT_TIME + " integer not null, "
			+ FIRST_RUN_TIME + " integer not null, "
			+ PREVIOUS_TIME + " integer not null, "
			+ CURRENT_TIME + " integer not null, "
			+ APP_ID + " text not null, "
			+ USER_ID + " text not null, "
			+ SCREEN_WIDTH + " integer not null, "
			+ SCREEN_HEIGHT + " integer not null, "
			+ SEND_STATUS + " integer not null);";
	
	// Table session
	private static final String 
	SESSION_CREATE = "create table if not exists " 
			+ TABLE_SESSION + "( " + SESSION_ID
			+ " integer primary key autoincrement, "
			+ FIRST_RUN_TIME + " integer not null, "
			+ PREVIOUS_TIME + " integer not null, "
			+ CURRENT_TIME + " integer not null);";
	
	// Table events
		private static final String 
		EVENT_CREATE = "create table if not exists " 
				+ TABLE_EVENTS + "( " 
				+ EVENT_ID + " integer primary key autoincrement, " 
				+ EVENT_CATEGORY + " text not null, "
				+ EVENT_ACTION + " text not null, "
				+ EVENT_LABEL + " text not null, "
				+ HIT_TIME + " integer not null, "
				+ FIRST_RUN_TIME + " integer not null, "
				+ PREVIOUS_TIME + " integer not null, "
				+ CURRENT_TIME + " integer not null, "
				+ APP_ID + " text not null, "
				+ USER_ID + " text not null, "
				+ SCREEN_WIDTH + " integer not null, "
				+ SCREEN_HEIGHT + " integer not null, "
				+ SEND_STATUS + " integer not null);";

	/**
	 * Nothing is opened here; onCreate runs on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	public DalvavelSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The user id comes from the installation table rather than a parameter. In debug mode
	 * fetchUserId runs a second time for the log line, after the database was closed, which
	 * reopens it.
	 */
	public void addPageViewReport(String appId, String pageViewName, long firstTime, long prevTime, long currentTime, long hit_time, int screen_width, int screen_height) {
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues cv = new ContentValues();

		cv.put(PAGE_VIEW_NAME, pageViewName);
		cv.put(HIT_TIME, hit_time);
		cv.put(FIRST_RUN_TIME, firstTime);
		cv.put(PREVIOUS_TIME, prevTime);
		cv.put(CURRENT_TIME, currentTime);
		cv.put(APP_ID, appId);
		//get and add userId from installation table
		cv.put(USER_ID, fetchUserId());
		cv.put(SCREEN_WIDTH, screen_width);
		cv.put(SCREEN_HEIGHT, screen_height);
		// put(String, Boolean) stores false as 0, so a new row is not matched by the clear
		// methods' send_status = 1 condition.
		cv.put(SEND_STATUS, false);

		db.insert(TABLE_PAGE_VIEWS, null, cv);
		db.close();

		if(debugMode)
			Log.i("DalvavelAgent", "View report added: View name: " + pageViewName + " hit time: " + String.valueOf(hit_time) + " current time: " + String.valueOf(currentTime) + " prev time: " + String.valueOf(prevTime) + " appId: "  + appId + " user: " + fetchUserId());
	}

	/**
	 * Same flow as addPageViewReport, with category, action and label in place of the view name.
	 */
	public void addEventReport(String appId, String category, String action, String label, long firstTime, long prevTime, long currentTime, long hit_time, int screen_width, int screen_height) {
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues cv = new ContentValues();

		cv.put(EVENT_CATEGORY, category);
		cv.put(EVENT_ACTION, action);
		cv.put(EVENT_LABEL, label);
		cv.put(HIT_TIME, hit_time);
		cv.put(FIRST_RUN_TIME, firstTime);
		cv.put(PREVIOUS_TIME, prevTime);
		cv.put(CURRENT_TIME, currentTime);
		cv.put(APP_ID, appId);
		//get and add userId from installation table
		cv.put(USER_ID, fetchUserId());
		cv.put(SCREEN_WIDTH, screen_width);
		cv.put(SCREEN_HEIGHT, screen_height);
		cv.put(SEND_STATUS, false);

		db.insert(TABLE_EVENTS, null, cv);
		db.close();

		if(debugMode)
			Log.i("DalvavelAgent", "Event report added: " + " Category: " + category + " action: " + action + " label: " + label + " hit time: " + String.valueOf(hit_time) + " current time: " + String.valueOf(currentTime) + " prev time: " + String.valueOf(prevTime) + " appId: "  + appId + " user: " + fetchUserId());
	}
	
	public void addInstallationNote(String appId, String userId) {
		SQLiteDatabase db = this.getWritableDatabase();		
		ContentValues cv = new ContentValues();
		cv.put(APP_ID, appId);
		cv.put(USER_ID, userId);
		// Milliseconds to whole seconds, truncating: 5,999 ms gives 5.
		cv.put(HIT_TIME, System.currentTimeMillis() / 1000);
		cv.put(SEND_STATUS, false);

		db.insert(TABLE_INSTALLATION, null, cv);
		db.close();
	}

	//Count installations
	private long fetchPlacesCount()	{
		// Counts every installation row; isInstallationNoteCreated calls it only after finding the
		// table.
		String sql = "SELECT COUNT(*) FROM " + TABLE_INSTALLATION;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}

	/**
	 * Counts all page view rows, whatever their send_status.
	 */
	public long fetchPlacesCountPageViews() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_PAGE_VIEWS;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}
	
	public long fetchPlacesCountEvents() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_EVENTS;
		SQLiteDatabase db = this.getReadableDatabase();
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		db.close();
		return count;
	}
	
	/**
	 * Reads user_id from whichever row the unordered query returns first, and the installation
	 * table must already have a row for getString to read. Unlike getUserId, it leaves the
	 * database open, because the add methods call it between getWritableDatabase and insert.
	 */
	private String fetchUserId() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_INSTALLATION, new String[] { USER_ID }, null, null, null, null, null);
		cursor.moveToFirst();
		
		String userId = cursor.getString(0);
		cursor.close();
		return userId;
	}
	
	/**
	 * Same query as fetchUserId, but it closes the database afterwards.
	 */
	public String getUserId() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_INSTALLATION, new String[] { USER_ID }, null, null, null, null, null);
		cursor.moveToFirst();
		
		String userId = cursor.getString(0);
		cursor.close();
		db.close();
		return userId;
	}
	
	// Both clear methods delete only the rows a report carried (send_status 1, set by reportBuilder).
	public void clearPageViewsTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_PAGE_VIEWS + " WHERE " + SEND_STATUS + " = 1");		
		db.close();
	}
	
	public void clearEventsTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_EVENTS + " WHERE " + SEND_STATUS + " = 1");		
		db.close();
	}
	
	/**
	 * Checks if installation note is allready written
	 * @return true - installation note exist, false - no installation note
	 */
	public boolean isInstallationNoteCreated() {
		SQLiteDatabase db = this.getReadableDatabase();
		boolean createdStatus = false;
		
		// Checks sqlite_master for the table before counting rows; because of &&, the count query
		// runs only when the table is found.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name ='" + TABLE_INSTALLATION + "'", null);
		if(cursor != null && cursor.getCount() > 0 && fetchPlacesCount() > 0) {
			createdStatus = true;
			db.close();
			cursor.close();
		} else {
			db.close();
			cursor.close();
		}

		return createdStatus; 
	}

	/**
	 * Runs once, when the database file is first created, building all four tables in one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(INSTALLATION_CREATE);
		database.execSQL(PAGE_VIEW_CREATE);
		database.execSQL(SESSION_CREATE);
		database.execSQL(EVENT_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
		
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
