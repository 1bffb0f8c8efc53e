/*
 * Backs a list of receipts in which the user ticks rows to choose which ones to send. The adapter
 * keeps a boolean array parallel to the receipt list. Each row's click handler flips the row's
 * checkbox and its entry in that array, then recolours the row. Whenever a row is bound or
 * recycled, getView restores the checkbox and colours from the array, and looks up the category
 * and shop names in the database on every bind. getSelectedReceipts then walks the array and
 * returns the ticked receipts in list order.
 */
package com.bellebex.kwitki.send;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Category;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.data.Shop;

import java.util.ArrayList;
import java.util.Locale;

public class KwitkiDataAdapterSendActivity extends BaseAdapter {

	ArrayList<Receipt> list = new ArrayList<Receipt>();
	int position = 0;
	Activity context;
	LayoutInflater mInflater;
	MySQLiteHelper database;
	/**
	 * One flag per receipt, indexed by list position, all false at the start; it is sized once in
	 * the constructor, so positions are only valid for the list size seen there.
	 */
	boolean[] itemchecked;

	public KwitkiDataAdapterSendActivity(Activity context,
			ArrayList<Receipt> list) {
		this.list = list;
		this.context = context;
		database = MySQLiteHelper.getInstance(context.getApplicationContext());
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemchecked = new boolean[list.size()];
	}

	/**
	 * Rows whose is_done equals 1 are type 1 and any other value gives type 0; Android expects
	 * types in the range 0 to getViewTypeCount() - 1, which is why getViewTypeCount returns 2.
	 */
	@Override
	public int getItemViewType(int position) {
		Receipt receipt = (Receipt) getItem(position);
		return receipt.getIs_done() == 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Caches a row's child views in the row's tag so rebinding a recycled row skips findViewById.
	 */
	class ViewHolder {
		protected TextView value;
		protected TextView type;
		protected TextView shop;
		protected TextView zabek;
		protected CheckBox state;
	}

	@Override
	public View getView(final int pos, View rowView, ViewGroup parent) {

		View view = rowView;
		int thetype = getItemViewType(pos);
		Typeface font = Typeface.createFromAsset(context.getAssets(),
				"MuseoSans-700.otf");
		// Only a fresh row is inflated and tagged, because a recycled rowView already carries its
		// ViewHolder; both types use the same layout and setup, and they differ only in the
		// binding below.
		if (rowView == null) {
			if (thetype == 1) // done
			{
				view = mInflater.inflate(
						R.layout.activity_kwitki_send_list_single_row, null);
				final ViewHolder vholder = new ViewHolder();

				vholder.value = (TextView) view
						.findViewById(R.id.textviewNazwa);
				vholder.type = (TextView) view.findViewById(R.id.textviewTyp);
				vholder.shop = (TextView) view
						.findViewById(R.id.textviewMiejsce);
				vholder.zabek = (TextView) view.findViewById(R.id.zabek);
				vholder.state = (CheckBox) view.findViewById(R.id.checkbox);

				vholder.value.setTypeface(font);
				vholder.type.setTypeface(font);
				vholder.zabek.setTypeface(font);
				vholder.shop.setTypeface(font);
				vholder.value.setTextColor(context.getResources().getColor(
						R.color.greenKWColor));

				view.setTag(vholder);
			} else {
				view = mInflater.inflate(
						R.layout.activity_kwitki_send_list_single_row, null);
				final ViewHolder vholder = new ViewHolder();

				vholder.value = (TextView) view
						.findViewById(R.id.textviewNazwa);
				vholder.type = (TextView) view.findViewById(R.id.textviewTyp);
				vholder.shop = (TextView) view
						.findViewById(R.id.textviewMiejsce);
				vholder.zabek = (TextView) view.findViewById(R.id.zabek);
				vholder.state = (CheckBox) view.findViewById(R.id.checkbox);

				vholder.value.setTypeface(font);
				vholder.type.setTypeface(font);
				vholder.zabek.setTypeface(font);
				vholder.shop.setTypeface(font);
				vholder.value.setTextColor(context.getResources().getColor(
						R.color.greenKWColor));

				view.setTag(vholder);
			}
		}
		if (thetype == 1) // done
		{
			// Done rows show the header as stored; category and shop names are uppercased in the
			// default locale, and the no_data string is shown when either lookup returns null.
			final ViewHolder holder = (ViewHolder) view.getTag();

			Category category = database.getCategoryById(list.get(pos)
					.getCategoryid());
			Shop shop = database.getSingleShopById(list.get(pos).getIdshop());
			holder.value.setText(list.get(pos).getPos_header());
			holder.type.setText(category != null ? category.getName().toUpperCase(Locale.getDefault())
					: context.getString(R.string.no_data));
			// A shop whose name is the literal text "null" is treated like a missing shop.
			if (shop != null && !shop.getName().equals("null")) {
				holder.shop.setText(shop.getName().toUpperCase(Locale.getDefault()));
			} else {
				holder.shop.setText(context.getString(R.string.no_data));
			}
			// The listener is replaced on every bind, so it always captures the current pos;
			// tapping an unticked row, for example, sets itemchecked[pos] to true, ticks the box
			// and turns the texts dark blue.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox tmpchx = (CheckBox) v.findViewById(R.id.checkbox);
					if (tmpchx.isChecked()) {
						itemchecked[pos] = false;
						tmpchx.setChecked(false);
						setgray(holder);
					} else if (!tmpchx.isChecked()) {
						itemchecked[pos] = true;
						setDarkBlue(holder);
						tmpchx.setChecked(true);
					}
				}
			});

