// Stand-in for the staggered grid view library: lays out its adapter's views in columns, each in
// the shortest column, scrolls vertically and reports item clicks.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class StaggeredGridView extends ViewGroup {
	/**
	 * The column count is fixed at 2 here, whereas the library lets it be set.
	 */
	private static final int COLUMN_COUNT = 2;

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private ListAdapter adapter;
	private OnItemClickListener onItemClickListener;
	private Drawable selector;
	private int itemMargin;
	private int[] viewTypes = new int[0];
	private int[] columns = new int[0];
	private int[] tops = new int[0];
	private int contentHeight;
	private final int touchSlop;
	private float lastY;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	private final OnClickListener childClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int position = indexOfChild(view);
			if (onItemClickListener != null && position >= 0) {
				onItemClickListener.onItemClick(StaggeredGridView.this, view, position,
						adapter.getItemId(position));
			}
		}
	};

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		requestLayout();
	}

	public void setSelector(Drawable selector) {
		this.selector = selector;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		populate();
	}

	/** Asks the adapter for every item's view again, handing back the old view of the same type. */
	private void populate() {
		// Every item gets a view at once here, reusing only the old child at the same index with
		// the same type, whereas the library keeps views just for the items on screen.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			types[i] = adapter.getItemViewType(i);
			View convertView = i < old.length && types[i] == viewTypes[i] ? old[i] : null;
			View child = adapter.getView(i, convertView, this);
			child.setOnClickListener(childClickListener);
			addView(child);
		}
		viewTypes = types;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()
				- itemMargin * (COLUMN_COUNT - 1)) / COLUMN_COUNT);
		int count = getChildCount();
		int[] columnHeights = new int[COLUMN_COUNT];
		columns = new int[count];
		tops = new int[count];
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			int heightSpec = params != null && params.height >= 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
			int shortest = 0;
			for (int c = 1; c < COLUMN_COUNT; c++) {
				if (columnHeights[c] < columnHeights[shortest]) {
					shortest = c;
				}
			}
			columns[i] = shortest;
			tops[i] = columnHeights[shortest] + itemMargin;
			columnHeights[shortest] = tops[i] + child.getMeasuredHeight();
		}
		contentHeight = getPaddingTop() + getPaddingBottom();
		int tallest = 0;
		for (int height : columnHeights) {
			tallest = Math.max(tallest, height);
		}
		contentHeight += tallest + (count > 0 ? itemMargin : 0);
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = Math.min(getChildCount(), tops.length);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int columnWidth = child.getMeasuredWidth();
			int left = getPaddingLeft() + columns[i] * (columnWidth + itemMargin);
			int top = getPaddingTop() + tops[i];
			child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
		}
		scrollTo(0, Math.min(getScrollY(), maxScroll()));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (selector == null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.isPressed()) {
				selector.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
				selector.draw(canvas);
			}
		}
	}

	private int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		trackDrag(event);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scrolling only follows the finger here, with no fling after release, unlike the library.
		float y = event.getY();
		if (dragging && event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(0, Math.max(0, Math.min(maxScroll(), getScrollY() + (int) (lastY - y))));
			lastY = y;
		}
		trackDrag(event);
		return true;
	}

	/** A drag starts once the finger has moved further than the touch slop since it went down. */
	private void trackDrag(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - lastY) > touchSlop) {
				dragging = true;
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
	}
}
