/*
 * Binds shopping lists to rows that show a name, a completion checkbox and a delete button
 * revealed by swiping. setData stores the lists plus two per-position flag lists, checked state
 * and delete-button visibility, which getView reads and the listeners update. Checkbox changes are
 * written straight to MySQLiteHelper. A tap on a row opens ShoppingListPositionsActivity for that
 * list's id, and a horizontal fling toggles the row's delete button. Delete clicks go to the
 * callback given by the owning screen.
 */
package com.bellebex.kwitki.shoppingList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.MySQLiteHelper;

import java.util.ArrayList;

public class ShoppingListAdapter extends BaseAdapter {

	private ArrayList<ShoppingList> shoppingLists;
	private Context context;
	private View.OnClickListener callback;
	private ArrayList<Boolean> checkedShoppingList;
	private ArrayList<Boolean> deleteButtonVisibilityList;
	/**
	 * Set to true on a touch down on any row's checkbox and passed along with each status update;
	 * only setData resets it.
	 */
	private boolean checkBoxClicked; 

	public ShoppingListAdapter(Context context, View.OnClickListener callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Must run before the adapter is used, since getCount and getView read the lists it creates.
	 * Both flag lists match data index for index; for example, three lists with only the second
	 * completed give checked [false, true, false] and visibility [false, false, false].
	 */
	public void setData(ArrayList<ShoppingList> data, boolean checkBoxClicked) {
		this.checkBoxClicked = checkBoxClicked;
		this.shoppingLists = data;
		checkedShoppingList = new ArrayList<>();
		deleteButtonVisibilityList = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			checkedShoppingList.add(i, data.get(i).isCompleted());
			deleteButtonVisibilityList.add(i, false);
		}
	}

	@Override
	public int getCount() {
		return shoppingLists.size();
	}

