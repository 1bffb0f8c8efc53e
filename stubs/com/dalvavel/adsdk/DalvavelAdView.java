// Stand-in for the ad SDK's ad view: the ad service is not rebuilt, so the view shows nothing.
package com.dalvavel.adsdk;

import android.content.Context;
import android.view.View;

public class DalvavelAdView extends View {

	public DalvavelAdView(Context context, String portraitUrl, String landscapeUrl,
			String prelandingLandscapeUrl, String prelandingPortraitUrl, String landingHtml,
			boolean debugMode) {
		super(context);
	}
}
