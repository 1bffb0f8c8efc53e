// Stand-in for the BugSense crash-reporting SDK: the service is not rebuilt, so no session starts
// and no report is sent.
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	/**
	 * Empty; BugSense starts a session here.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
