package com.bellebex.kwitki.tools;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * A Spinner that selects nothing until the user picks a row: a new adapter leaves it without a
 * selection, setSelection(-1) clears it, and while nothing is selected it shows its prompt. It also
 * tells a listener when the user opens it.
 */
public class NoDefaultSpinner extends Spinner {

	public interface OnSpinnerEventsListener {
		void onSpinnerOpened();
	}

	private OnSpinnerEventsListener spinnerEventsListener;

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSpinnerOpened(OnSpinnerEventsListener listener) {
		spinnerEventsListener = listener;
	}

	@Override
	public boolean performClick() {
		if (spinnerEventsListener != null) {
			spinnerEventsListener.onSpinnerOpened();
		}
		return super.performClick();
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
		clearSelection();
	}

	@Override
	public void setSelection(int position) {
		if (position < 0) {
			clearSelection();
		} else {
			super.setSelection(position);
		}
	}

	/**
	 * With nothing selected the id is -1, the value its callers take for no selection.
	 */
	@Override
	public long getSelectedItemId() {
		return getSelectedItemPosition() < 0 ? -1 : super.getSelectedItemId();
	}

	/**
	 * Spinner keeps its selection when asked for position -1, so the selected and the next
	 * selected position are both set to -1 through AdapterView's package methods.
	 */
	private void clearSelection() {
		try {
			Method next = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
			Method selected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
			next.setAccessible(true);
			selected.setAccessible(true);
			next.invoke(this, INVALID_POSITION);
			selected.invoke(this, INVALID_POSITION);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Passes everything on to the given adapter, except the closed spinner's view for position -1,
	 * which shows the prompt.
	 */
	private class PromptAdapter implements SpinnerAdapter {
		private final SpinnerAdapter adapter;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < 0) {
				TextView prompt = (TextView) LayoutInflater.from(getContext()).inflate(
						android.R.layout.simple_spinner_item, parent, false);
				prompt.setText(getPrompt());
				return prompt;
			}
			return adapter.getView(position, convertView, parent);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
