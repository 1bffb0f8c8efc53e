// Stand-in for the AppsFlyer install and event tracking SDK: the service is not rebuilt, so
// events are only written to the log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	private static String appsFlyerKey;
	private static String currencyCode;

	public static void setAppsFlyerKey(String key) {
		appsFlyerKey = key;
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void sendTracking(Context context) {
		Log.i(TAG, "install tracked, key " + appsFlyerKey);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "event: " + eventName + " = " + eventValue + " (" + currencyCode + ")");
	}
}
