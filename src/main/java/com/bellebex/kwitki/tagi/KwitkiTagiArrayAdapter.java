/*
 * Array adapter for the tag list that keeps two lists parallel to the tags, checkeditems for tags
 * linked to the receipt and deletevisible for rows whose delete button a swipe revealed. The
 * constructor sizes both lists to the tags and marks linked tags by matching names. Each row's
 * holder sends touches to a GestureDetector. A tap toggles the link and starts an add or remove
 * task, a left fling reveals that row's delete button and hides any other, and a right fling hides
 * it. holderlist maps positions to bound holders so a fling can reach other rows, and task results
 * go to the activity's listeners.
 */
package com.bellebex.kwitki.tagi;

import android.content.Context;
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
import com.bellebex.kwitki.asyncTasks.KwitkiAddTagForDocumentAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteGlobalTagAssyncTask;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteTagForDocumentAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.ReceiptTag;
import com.bellebex.kwitki.data.Tag;
import com.bellebex.kwitki.listeners.AddTagForDocumentListener;
import com.bellebex.kwitki.listeners.DeleteTagForDocumentListener;
import com.bellebex.kwitki.listeners.DeleteTagListener;
import com.bellebex.kwitki.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class KwitkiTagiArrayAdapter extends ArrayAdapter<Tag> {

	/**
	 * The constructor replaces this list with the caller's list, which ArrayAdapter also holds.
	 * The two flag lists are sized once from it, so a changed tag list needs a new adapter.
	 */
	ArrayList<Tag> list = new ArrayList<Tag>();
	ArrayList<Boolean> deletevisible = new ArrayList<Boolean>();
	ArrayList<Boolean> checkeditems = new ArrayList<Boolean>();
	Context context;
	ArrayList<ReceiptTag> receipttags;
	MySQLiteHelper database;
	DeleteTagListener onDeleteTagListener;
	AddTagForDocumentListener onAddTagForDocumentListener;
	DeleteTagForDocumentListener onDeleteTagForDocumentListener;
	private List<ViewHolder> holderlist;

	public KwitkiTagiArrayAdapter(Context context, ArrayList<Tag> list,
			ArrayList<ReceiptTag> receipttags,MySQLiteHelper database,
			DeleteTagListener onDeleteTagListener,AddTagForDocumentListener onAddTagForDocumentListener,
			DeleteTagForDocumentListener onDeleteTagForDocumentListener) {
		super(context, R.layout.kwitki_tagi_list_single_row, list);

		this.context = context;
		this.list = list;
		this.receipttags = receipttags;
		this.database = database;
		this.onDeleteTagListener = onDeleteTagListener;
		this.onAddTagForDocumentListener = onAddTagForDocumentListener;
		this.onDeleteTagForDocumentListener = onDeleteTagForDocumentListener;
		holderlist = new ArrayList<ViewHolder>();
		
		for(int i=0;i<list.size();i++){
			checkeditems.add(i, false);
			deletevisible.add(i, false);
		}
		
		checkifContains(list, receipttags);
	}

	/**
	 * A tag counts as linked when some receipt tag has exactly the same name (case-sensitive
	 * compareTo equal to 0). For example, tags [A, B] and receipt tags [B] give checkeditems
	 * [false, true]. When either list is empty the loop is skipped and every flag stays false.
	 */
	void checkifContains(ArrayList<Tag> all,ArrayList<ReceiptTag> receiptags){
		if(all.size()>0&&receiptags.size()>0)
		for(int i=0;i<all.size();i++){
			for(int j=0;j<receiptags.size();j++){
				checkeditems.set(i, false);
				if(receiptags.get(j).getName_tag().toString().compareTo(all.get(i).getName().toString())==0) {
					checkeditems.set(i, true);
					break;
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder hold;
		// The font is read from assets on every bind and is applied only to freshly inflated rows.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "MuseoSans-700.otf");
		
		// A holder, and with it the touch listener, is created only when a row is inflated.
		// Recycled views reuse theirs, and the holder's position is updated below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.kwitki_tagi_list_single_row, null);

			hold = new ViewHolder(view);

			hold.tag = (CheckBox) view.findViewById(R.id.checboxtagu);
			hold.delete = (Button) view.findViewById(R.id.buttonDeleteTag);
			hold.main = (RelativeLayout) view.findViewById(R.id.mainLayoutTags);
			hold.layoutoverButton = (RelativeLayout) view.findViewById(R.id.single_tag_layout_above_rmv_button);
			hold.tagname = (TextView) view.findViewById(R.id.single_tag_tag_name);
			
			hold.tag.setTypeface(font);
			
			view.setTag(hold);

		} else
			view = convertView;

		hold = (ViewHolder) view.getTag();
		
		hold.tagname.setText(list.get(position).getName().toString());
		hold.tag.setChecked(checkeditems.get(hold.position));
		hold.position = position;
		// The checkbox itself ignores clicks; its state changes only through the row's tap gesture
		// and checkeditems.
		hold.tag.setClickable(false);

		// holderlist maps each position to the holder last bound to it. onFling uses it to hide
		// the delete button on another row. add(position, …) requires that position not exceed the
		// current size, so positions skipped by a jump down the list are held as null.
		if (holderlist.size() > position) {
			holderlist.set(position, hold);

		} else {
			while (holderlist.size() < position)
				holderlist.add(null);
			holderlist.add(position, hold);
		}

		// Linked tags are drawn dark blue and unlinked ones green, taken from checkeditems rather
		// than from the recycled view's previous state.
		if (checkeditems.get(position)){
			hold.tag.setChecked(true);
			setdarkBlue(hold);
		} else if (!checkeditems.get(position)) {
			hold.tag.setChecked(false);
			setgreen(hold);
		}
		
		// The delete button's visibility is reset from deletevisible so a recycled view does not
		// carry another row's revealed button.
		if (deletevisible.get(position)) {
			hold.delete.setVisibility(View.VISIBLE);
		} else if (!deletevisible.get(position)) {
			hold.delete.setVisibility(View.GONE);
		}

		
		return view;

	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Tag getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position, so ids shift when the list changes.
		return position;
	}

	public void setgreen(ViewHolder holder) {
		holder.tagname
				.setTextColor(context.getResources().getColor(R.color.greenKWColor));
	}

	public void setdarkBlue(ViewHolder hold) {
		hold.tagname.setTextColor(context.getResources().getColor(R.color.darkBlueKWColor));
	}

	/**
	 * Holds one row's views together with the position it was last bound to; gestures act on
	 * whatever tag sits at that position.
	 */
	class ViewHolder {
		protected CheckBox tag;
		Button delete;
		boolean activated;
		RelativeLayout layoutoverButton;
		GestureDetector gestdetector = null;
		View.OnTouchListener listener;
		View v;
		RelativeLayout main;
		TextView tagname;
		int position;

		ViewHolder(View v) {
			this.v = v;
			activated = false;
			setup(v);
		}

		/**
		 * The touch listener plays a click sound on finger lift and feeds every event to the
		 * detector. Returning true keeps the rest of the gesture coming to this row.
		 */
		void setup(View v) {	
			gestdetector = new GestureDetector(context, new MyGestureListener(this));
			
			listener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motionEvent) {

					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						v.playSoundEffect(SoundEffectConstants.CLICK);
					}
					gestdetector.onTouchEvent(motionEvent);

					return true;
				}
			};
			
			v.setOnTouchListener(listener);
		}
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Thresholds are in touch-coordinate pixels and pixels per second. A fling counts only if
		 * vertical drift stays under 60, horizontal travel is at least 30 and horizontal speed is
		 * at least 10.
		 */
		private static final int SWIPE_MAX_OFF_PATH = 60;
		private static final int SWIPE_MIN_DISTANCE = 30;
		private static final int SWIPE_THRESHOLD_VELOCITY = 10;

		ViewHolder holder;
		ArrayList<ViewHolder> allitems;
		
		public MyGestureListener(ViewHolder vh) {
			this.holder = vh;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Offline, a tap changes nothing and only shows an alert. Online, the tick, colour and
			// checkeditems change at once, before the remote task reports back.
			if(Tools.isDeviceOnline(context)){
				if (holder.tag.isChecked() != true) {
					holder.tag.setChecked(true);
					((KwitkiTagiActivity) context).getAgent().reportEvent("Tags", "Tag row pressed", "Tag added to receipt tags list" );
					setdarkBlue(holder);
					new KwitkiAddTagForDocumentAssyncTask(context,database, list.get(holder.position),onAddTagForDocumentListener).executeOnThreadPool();
					
					checkeditems.set(holder.position, true);
				} else if (holder.tag.isChecked() != false) {
					((KwitkiTagiActivity) context).getAgent().reportEvent("Tags", "Tag row pressed", "Deleted tag from current receipt tags list." );
					holder.tag.setChecked(false);
					setgreen(holder);
					new KwitkiDeleteTagForDocumentAssyncTask(context,database, list.get(holder.position),onDeleteTagForDocumentListener).executeOnThreadPool();
					checkeditems.set(holder.position, false);
				}
			}
			else {
				Tools.showAlertDialog(context, context.getString(R.string.no_internet_connection_edit_not_allowed));
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// dX is positive for a rightward swipe. For example, a move from x=300 to x=240 with
			// 10 of vertical drift and a speed of -800 gives |dY|=10, |dX|=60 and |velocityX|=800,
			// which passes every threshold as a left fling.
			float dX = e2.getX() - e1.getX();
			float dY = e1.getY() - e2.getY();
			boolean result = false;

			if (Math.abs(dY) < SWIPE_MAX_OFF_PATH
					&& Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY
					&& Math.abs(dX) >= SWIPE_MIN_DISTANCE) {
				// left or right
					if (dX > 0) {
						// A right fling only hides a button that is already shown; otherwise it
						// does nothing.
						if (deletevisible.get(holder.position)) {
							hideButton(holder);
							deletevisible.set(holder.position, false);
						}
					} else {
						if (!deletevisible.get(holder.position)) {
							ViewHolder holds = null;
							
							// Before this row's button is revealed, every other revealed button is
							// hidden through holderlist, so at most one row shows delete at a
							// time.
							for(int i=0;i<list.size();i++){
								if(deletevisible.get(i)){
									holds = holderlist.get(i);
									if (holds.delete.getVisibility() == View.VISIBLE) {
										hideButton(holds);
									}
									deletevisible.set(i, false);
								}
							}
							showButton(holder);
							deletevisible.set(holder.position, true);
						
						
							// The click handler is attached each time the button is revealed. It
							// removes the tag from all receipts remotely, and onDeleteTagListener
							// does the local deletion and reload.
							holder.delete
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if(Tools.isDeviceOnline(context)){
										((KwitkiTagiActivity) context).getAgent().reportEvent("Tags", "Remove tag button pressed", "Deleted tag from all receipts." );
										holder.delete.setVisibility(View.GONE);
										deletevisible.set(holder.position, false);
										new KwitkiDeleteGlobalTagAssyncTask(context, list.get(holder.position), onDeleteTagListener).executeOnThreadPool();
									}
									else {
										Tools.showAlertDialog(context, context.getString(R.string.no_internet_connection_edit_not_allowed));
									}
								}
							});
						}
					}
					// The fling is reported as handled only when it passes the thresholds, whether
					// or not any visibility changed.
					result = true;
				}
			return result;

		}
		
		public void hideButton(ViewHolder holder) {
			holder.delete.setVisibility(View.GONE);
		}

		public void showButton(ViewHolder holder) {
			Animation usunbut = AnimationUtils.loadAnimation(context,
					R.layout.button_usun_show);
			holder.delete.startAnimation(usunbut);
			holder.delete.setVisibility(View.VISIBLE);
		}
	}

}
