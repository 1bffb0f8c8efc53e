/*
 * A list adapter for the chart legend, one row per Expense: a colour swatch, the name, the price
 * with currency text and the percentage. setData replaces the list without refreshing.
 * selectItemInLegendAtPosition sets the highlighted row and does refresh. Rows are recycled, and a
 * view holder kept as the row's tag saves repeated view lookups.
 */
package com.bellebex.kwitki.myexpenses;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.tools.Tools;

import java.util.List;

public class MyExpensesLegendAdapter extends BaseAdapter {

	private Context context;
	private List<Expense> legendItems;
	/**
	 * The highlight shows only while selectedItem is true. selectPosition -1 matches no row.
	 */
	private boolean selectedItem = false;
	private int selectPosition = -1;

	public MyExpensesLegendAdapter(Context context) {

		this.context = context;
	}

	/**
	 * This does not call notifyDataSetChanged, so the caller must refresh the list view
	 * afterwards.
	 */
	public void setData(List<Expense> items) {
		this.legendItems = items;
	}

	public void selectItemInLegendAtPosition(boolean select, int position) {
		this.selectedItem = select;
		this.selectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		// With no data there are 0 rows, so getItem is never reached before setData.
		if (legendItems != null) {
			count = legendItems.size();
		}
		return count;
	}

	@Override
	public Expense getItem(int position) {
		return legendItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The typeface is loaded on every call but applied only when a new row is inflated;
		// recycled rows keep the one set at inflation.
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"MuseoSans-700.otf");

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(
					R.layout.my_expenses_legend_single_row_layout, null);
			// configure view holder
			MyExpensesLegendViewHolder viewHolder = new MyExpensesLegendViewHolder();
			viewHolder.seriesBarColor = (TextView) rowView
					.findViewById(R.id.my_expenses_legend_color);
			viewHolder.seriesTagName = (TextView) rowView
					.findViewById(R.id.my_expenses_legend_tag_name);
			viewHolder.seriesPriceValue = (TextView) rowView
					.findViewById(R.id.my_expenses_legend_price);
			viewHolder.seriesPercentageValue = (TextView) rowView
					.findViewById(R.id.my_expenses_legend_percentage);
			viewHolder.seriesView = (LinearLayout) rowView
					.findViewById(R.id.my_expenses_legend_root_view);
			viewHolder.seriesTagName.setTypeface(font);
			viewHolder.seriesPriceValue.setTypeface(font);
			viewHolder.seriesPercentageValue.setTypeface(font);
			rowView.setTag(viewHolder);

		}

		// fill data
		MyExpensesLegendViewHolder mHolder = (MyExpensesLegendViewHolder) rowView
				.getTag();
		mHolder.seriesBarColor
				.setBackgroundColor(getItem(position).getColor());
		mHolder.seriesTagName.setText(getItem(position).getName());
		// Amounts go through Tools.FormatFigureTwoPlaces, then get a space and the currency
		// string; the percentage gets "%".
		mHolder.seriesPriceValue.setText(Tools.FormatFigureTwoPlaces(getItem(
				position).getPrice())
				+ " "
				+ context.getString(R.string.currency_text));
		mHolder.seriesPercentageValue.setText(Tools
				.FormatFigureTwoPlaces(getItem(position).getPercentage())
				+ "%");
		// Non-highlighted rows are reset to white explicitly, because a recycled row may still
		// carry the green from the position it showed before.
		if (selectedItem) {
			if (position == selectPosition) {
				mHolder.seriesView.setBackgroundColor(context.getResources()
						.getColor(R.color.greenKWColorTransparent));
			} else {
				mHolder.seriesView.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
			}
		} else {
			mHolder.seriesView.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
		}

		return rowView;
	}

	/**
	 * Holds a row's views after inflation so getView does not call findViewById again on recycled
	 * rows.
	 */
	public class MyExpensesLegendViewHolder {
		protected LinearLayout seriesView;
		protected TextView seriesBarColor;
		protected TextView seriesTagName;
		protected TextView seriesPriceValue;
		protected TextView seriesPercentageValue;
	}

}
