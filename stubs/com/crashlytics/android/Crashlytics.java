// Stand-in for the Crashlytics crash-reporting SDK: the service is not rebuilt, so nothing is
// started and no report is sent.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	/**
	 * Empty; Crashlytics starts crash reporting here.
	 */
	public static void start(Context context) {
	}
}
