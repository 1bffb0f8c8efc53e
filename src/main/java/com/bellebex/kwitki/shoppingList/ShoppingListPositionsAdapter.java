/*
 * Binds shopping-list positions to rows that show name, category and quantity, a status checkbox,
 * and a delete button revealed by a horizontal swipe. Three parallel lists, indexed by row
 * position, hold the items, their checked state and whether each row's delete button is shown.
 * setData rebuilds all three lists, insertProductAndUpdateAdapter appends to all three, and
 * getView reads them. Toggling a checkbox writes the new status to the database and recolors the
 * row. A gesture detector on each row turns a left fling into showing that row's delete button and
 * a right fling into hiding it.
 */
package com.bellebex.kwitki.shoppingList;

import android.content.Context;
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

public class ShoppingListPositionsAdapter extends BaseAdapter {
	private ArrayList<SLPosition> positionsList;
	/**
	 * Checked state per row, seeded from each item's status and then updated by the checkbox; it
	 * has the same length and order as positionsList.
	 */
	private ArrayList<Boolean> checkedPositions;
	/**
	 * Per row, whether the delete button is visible; a left fling clears every entry before
	 * setting only its own row to true.
	 */
	private ArrayList<Boolean> removeButtonStateList;
	/**
	 * Attached to every row's delete button; the button's tag carries the row position, so the
	 * listener can tell which row was tapped.
	 */
	private View.OnClickListener onRowClickListener;
	private Context context;

	public ShoppingListPositionsAdapter(Context context,
			View.OnClickListener action) {
		super();
		this.context = context;
		onRowClickListener = action;
	}
	/**
	 * Must run before the list first calls getCount, because the position list is null until then.
	 * Rebuilds both state lists from scratch, so any swipe state is lost and checks come from each
	 * item's stored status.
	 */
	public void setData(ArrayList<SLPosition> positionList){
		this.positionsList=positionList;
		checkedPositions=new ArrayList<Boolean>();
		removeButtonStateList=new ArrayList<Boolean>();
		
		for(int i=0;i<positionList.size();i++){
			checkedPositions.add(i, positionsList.get(i).isStatus());
			removeButtonStateList.add(i, false);
		}
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return positionsList.size();
	}

	@Override
	public SLPosition getItem(int position) {
		return positionsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first index whose element equals this item, so with distinct items
		// the id is the position itself.
		return positionsList.indexOf(positionsList.get(position));
	}
	
	
		  
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			
			View view = convertView;
			Typeface fontBold =  Typeface.createFromAsset(context.getAssets(),"MuseoSans-700.otf");
			

			if (convertView == null) {
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.shopping_list_positions_single_row, null);
				
				ViewHolder vHolder=new ViewHolder(view);
				
				vHolder.positionName=(TextView)view.findViewById(R.id.shopping_list_positions_single_row_name);
				vHolder.positionCategory=(TextView)view.findViewById(R.id.shopping_list_positions_single_row_list_category);
				vHolder.positionQuantity=(TextView)view.findViewById(R.id.shopping_list_positions_single_row_quantity);
				vHolder.positionStatus=(CheckBox)view.findViewById(R.id.shopping_list_positions_single_row_status);
				vHolder.positionDeleteButton=(Button)view.findViewById(R.id.shopping_list_positions_single_row_delete_button);
				
				vHolder.positionCategory.setTypeface(fontBold);
				vHolder.positionName.setTypeface(fontBold);
				vHolder.positionQuantity.setTypeface(fontBold);
				vHolder.positionDeleteButton.setTypeface(fontBold);
				 
				
				 vHolder.positionDeleteButton.setTag(position);