	@Override
	public ShoppingList getItem(int arg0) {
		return shoppingLists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return shoppingLists.get(arg0).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");
		// A row is inflated and given a ViewHolder only when there is no recycled view; a recycled
		// row keeps its holder and its gesture listener.
		if (convertView == null) {
			LayoutInflater vinf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vinf.inflate(R.layout.shopping_list_single_row, null);
			ViewHolder vHolder = new ViewHolder(vi);
			vHolder.shoppingListName = (TextView) vi.findViewById(R.id.shopping_list_single_row_list_name);
			vHolder.shoppingListStatus = (CheckBox) vi.findViewById(R.id.shopping_list_single_row_list_status);
			vHolder.shoppingListDeleteButton = (Button) vi.findViewById(R.id.shopping_list_single_row_delete_button);
			vHolder.shoppingListName.setTypeface(font);
			vHolder.shoppingListName.setTag(getItem(position).getId());
			vHolder.shoppingListDeleteButton.setTag(position);
			vi.setTag(vHolder);
		}
		final ViewHolder holder = (ViewHolder) vi.getTag();
		holder.shoppingListName.setText(getItem(position).getName());
		// Tags are reset on every bind because a recycled row may still carry another row's
		// position and list id. The delete tag feeds the delete callback and the fling handler,
		// and the name tag feeds the tap handler.
		holder.shoppingListDeleteButton.setTag(position);
		holder.shoppingListName.setTag(getItem(position).getId());
		holder.shoppingListDeleteButton.setOnClickListener(callback);
		
		holder.shoppingListStatus.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					checkBoxClicked = true;
				}
				return false;
			}
		});
		
		holder.shoppingListStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("ListAdapter", " listsTatus checkedChangeListener at position "+position);
				
				// The position used here is the one from this bind, since each bind replaces the
				// listener.
				checkedShoppingList.set(position, buttonView.isChecked());
				MySQLiteHelper db = MySQLiteHelper.getInstance(context);
				db.updateShoppingListStatus(getItem(position).getId(), buttonView.isChecked(), checkBoxClicked);
				if (buttonView.isChecked()) {
					setDarkBlue(holder);
				} else if (!buttonView.isChecked()) {
					setgray(holder);
				}	
			}
		});
		
		// setChecked runs after the listener is attached, so when the stored state differs from
		// the row's current state, onCheckedChanged fires and writes that state to the database
		// too.
		holder.shoppingListStatus.setChecked(checkedShoppingList.get(position));
		if (holder.shoppingListStatus.isChecked()) {
			setDarkBlue(holder);
		} else if (!holder.shoppingListStatus.isChecked()) {
			setgray(holder);
		}	

		// Visibility follows the stored flag, so a recycled row does not keep another row's delete
		// button.
		if (deleteButtonVisibilityList.get(position)) {
			holder.shoppingListDeleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.shoppingListDeleteButton.setVisibility(View.GONE);
		}
		return vi;
	}

	public void setDarkBlue(ViewHolder holder) {
		holder.shoppingListName.setTextColor(context.getResources()
				.getColor(R.color.darkBlueKWColor));
	}

	public void setgray(ViewHolder holder) {
		holder.shoppingListName.setTextColor(context.getResources()
				.getColor(R.color.greenKWColor));
	}

	class ViewHolder {
		protected TextView shoppingListName;
		protected CheckBox shoppingListStatus;
		protected Button shoppingListDeleteButton;
		protected View view;

		public ViewHolder(View view) {
			this.view = view;
			setup(view);
		}

		private void setup(View view) {
			final GestureDetector gestdetector = new GestureDetector(context,
					new MyGestureListener(this));

			// Returns true so the row consumes every touch event; the gesture detector then tells
			// a tap from a fling, and a click sound plays on each finger lift.
			View.OnTouchListener listener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						view.playSoundEffect(SoundEffectConstants.CLICK);
					}

					gestdetector.onTouchEvent(event);

					// Mark Processed 
					return true;
				};

			};

			view.setOnTouchListener(listener);
		}

	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MAX_OFF_PATH = 60;
		private static final int SWIPE_MIN_DISTANCE = 10;
		private static final int SWIPE_THRESHOLD_VELOCITY = 10;

		ViewHolder holder;
		public MyGestureListener(ViewHolder viewHolder) {
			holder = viewHolder;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector go on to report the tap or fling for this
			// gesture.
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// The name view's tag holds the list id set in getView, which
			// ShoppingListPositionsActivity reads as shopping_list_id.
			long position = (Long) holder.shoppingListName.getTag();
			Log.i("shopping list ", "position "+ position + " element at position " + holder.shoppingListName.getText());
			Intent listProductsIntent = new Intent(context, ShoppingListPositionsActivity.class);
			listProductsIntent.putExtra("shopping_list_id", position);		
			context.startActivity(listProductsIntent);
			
			
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

			// dY is start minus end, and only its size is used; distances are in pixels and
			// velocities in pixels per second. For example, a drag from (200, 50) to (120, 62)
			// gives dX = -80 and |dY| = 12: under 60 vertically and at least 10 horizontally, so
			// with enough speed it counts as a left swipe.
			float dX = event2.getX() - event1.getX();
			float dY = event1.getY() - event2.getY();

			// Horizontal swipe: shows or hides the delete button
			if (Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE) {

				// A left swipe hides every other row's button: all flags are cleared and the
				// visible rows redrawn before this row's flag is set, and this row's button is
				// then shown directly.
				if (dX < 0) {
					for(int i = 0; i< deleteButtonVisibilityList.size(); i++){
						deleteButtonVisibilityList.set(i, false);
					}
					
					ShoppingListAdapter.this.notifyDataSetChanged();
					deleteButtonVisibilityList.set((Integer) holder.shoppingListDeleteButton.getTag(), true);
					
					holder.shoppingListDeleteButton.setVisibility(View.VISIBLE);

				} else if (dX > 0) {
					deleteButtonVisibilityList.set((Integer) holder.shoppingListDeleteButton.getTag(), false);
					holder.shoppingListDeleteButton.setVisibility(View.GONE);
				}

			}

			return super.onFling(event1, event2, velocityX, velocityY);
		}
	}
	
}
