package com.dalvavel.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this install: a random UUID made on the first call and kept in the tracker's
 * preferences, so every later call, in this run or the next, gives the same one.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "DalvavelTrackerPrefs";
	private static final String PREFS_DEVICE_ID = "DalvavelTrackerDeviceId";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
