/*
 * Stacks the menu holder and the content at the top-left, both at full height. The menu is
 * narrower than this view by the behind offset, and the content, added later, is drawn over it.
 * Opening fades the menu in and slides the content right by the menu's width; closing slides it
 * back and hides the menu once the slide ends. menuShowing flips as soon as a call is made, so
 * touch handling and any second call see the new state before the animation finishes.
 */
package com.bellebex.kwitki.slide.tools;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu behind an activity's content. attachToActivity puts the content and the menu side
 * by side in this view; the menu stays hidden until showMenu or toggle slides the content to the
 * right, leaving the behind offset of it in sight. A tap on that edge, showContent or toggle slides
 * it back.
 */
public class SlidingMenu extends ViewGroup {
	/** The menu is on the left of the content. */
	public static final int LEFT = 0;

	/**
	 * Milliseconds, used for both the slide and the fade.
	 */
	private static final long SLIDE_DURATION = 250;

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout menuHolder;
	private View content;
	private int behindOffset;
	private float fadeDegree;
	private boolean menuShowing = false;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		menuHolder = new FrameLayout(context);
		// Invisible until the first showMenu, so it neither shows through nor takes touches while
		// the content covers it.
		menuHolder.setVisibility(View.INVISIBLE);
		addView(menuHolder);
	}

	/**
	 * The menu is always on the left; LEFT is the one mode the app sets.
	 */
	public void setMode(int mode) {
	}

	/**
	 * The app sets touch mode 2 only: the content takes no swipe to open the menu, which opens
	 * through showMenu and toggle alone.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	/** How much of the content, in pixels, stays in sight beside the open menu. */
	public void setBehindOffset(int behindOffset) {
		// Takes effect through requestLayout, which measures the menu holder again at the new
		// width.
		this.behindOffset = behindOffset;
		requestLayout();
	}

	/** How faded the menu starts as it slides in: 0 not at all, 1 fully. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/**
	 * Moves the activity's content view into this menu and puts this in its place. The app uses
	 * slide style 1: the content view slides, the window's decor stays.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Moves the frame's first child, so this must run after the activity has its content view.
		content = contentParent.getChildAt(0);
		// A view can have only one parent, so the content is removed from the frame before this
		// takes it.
		contentParent.removeView(content);
		addView(content);
		contentParent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		menuHolder.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, menuHolder, true);
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		menuHolder.setVisibility(View.VISIBLE);
		// Starts at 1 - fadeDegree and animates to fully opaque. With a fade degree of 0.35 the
		// menu begins at 0.65 alpha.
		menuHolder.setAlpha(1 - fadeDegree);
		menuHolder.animate().alpha(1).setDuration(SLIDE_DURATION);
		if (content != null) {
			// The content's left edge stops where the menu ends. In a view 1080 pixels wide with a
			// 200-pixel offset, the content moves 880 pixels right.
			content.animate().translationX(getMenuWidth()).setDuration(SLIDE_DURATION);
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		// Stops a fade still running from showMenu so it no longer changes the alpha.
		menuHolder.animate().cancel();
		Runnable closed = new Runnable() {

			@Override
			public void run() {
				// A showMenu during the slide back keeps the menu.
				if (menuShowing) {
					return;
				}
				menuHolder.setVisibility(View.INVISIBLE);
				if (onClosedListener != null) {
					onClosedListener.onClosed();
				}
			}
		};
		if (content != null) {
			content.animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(closed);
		} else {
			// With no content attached nothing slides, so closing finishes at once.
			closed.run();
		}
	}

	private int getMenuWidth() {
		// Never negative: an offset wider than the view gives 0, so the content does not move.
		return Math.max(getWidth() - behindOffset, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// Measured to the same width as getMenuWidth, so the menu fills exactly the strip the
		// content uncovers.
		menuHolder.measure(MeasureSpec.makeMeasureSpec(Math.max(width - behindOffset, 0), MeasureSpec.EXACTLY),
				heightSpec);
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		menuHolder.layout(0, 0, menuHolder.getMeasuredWidth(), menuHolder.getMeasuredHeight());
		if (content != null) {
			content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
			// Keeps the content beside an open menu when the size changes.
			if (changed && menuShowing) {
				content.animate().cancel();
				content.setTranslationX(getMenuWidth());
			}
		}
	}

	/**
	 * While the menu shows, a touch on the content's edge is taken here and closes the menu.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims a touch at or right of the content's shifted left edge, where x is at least the
		// translation; touches left of that edge reach the menu.
		return menuShowing && content != null && ev.getX() >= content.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!menuShowing) {
			return false;
		}
		// Every event of the gesture is consumed while the menu is open, and the menu closes only
		// when the finger lifts.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
