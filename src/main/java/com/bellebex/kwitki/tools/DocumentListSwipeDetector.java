/*
 * Touch listener for a document list row that turns horizontal drags into showing or hiding the
 * row's delete button. ACTION_DOWN highlights the row and records the start x. Each ACTION_MOVE
 * measures the drag, and past 75 pixels either way the ViewHolder taken from the view's tag is
 * toggled while the adapter records the state and redraws. The last detected direction stays
 * readable through getAction and swipeDetected.
 */
package com.bellebex.kwitki.tools;

import android.view.MotionEvent;
import android.view.View;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.InteractiveArrayAdapter;

public class DocumentListSwipeDetector implements View.OnTouchListener {

    /**
     * onTouch only ever sets None, LR or RL.
     */
    public static enum Action {
		LR,
		RL,
		TB,
		BT,
        None,
        CLICK,
	}
	
	/**
	 * Drag distance currentx - initialx; a positive value means a drag to the right.
	 */
	private int padding = 0;
	private int initialx = 0;
	private int currentx = 0;
	/**
	 * The swipe direction of the current touch. ACTION_DOWN resets it to None.
	 */
	private Action mSwipeDetected = Action.None;
	private InteractiveArrayAdapter adapter;
	private InteractiveArrayAdapter.ViewHolder viewHolder;
	
	public DocumentListSwipeDetector(InteractiveArrayAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        viewHolder = (InteractiveArrayAdapter.ViewHolder) v.getTag();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            padding = 0;
            mSwipeDetected = Action.None;
            initialx = (int) event.getX();
            currentx = (int) event.getX();
            viewHolder = (InteractiveArrayAdapter.ViewHolder) v.getTag();
            v.setBackgroundResource(R.drawable.receipts_list_item_bg_pressed);
            v.invalidate();
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                currentx = (int) event.getX();
                padding = currentx - initialx;
            }

            // Up and cancel zero the padding, so the check below restores the normal background
            // and neither threshold fires on release.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                padding = 0;
                initialx = 0;
                currentx = 0;
                v.setBackgroundResource(R.drawable.receipts_list_item_bg);
                v.invalidate();
            }

            if (viewHolder != null) {
                if (padding == 0) {
                    v.setBackgroundResource(R.drawable.receipts_list_item_bg);
                    v.invalidate();
                }
                // For example, a press at x=100 and a move to x=180 give padding 80, a
                // left-to-right swipe that hides the delete button; moving to x=20 gives -80 and
                // shows it. Exactly 75 or -75 does nothing.
                if (padding > 75) {
                    mSwipeDetected = Action.LR;
                    viewHolder.remove.setVisibility(View.GONE);
                    viewHolder.datepricelayout.setVisibility(View.VISIBLE);
                    adapter.setDeleteButtonVisibleAtPosition(viewHolder.position, false);
                    adapter.adapterBaseNotifyDataSetChange();
                    result = true;

                } else if (padding < -75) {
                    mSwipeDetected = Action.RL;
                    viewHolder.remove.setVisibility(View.VISIBLE);
                    viewHolder.datepricelayout.setVisibility(View.GONE);
                    adapter.setDeleteButtonVisibleAtPosition(viewHolder.position, true);

                    adapter.adapterBaseNotifyDataSetChange();
                    result = true;
                }
            }
        }
        // True only when a threshold was crossed on this event; down events always return false.
        return result;
    }
}