				 view.setTag(vHolder);
			}
			final ViewHolder holder = (ViewHolder) view.getTag();
			// Recycled rows keep the tag of their previous position, so the tag is reset on every
			// bind; the fling handler and the delete listener read the position from it.
			holder.positionDeleteButton.setTag(position);
			

		
			holder.positionCategory.setText(getItem(position).getCategory());
			holder.positionName.setText(getItem(position).getName());
			holder.positionQuantity.setText(getItem(position).getQuantity());
			holder.positionDeleteButton.setOnClickListener(onRowClickListener);
			holder.positionStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					MySQLiteHelper db = MySQLiteHelper.getInstance(context);
					// Persists the status under the item's database id before updating the
					// in-memory state and colors.
					db.updateSLPositionStatus(getItem(position).getId(), buttonView.isChecked());
					checkedPositions.set(position, buttonView.isChecked());
					if(buttonView.isChecked()){
						setDarkBlue(holder);
					}else if(!buttonView.isChecked()){
						setgray(holder);
					}
				}
			});
			// The listener is already attached, so setChecked fires it only when the recycled
			// box's state differs; it then writes back the same stored value and recolors the row.
			holder.positionStatus.setChecked(checkedPositions.get(position));
			if(holder.positionStatus.isChecked()){
				setDarkBlue(holder);
			}else if(!holder.positionStatus.isChecked()){
				setgray(holder);
			}
			// Restores swipe state so a recycled row does not keep another row's visible delete
			// button.
			if(removeButtonStateList.get(position)){
				holder.positionDeleteButton.setVisibility(View.VISIBLE);
			}else{
				holder.positionDeleteButton.setVisibility(View.GONE);
			}
			return view;
		}
		/**
		 * Keeps the three lists the same length; the new row starts unchecked and with its delete
		 * button hidden, whatever the item's own status.
		 */
		public void insertProductAndUpdateAdapter(SLPosition item){
			positionsList.add(item);
			checkedPositions.add(false);
			removeButtonStateList.add(false);
			notifyDataSetChanged();
		}
	public void setDarkBlue(ViewHolder holder){
		holder.positionName.setTextColor(context.getResources().getColor(R.color.darkBlueKWColor));
		holder.positionCategory.setTextColor(context.getResources().getColor(R.color.darkBlueKWColor));
		holder.positionQuantity.setTextColor(context.getResources().getColor(R.color.darkBlueKWColor));
	}
	/**
	 * Colors for an unchecked row: name green, category gray, quantity black.
	 */
	public void setgray(ViewHolder holder){
		
		holder.positionName.setTextColor(context.getResources().getColor(R.color.greenKWColor));
		holder.positionCategory.setTextColor(context.getResources().getColor(R.color.grayKW184Color));
		holder.positionQuantity.setTextColor(context.getResources().getColor(R.color.black));
	}
	class ViewHolder {
	    protected View view;
	    
	    protected TextView positionName;
		protected TextView positionCategory;
		protected TextView positionQuantity;
		protected CheckBox positionStatus;
		protected Button positionDeleteButton;

	    public ViewHolder(View view) {
	        this.view=view;
	    	setup(view);
	    }
	    private void setup(View view){
	    	  // One detector per row, with a listener bound to this holder, so flings act on this
	    	  // row's delete button.
	    	  final GestureDetector gestdetector = new GestureDetector(context, new MyGestureListener(this));
	    	  View.OnTouchListener listener =new View.OnTouchListener() {

	      	    // Plays a click sound on release, feeds every event to the detector and returns
	      	    // true, so the row consumes all touches itself.
	      	    public boolean onTouch(View v, MotionEvent event) {
	      	    if (event.getAction() == MotionEvent.ACTION_UP) {
					v.playSoundEffect(SoundEffectConstants.CLICK);}
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {// коли нажав
				}
				  gestdetector.onTouchEvent(event);
	      	    
	          return true;
	      	    }
	    };
	    view.setOnTouchListener(listener);}
	     
	}
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		/**
		 * Fling thresholds: at least 10 pixels horizontally, under 60 pixels vertically, and a
		 * horizontal velocity of at least 10 pixels per second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 10;
		private static final int SWIPE_MAX_OFF_PATH = 60;
		private static final int SWIPE_THRESHOLD_VELOCITY = 10;
		
		ViewHolder holder;
	public	MyGestureListener(ViewHolder holder){
			this.holder=holder;
		}
		 @Override
		 public boolean onSingleTapUp(MotionEvent e) {
			 Log.i("Position", " single tap up, row position "+(Integer) holder.positionDeleteButton.getTag());
			   return super.onSingleTapUp(e);
			 }
		@Override
		    public boolean onDown(MotionEvent e) {
		        return true;
		    }
		 //Fire every fling action
		 @Override
		 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
		        float dX = e2.getX() - e1.getX();
				float dY = e1.getY() - e2.getY();
		       // Example: a fling from x=200 to x=150 with 20 pixels of vertical drift gives
		       // dX=-50 and |dY|=20, so it passes and, being leftward, shows the delete button.
		       if(Math.abs(dY) < SWIPE_MAX_OFF_PATH && Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY && Math.abs(dX) >= SWIPE_MIN_DISTANCE){
		        	 if(dX < 0){
					        // A left fling first hides every row's button and refreshes the list
					        // so visible rows redraw, then marks and shows this row's button
					        // directly.
					        for(int i=0; i < removeButtonStateList.size();i++){
					        	removeButtonStateList.set(i, false);
					        }
					        notifyDataSetChanged();
					        removeButtonStateList.set((Integer) holder.positionDeleteButton.getTag(), true);
							holder.positionDeleteButton.setVisibility(View.VISIBLE);
				          	
				            
					    }else if (dX > 0) {
					    	// A right fling hides only this row's button.
					    	removeButtonStateList.set((Integer) holder.positionDeleteButton.getTag(), false);
					    	holder.positionDeleteButton.setVisibility(View.GONE);
				          	
				      }
					   
				
			}
		      return super.onFling(e1, e2, velocityX, velocityY);
		 }
	 }
	
	
}
