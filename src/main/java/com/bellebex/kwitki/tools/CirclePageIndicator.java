/*
 * Registers itself as the pager's page-change listener and updates currentPage, pageOffset and
 * snapPage from those callbacks; onDraw turns them into the filled circle's position. The circle
 * count is read from the pager's adapter each time, so calling notifyDataSetChanged after the page
 * count changes resizes and redraws the row. setViewPager must come before setCurrentItem, which
 * drives the pager directly.
 */
package com.bellebex.kwitki.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one for each page of a ViewPager, with the current page's circle filled. With
 * snap on, the filled circle jumps to a page once it is selected; otherwise it follows the scroll.
 * The pager's page events come here first and go on to the listener given to
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private boolean snap;

	private ViewPager viewPager;
	private OnPageChangeListener listener;
	private int currentPage;
	private int snapPage;
	private float pageOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3 dp converted to pixels: a density of 2 gives a radius of 6.
		radius = 3 * getResources().getDisplayMetrics().density;
		pagePaint.setStyle(Paint.Style.FILL);
		pagePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		// A width of 0 means no outline. onDraw skips the stroke circles until setStrokeWidth
		// gives a positive width.
		strokePaint.setStrokeWidth(0);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager != null) {
			// Unhooks this from the previous pager so that pager stops moving the circles.
			viewPager.setOnPageChangeListener(null);
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		// Both positions are set so that snap and follow modes agree at once, before any scroll
		// callback arrives.
		snapPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the left page of the visible pair, and the offset is how far the scroll has
		// moved toward the next page. Halfway from page 1 to page 2 gives 1 and 0.5, drawn 1.5
		// spacings from the first circle.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		snapPage = position;
		// While dragging or settling, the scroll callbacks already track the position. Only an
		// idle pager has its following circle moved here.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			pageOffset = 0;
		}
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Recorded for the idle test in onPageSelected.
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	private int getCount() {
		// With no pager or adapter there are no circles: the measured size is only padding and
		// stroke, and nothing is drawn.
		if (viewPager == null || viewPager.getAdapter() == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 4 pages at radius 6 with no padding or stroke, the wanted width is 4*12 + 3*6 = 66
		// pixels. resolveSize then fits it to the parent's spec.
		int count = getCount();
		// Circles of 2 radii, a radius apart.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(count - 1, 0) * radius + strokePaint.getStrokeWidth());
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius
				+ strokePaint.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre to centre is one diameter plus a one-radius gap, the same spacing onMeasure uses.
		float spacing = 3 * radius;
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// The row is centred in the padded width, so a view wider than it measured keeps its
		// circles in the middle.
		float firstX = getPaddingLeft() + (innerWidth - spacing * (count - 1)) / 2;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float centerX = firstX + i * spacing;
			canvas.drawCircle(centerX, centerY, radius, pagePaint);
			if (strokePaint.getStrokeWidth() > 0) {
				// The outline is inset by half its width so that it stays within the circle's
				// radius.
				canvas.drawCircle(centerX, centerY, radius - strokePaint.getStrokeWidth() / 2, strokePaint);
			}
		}
		// Snap mode draws only at the selected page. Follow mode adds the scroll fraction, so the
		// circle glides between two pages.
		float filled = snap ? snapPage : currentPage + pageOffset;
		canvas.drawCircle(firstX + filled * spacing, centerY, radius, fillPaint);
	}
}
