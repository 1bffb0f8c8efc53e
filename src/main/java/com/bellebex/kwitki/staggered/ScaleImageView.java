/*
 * Adds nothing to DynamicImageView but the two-argument constructor that layout inflation uses.
 */
package com.bellebex.kwitki.staggered;

import android.content.Context;
import android.util.AttributeSet;

import com.bellebex.kwitki.addnew.DynamicImageView;

/**
 * A grid tile's image: as wide as its column, as high as the image's aspect ratio makes it.
 */
public class ScaleImageView extends DynamicImageView {

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
