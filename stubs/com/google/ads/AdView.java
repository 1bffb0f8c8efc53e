// Stand-in for the AdMob SDK's ad view: the ad service is not rebuilt, so the view loads no ad
// and shows nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