			// Restored from itemchecked because a recycled view may still show another row's tick
			// and colours.
			holder.state.setChecked(itemchecked[pos]);
			if (holder.state.isChecked()) {
				setDarkBlue(holder);
			} else if (!holder.state.isChecked()) {
				setgray(holder);
			}
		} else {
			final ViewHolder holder = (ViewHolder) view.getTag();

			Category category = database.getCategoryById(list.get(pos)
					.getCategoryid());
			Shop shop = database.getSingleShopById(list.get(pos).getIdshop());
			// Rows that are not done show a fixed placeholder when the header or the category name
			// is null or empty.
			String title = list.get(pos).getPos_header();
			if (title != null && !title.equals(""))
				holder.value.setText(title);
			else
				holder.value.setText("Kwitek w przetwarzaniu - Brak danych");

			if (category != null) {
				String categoryText = category.getName();
				if (categoryText != null && !categoryText.equals(""))
					holder.type
							.setText(categoryText.toUpperCase(Locale.getDefault()));
				else
					holder.type.setText("Brak danych");
			} else {
				holder.type.setText("Brak danych");
			}

			if (shop != null && !shop.getName().equals("null")) {
				holder.shop.setText(shop.getName().toUpperCase(Locale.getDefault()));
			} else {
				holder.shop.setText(context.getString(R.string.no_data));
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox tmpchx = (CheckBox) v.findViewById(R.id.checkbox);
					if (tmpchx.isChecked()) {
						itemchecked[pos] = false;
						tmpchx.setChecked(false);
						setgray(holder);
					} else if (!tmpchx.isChecked()) {
						itemchecked[pos] = true;
						setDarkBlue(holder);
						tmpchx.setChecked(true);
					}
				}
			});

			holder.state.setChecked(itemchecked[pos]);
			if (holder.state.isChecked()) {
				setDarkBlue(holder);
			} else if (!holder.state.isChecked()) {
				setgray(holder);
			}
		}
		return view;
	}

	/**
	 * Ticked look: all four texts in dark blue.
	 */
	public void setDarkBlue(ViewHolder holder) {
		holder.value.setTextColor(context.getResources().getColor(
				R.color.darkBlueKWColor));
		holder.type.setTextColor(context.getResources().getColor(
				R.color.darkBlueKWColor));
		holder.shop.setTextColor(context.getResources().getColor(
				R.color.darkBlueKWColor));
		holder.zabek.setTextColor(context.getResources().getColor(
				R.color.darkBlueKWColor));
	}

	/**
	 * Unticked look: the title goes back to green and the other three texts turn gray.
	 */
	public void setgray(ViewHolder holder) {
		holder.value.setTextColor(context.getResources().getColor(
				R.color.greenKWColor));
		holder.type.setTextColor(context.getResources().getColor(
				R.color.grayKW184Color));
		holder.shop.setTextColor(context.getResources().getColor(
				R.color.grayKW184Color));
		holder.zabek.setTextColor(context.getResources().getColor(
				R.color.grayKW184Color));
	}

	/**
	 * Example: with three receipts and itemchecked {true, false, true}, this returns receipts 0
	 * and 2 in that order; with nothing ticked it returns an empty list.
	 */
	public ArrayList<Receipt> getSelectedReceipts() {
		ArrayList<Receipt> receiptsToSend = new ArrayList<Receipt>();

		for (int i = 0; i < list.size(); i++) {
			if (itemchecked[i]) {
				receiptsToSend.add(list.get(i));
			}
		}
		return receiptsToSend;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Returns the index of the first receipt in the list that equals the one at position, as
	 * judged by Receipt.equals.
	 */
	@Override
	public long getItemId(int position) {
		return list.indexOf(list.get(position));
	}
}
