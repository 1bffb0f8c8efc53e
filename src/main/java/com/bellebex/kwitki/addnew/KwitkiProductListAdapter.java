/*
 * Binds a receipt's products into list rows showing the name and a price in Polish currency
 * format, and makes each row a gesture target. A tap opens the product for editing, a left fling
 * reveals a delete button, and a right fling hides it again. The parallel list removebuttonstate
 * holds one open or closed flag per product position. holderlist maps each position to the last
 * ViewHolder bound there, so a new left fling can close any other open row. Pressing the revealed
 * button starts KwitkiDeleteProductAssyncTask for that product when the device is online, and the
 * result goes to the DeleteProductListener given at construction.
 */
package com.bellebex.kwitki.addnew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteProductAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.listeners.DeleteProductListener;
import com.bellebex.kwitki.tools.Tools;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class KwitkiProductListAdapter extends ArrayAdapter<Product> {

	private final Activity context;
	private List<Product> list;
	private List<ViewHolder> holderlist;

	MySQLiteHelper database;
	DeleteProductListener onDeleteProductFinished;
	/**
	 * One flag per product, true while that row's delete button is out; it must stay as long as
	 * list, which the constructor and setList ensure.
	 */
	private List<Boolean> removebuttonstate = new ArrayList<Boolean>();
	GestureDetector gestdetectorglob = null;
	
	public KwitkiProductListAdapter(Activity context, List<Product> list,DeleteProductListener onDeleteProductFinished) {
		super(context, R.layout.kwitki_products_list_single_row, list);

		this.context = context;
		this.list = list;
		this.onDeleteProductFinished = onDeleteProductFinished;
		database = MySQLiteHelper.getInstance(context.getApplicationContext());
		holderlist = new ArrayList<KwitkiProductListAdapter.ViewHolder>();
		
		
		// Every row starts with its delete button hidden.
		for (int i = 0; i < list.size(); i++) {
			removebuttonstate.add(i, false);
		}
		
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The typeface is loaded from assets on every bind, including binds of recycled rows.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");
		ViewHolder holder;
		View view;
		if (convertView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.kwitki_products_list_single_row,
					null);
			holder = new  ViewHolder(view);	
			holder.datepricelayout = (RelativeLayout) view.findViewById(R.id.relativeOverButtonDelete);
			holder.value = (TextView) view.findViewById(R.id.textviewProductName);
			holder.price = (TextView) view.findViewById(R.id.textviewPrice);
			holder.delete = (Button) view.findViewById(R.id.buttonproductDelete);

		
			holder.value.setTextColor(context.getResources().getColor(R.color.greenKWColor));
			holder.value.setTypeface(font);
			holder.price.setTypeface(font);
			
			// An empty placeholder; the real delete action is attached in onFling when the button
			// is revealed.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			holder.rootView = (RelativeLayout) view.findViewById(R.id.mainlayout);
			
			holder.allowDelete = (CheckBox) view.findViewById(R.id.imageallowDelete);

			view.setTag(holder);
		} else {
			view = convertView;
		}
		holder  = (ViewHolder) view.getTag();

		// A missing name, or the literal text "null", shows as an empty label.
		if (getList().get(position).getName() == null
				|| getList().get(position).getName().equals("null")) {
			holder.value.setText("");
		} else {
			holder.value.setText(getList().get(position).getName());
		}
		
	
		
		// id and position are refreshed on every bind because a recycled holder now stands for
		// another product, and the gesture handlers read both when they fire.
		holder.id = getList().get(position).getId_product();
		holder.position = position;
		
	
		// Prices use the Polish currency format with exactly two decimals and no grouping, so
		// 1234.5 shows as 1234,50 with the currency symbol.
		Locale locH = new Locale("pl","PL");
		  NumberFormat priceFormatH = NumberFormat.getCurrencyInstance(locH);
		  priceFormatH.setCurrency(Currency.getInstance(locH));
		  priceFormatH.setMinimumFractionDigits(2);
		  priceFormatH.setMaximumFractionDigits(2);
		  priceFormatH.setGroupingUsed(false);
		  
		  String kwotaa = String.valueOf(getList().get(position).getPrice());
			kwotaa = kwotaa.replace(",", ".");
		holder.price.setText(priceFormatH.format(Double.valueOf(kwotaa)));
		

		

		
		// The saved flag is reapplied on every bind so that a recycled view shows its new row's
		// state, not the state of the row it last displayed.
		if (removebuttonstate.get(position)) {
			showNButton(holder);
		} else if (!removebuttonstate.get(position)) {
			hideNButton(holder);
		}
		
		// add(position, ...) only works when position equals the current size, so a first bind
		// beyond it, after a jump down the list, fills the positions not yet bound with null.
		if(holderlist.size() > position)
		{
			holderlist.set(position, holder);
		}
		else
		{
			while (holderlist.size() < position)
				holderlist.add(null);
			holderlist.add(position, holder);
		}
		return view;
	}

	/**
	 * Hides the button without animation and records the row as closed; binding uses this method,
	 * while the fling path uses the animated hideButton.
	 */
	public void hideNButton(ViewHolder holder) {

		holder.datepricelayout.setVisibility(View.VISIBLE);

		holder.delete.setVisibility(View.GONE);

		removebuttonstate.set(holder.position, false);

	}

	public void showNButton(ViewHolder holder) {

		
		holder.datepricelayout.setVisibility(View.GONE);
		holder.delete.setVisibility(View.VISIBLE);
		removebuttonstate.set(holder.position, true);

	}

	/**
	 * Each holder owns its own gesture detector, so a fling or tap acts on whatever row the holder
	 * was last bound to.
	 */
	class ViewHolder {

		protected TextView type, date, value, shop,price;
		protected Button delete;
		protected RelativeLayout datepricelayout;
		float posx;
		float totalpos;
		protected RelativeLayout rootView;
		protected int position;
		protected CheckBox allowDelete;
		protected long id;

		View.OnTouchListener listener;
		GestureDetector gestdetector = null;
		View v;

		ViewHolder(View v) {
			this.v = v;

			setup(v);

		}

		void setup(View v) {
			gestdetector = new GestureDetector(context, new MyGestureListener(
					context, this));
			

			this.totalpos = 0;
			this.posx = 0;

			listener = new View.OnTouchListener() {

				// Returning true claims every touch on the row; the click sound is played by hand
				// when the finger lifts, and the detector turns the event stream into taps and
				// flings.
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
						v.playSoundEffect(SoundEffectConstants.CLICK);

					gestdetector.onTouchEvent(event);
					return true;
				}
			};
			v.setOnTouchListener(listener);
		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 10;
		private static final int SWIPE_MAX_OFF_PATH = 60;
		private static final int SWIPE_THRESHOLD_VELOCITY = 10;
		private Context context;
		ViewHolder holder;

		public MyGestureListener(Context context, ViewHolder vh) {
			this.context = context;
			holder = vh;

		}

		/**
		 * Returning true reports the press as handled from its start.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			

				// A tap opens the editor only while the delete button is hidden; while the button
				// is out, the tap is ignored.
				if (holder.delete.getVisibility() != View.VISIBLE) {

					Intent updateactivity = new Intent(context,
							KwitkiAddProductActivity.class);
					updateactivity.putExtra("id_product", holder.id);
					updateactivity.putExtra("edit", true);
					context.startActivity(updateactivity);
				}
		

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// dX is positive for a rightward move; dY is the start minus the end, and only its
			// size is used.
			float dX = e2.getX() - e1.getX();
			float dY = e1.getY() - e2.getY();

				// A fling counts only if it drifts less than 60 px vertically, covers at least 10
				// px horizontally and moves at least 10 px/s. For example, dX = -40, dY = 15 and
				// velocityX = -500 pass all three checks, and since the move is leftward the
				// button is revealed.
				if (Math.abs(dY) < SWIPE_MAX_OFF_PATH
						&& Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
						&& Math.abs(dX) >= SWIPE_MIN_DISTANCE) {

					// swipe right hides the delete button, swipe left shows it
					if (dX > 0) {

						if (removebuttonstate.get(holder.position)) {

							holder.datepricelayout.setVisibility(View.VISIBLE);
							holder.delete.setVisibility(View.GONE);
							removebuttonstate.set(holder.position, false);

						}

					} else {

						if (!removebuttonstate.get(holder.position)) {

							// Closes every other open row first, so afterwards only this row's
							// flag is true. The visibility check skips a holder that now shows
							// another row, but that flag is cleared anyway.
							for (int holds = 0; holds < list
									.size(); holds++) {
								if (removebuttonstate.get(holds)) {
									
									if(holderlist.get(holds).delete.getVisibility() == View.VISIBLE)
									{
										hideButton(holderlist.get(holds));
									}									
									
									removebuttonstate.set(holds, false);
								}
							}

							showButton(holder);
							removebuttonstate.set(holder.position, true);

							// The listener is set on each reveal and reads holder.position at
							// click time, so it deletes the product the row shows when the button
							// is pressed.
							holder.delete.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The cast requires the adapter's activity to be a
									// KwitkiProductListActivity; when offline, only an alert is
									// shown and nothing is deleted.
									if (Tools.isDeviceOnline(context)) {

										((KwitkiProductListActivity) context).getAgent().reportEvent("Products","Delete product button pressed","Delete selected product from server and database.");
										
										new KwitkiDeleteProductAssyncTask(context,
												list.get(holder.position),
												onDeleteProductFinished).executeOnThreadPool();
										
										
									} else {
										Tools.showAlertDialog(
												context,
												context.getString(R.string.no_internet_connection_edit_not_allowed));
									}
								
						
								}
							});
						}
					}

					return true;
				} 
				
				
				else {
					// Returning false leaves flings that are too vertical, too short or too slow
					// unhandled.
					return false;
				}

		}

		public void hideButton(ViewHolder holderhm) {
			// Both animations start while the visibility changes at once, so the final state does
			// not wait for them to finish.
			Animation hide_slide = AnimationUtils.loadAnimation(context,
					R.layout.slide_right_out);

			Animation hide_button = AnimationUtils.loadAnimation(context,
					R.layout.button_usun_hide);

			holderhm.datepricelayout.startAnimation(hide_slide);
			holderhm.delete.startAnimation(hide_button);

			holderhm.datepricelayout.setVisibility(View.VISIBLE);

			holderhm.delete.setVisibility(View.GONE);

		}

		public void showButton(ViewHolder holder) {
			Animation hide_slide = AnimationUtils.loadAnimation(context,
					R.layout.slide_left_out);

			Animation hide_button = AnimationUtils.loadAnimation(context,
					R.layout.button_usun_show);

			holder.datepricelayout.startAnimation(hide_slide);
			holder.delete.startAnimation(hide_button);

			holder.datepricelayout.setVisibility(View.GONE);

			holder.delete.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The pattern ##0.00 gives at least one integer digit and exactly two decimals with the
	 * default locale's separator, so 0.5 becomes 0.50 or 0,50.
	 */
	public String FormatFigureTwoPlaces(double value) {
		DecimalFormat format = new DecimalFormat("##0.00");
		return format.format(value);
	}

	public List<Product> getList() {
		return list;
	}

	// Count and items come from list, so a list given to setList is the one the rows show.
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Product getItem(int position) {
		return list.get(position);
	}

	/**
	 * Replaces the rows and resets every delete flag to hidden, sized to the new list. holderlist
	 * is left as it is and notifyDataSetChanged is not called here, so the caller must call it.
	 */
	public void setList(List<Product> list) {
		this.list = list;
		removebuttonstate.clear();
		for (int i = 0; i < this.list.size(); i++) {
			removebuttonstate.add(i, false);
		}
	}
}
