// Stand-in for the ad SDK's splash-screen ad helper: the ad service is not rebuilt, so it shows
// no splash screen.
package com.dalvavel.adsdk;

import android.content.Context;

public class DalvavelSplashScreenAdHelper {

	public DalvavelSplashScreenAdHelper(Context context, DalvavelAd ad) {
	}
}
