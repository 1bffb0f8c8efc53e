// Stand-in for the ad SDK's ad slot that layouts hold: the ad service is not rebuilt, so the slot
// stays empty.
package com.dalvavel.adsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdDisplay extends View {

	public AdDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
