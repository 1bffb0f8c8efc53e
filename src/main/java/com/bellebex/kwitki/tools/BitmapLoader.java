/*
 * Loads a file as a bitmap of an exact size in two decodes. The first reads only the bounds, so
 * the full-size image is never decoded.
 */
package com.bellebex.kwitki.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

	/**
	 * Decodes the file subsampled by the largest power of two that keeps both sides at least the
	 * requested size, then scales it to exactly reqWidth x reqHeight. Returns null if the file
	 * cannot be decoded.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the next step would still leave both sides at or above the
		// target. A 4000x3000 file asked for at 500x500 stops at 4, because 8 would give only 375
		// rows. It decodes at 1000x750 and is then scaled.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap sampled = BitmapFactory.decodeFile(path, options);
		if (sampled == null || (sampled.getWidth() == reqWidth && sampled.getHeight() == reqHeight)) {
			return sampled;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
		// The sampled bitmap is freed once the scaled one exists, and only the scaled one is
		// returned.
		sampled.recycle();
		return scaled;
	}
}
