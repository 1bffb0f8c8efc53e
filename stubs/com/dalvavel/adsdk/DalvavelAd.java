// Stand-in for the ad SDK's ad description: the ad service is not rebuilt, so no ad is read, the
// parse never completes (callers take their parse-error path) and the ad has no type or addresses.
package com.dalvavel.adsdk;

import android.content.Context;

public class DalvavelAd {
	public static final int DALVAVEL_AD_TYPE = 1;
	public static final int DALVAVEL_SPLASHSCREEN_TYPE = 2;
	public static final int ADMOB_AD_TYPE = 3;

	public boolean isParseCompletedSuccessfully = false;

	private final boolean debugMode;

	public DalvavelAd(Context context, DalvavelAdRequest request) {
		debugMode = request.isDebugMode();
	}

	public int getAdType() {
		return 0;
	}

	public String getPortraitUrl() {
		return null;
	}

	public String getLandscapeUrl() {
		return null;
	}

	public String getPrelandinglandscapeUrl() {
		return null;
	}

	public String getPrelandingportraitUrl() {
		return null;
	}

	public String getLandingHtml() {
		return null;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public String getPublisherId() {
		return null;
	}
}
