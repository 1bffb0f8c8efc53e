/*
 * Feeds every touch event to a GestureDetector. Its onFling decides whether the gesture was a
 * horizontal swipe and calls the matching hook.
 */
package com.bellebex.kwitki.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a horizontal fling on a view as a swipe left or right; subclasses override the side they
 * need. Other touches go on to the view, and a fling taken as a swipe is consumed, so it is not
 * also a click.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The detector can report a fling without its down event. With no start point no
				// distance can be measured, so the fling is ignored.
				if (e1 == null) {
					return false;
				}
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				// All three conditions must hold: the move is mainly horizontal, longer than 100
				// pixels, and faster than 100 pixels a second. A fast drag from x=50 to x=180 with
				// y moving 40 counts as a right swipe; a drag from 50 to 130 is too short.
				if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE
						&& Math.abs(velocityX) > SWIPE_VELOCITY) {
					if (diffX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** The finger moved from right to left. */
	public void onSwipeLeft() {
	}

	/** The finger moved from left to right. */
	public void onSwipeRight() {
	}
}
