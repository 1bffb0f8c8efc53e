/*
 * Lists receipts as rows that show a name, a warranty end date and a coloured bar for the share of
 * the warranty period still left, and lets a left swipe reveal a remove button on a row. getView
 * binds each row and records its holder by position in holderlist, while removebuttonstate keeps
 * one shown-or-hidden flag per position, parallel to receiptList. Each holder's touch listener
 * passes events to a GestureDetector driven by MyGestureListener, where a fling opens the remove
 * button and a tap opens the receipt's details. Pressing remove starts a background delete and
 * drops the receipt from the list and the local database, after which notifyDataSetChanged resets
 * every flag to false.
 */
package com.bellebex.kwitki.addnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KwitkiDeleteReceiptAssyncTask;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Product;
import com.bellebex.kwitki.data.Receipt;
import com.bellebex.kwitki.listeners.DeleteDocumentListener;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarrantyAdapter extends ArrayAdapter<Receipt> {

    private List<Receipt> receiptList;
    private Context context;
    private MySQLiteHelper database;
    /**
     * One flag per receipt position telling whether that row shows its remove button instead of
     * the progress bar; getView reads it, MyGestureListener sets it, and notifyDataSetChanged
     * rebuilds it as all false at the list's current size.
     */
    private List<Boolean> removebuttonstate = new ArrayList<Boolean>();
    /**
     * Holders indexed by the position last bound into them, with null at positions never bound;
     * onFling walks it to close remove buttons that are open on other rows.
     */
    private List<WarrantyViewHolder> holderlist;
	private DeleteDocumentListener onDeleteDocumentListener;

    public class WarrantyViewHolder {
        public TextView name;
        public TextView warrantyTime;
        public ProgressBar progresWarranty;
        public Button remove;
        public View hView;
        public GestureDetector gestdetector = null;
        public int position;
        View.OnTouchListener listener;
        float posx;
        float totalpos;

        /**
         * Returning true from onTouch consumes every event, so the row's own click handling does
         * not run and taps reach the adapter only through onSingleTapUp.
         */
        void setup(View v) {
            gestdetector = new GestureDetector(context, new MyGestureListener(this));
            totalpos = 0.0f;
            posx = 0.0f;
            listener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On release the adapter is notified before the detector sees the event, so
                    // every flag is first reset to false and a fling recognised on this same
                    // ACTION_UP then sets its own row's flag; a plain tap therefore closes any
                    // open remove button.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                        v.setPressed(false);
                        v.invalidate();

                        notifyDataSetChanged();

                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setPressed(true);
                    }

                    gestdetector.onTouchEvent(event);
                    return true;
                }

            };
            v.setOnTouchListener(listener);
        }

        WarrantyViewHolder(View v) {
            hView = v;
            setup(v);
        }

        WarrantyViewHolder() {

        }
    }

    /**
     * The receipt list is the same object handed to the superclass, so the changes
     * removeReceiptFromList makes to it are what the list view shows after notification.
     */
    public WarrantyAdapter(Context context, List<Receipt> receiptList, DeleteDocumentListener onDeleteDocumentListener) {
        super(context, R.layout.kwitki_warranty_adapter_single_row_layout, receiptList);
        this.receiptList = receiptList;
        this.database = MySQLiteHelper.getInstance(context.getApplicationContext());
        this.context = getContext();
        this.holderlist = new ArrayList<WarrantyAdapter.WarrantyViewHolder>();
		this.onDeleteDocumentListener = onDeleteDocumentListener;


        for (int i = 0; i < receiptList.size(); i++) {
            removebuttonstate.add(i, false);
        }
    }

    @Override
    public Receipt getItem(int position) {
        return receiptList.get(position);


    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final Typeface font = Typeface.createFromAsset(context.getAssets(), "MuseoSans-700.otf");
        // Only a freshly inflated row gets a holder, a touch listener, the font and the colours; a
        // recycled row keeps all of these from its first bind.
        if (row == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = mLayoutInflater.inflate(R.layout.kwitki_warranty_adapter_single_row_layout, null);
            final WarrantyViewHolder viewHolder = new WarrantyViewHolder(row);
            viewHolder.name = (TextView) row.findViewById(R.id.kwitki_warranty_single_row_name);
            viewHolder.warrantyTime = (TextView) row.findViewById(R.id.kwitki_warranty_single_row_warranty_date);
            viewHolder.progresWarranty = (ProgressBar) row.findViewById(R.id.kwitki_warranty_single_row_progress_warranty);
            viewHolder.name.setTypeface(font);
            viewHolder.name.setTextColor(getContext().getResources().getColor(R.color.greenKWColor));
            viewHolder.warrantyTime.setTextColor(getContext().getResources().getColor(R.color.grayKW164Color));
            viewHolder.warrantyTime.setTypeface(font);
            viewHolder.remove = (Button) row.findViewById(R.id.buttonUsun);
            row.setTag(viewHolder);
        }
        WarrantyViewHolder holder = (WarrantyViewHolder) row.getTag();
        // Rebinding the position here points the recycled row's touch and gesture handling at the
        // receipt now shown.
        holder.position = position;
        row.setPressed(false);

        // The quick variants switch visibility without animation, so a row scrolled back into view
        // gets its remove-button state back without replaying the fade.
        if (removebuttonstate.get(position) == true) {
            quickShowRemoveButton(holder);
        } else if (removebuttonstate.get(position) == false) {
            quickHideRemoveButton(holder);
        }
        // The literal string "null" counts as a missing header; the name then falls back to the
        // highest-priced product stored for the receipt, and after that to the no-data text.
        if (getItem(position).getPos_header() != null && !getItem(position).getPos_header().equals("null")) {
            holder.name.setText(getItem(position).getPos_header());
        } else {
            Product product = database.getSingleProductWithHighestPrice(getItem(position).getId());
            if (product.getName() != null) {
                holder.name.setText(product.getName());
            } else {
                holder.name.setText(getContext().getString(R.string.no_data));
            }
        }
        String warrantyTime = getContext().getString(R.string.warranty_adapter_date_text) + " " + getItem(position).getWarrantydate();
        holder.warrantyTime.setText(warrantyTime);

        // Both dates are read as year-month-day text; the purchase date falls back to the upload
        // date when it is null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        Date warrantyDate = new Date();
        Date buyDate = new Date();

        Log.i("Warranty", " date " + getItem(position).getData() + "  upload date " + getItem(position).getUpload_date());
        // If the warranty date fails to parse, the purchase date is not parsed either and both
        // keep the current time from their initialisation; if only the purchase date fails, only
        // it does.
        try {
            warrantyDate = format.parse(getItem(position).getWarrantydate());
            String buyDateString = getItem(position).getData();
            String uploadData = getItem(position).getUpload_date();
            if (buyDateString == null) {
                buyDate = format.parse(uploadData);
            } else {
                buyDate = format.parse(buyDateString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Warranty length in milliseconds; for example, a 100-day warranty with 25 days elapsed
        // gives value (100 - 25) / 100 = 0.75 and progress 75.
        long difference = warrantyDate.getTime() - buyDate.getTime();
        // A zero span, with both dates equal, skips the calculation, which keeps the division
        // below from dividing by zero, and shows an empty bar, so a recycled row keeps none of
        // the previous receipt's progress.
        if (difference != 0) {
            long dateNow = currentCalendar.getTimeInMillis();
            long buyTime = buyDate.getTime();
            int progress = 0;
            holder.progresWarranty.setMax(100);

            // Fraction of the warranty period that is still left
            float value = (float) (difference - (dateNow - buyTime)) / difference;
            // A warranty that ends before the purchase gives a negative span; forcing value to 0
            // shows an empty bar for it.
            if (warrantyDate.getTime() < buyTime) {
                value = 0;
            }

            Log.i("WarrantyAdapter TAG","dateNow: " + dateNow + " buyTime: " + buyTime + " value: " + value);

            progress = (int) (value * 100);
            // Time past the warranty end makes value negative, for example 120 of 100 days gives
            // -0.2 and -20, which becomes an empty bar; a purchase date in the future pushes
            // progress above 100 and is cleared the same way.
            if (progress < 0 || progress > 100) progress = 0;
            // The drawable is swapped only when the value changes, and the bounds read before the
            // swap are applied to the new drawable so the bar keeps the size it was drawn at.
            if (progress != holder.progresWarranty.getProgress()) {
                Rect bounds = holder.progresWarranty.getProgressDrawable().getBounds();
                // Colour bands: above 50 percent left is green, 26 to 50 is orange, and 25 or
                // less, including an expired or cleared 0, is red.
                if (progress > 50) {
                    holder.progresWarranty.setProgressDrawable(getContext().getResources().getDrawable(
                            R.drawable.custom_progressbar_green_background));
                } else if (progress > 25) {
                    holder.progresWarranty.setProgressDrawable(getContext().getResources().getDrawable(
                            R.drawable.custom_progressbar_orange_background));

                } else {
                    holder.progresWarranty.setProgressDrawable(getContext().getResources().getDrawable(
                            R.drawable.custom_progressbar_red_background));
                }
                holder.progresWarranty.setProgress(progress);
                holder.progresWarranty.getProgressDrawable().setBounds(bounds);
            }
        } else {
            holder.progresWarranty.setProgress(0);
        }

        // Holders are kept by position so a swipe can close remove buttons on other rows.
        // add(position, ...) needs position to be no greater than the current size, so positions
        // skipped by a jump down the list are held as null.
        if (holderlist.size() > position) {
            holderlist.set(position, holder);
        } else {
            while (holderlist.size() < position)
                holderlist.add(null);
            holderlist.add(position, holder);
        }



        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        removebuttonstate.clear();
        for (int i = 0; i < receiptList.size(); i++) {
            removebuttonstate.add(i, false);
        }
        super.notifyDataSetChanged();


    }

    /**
     * Removes the receipt at the holder's bound position from the list, from the flags and from
     * the local database, in that order, then notifies so the rows rebind; the position must still
     * match the receipt the row shows.
     */
    public void removeReceiptFromList(WarrantyViewHolder currentHolder) {
        Receipt receipt = receiptList.get(currentHolder.position);
        this.receiptList.remove(receipt);
        // Passing an int removes by index, not by value.
        this.removebuttonstate.remove(currentHolder.position);
        database.deleteReceipt(receipt.getId());

        notifyDataSetChanged();
    }

    /**
     * Gesture handling for one row, bound to that row's holder; the flags and holderlist are
     * indexed by the holder's current position.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_MIN_DISTANCE = 20;
        private static final int SWIPE_THRESHOLD_VELOCITY = 10;


        WarrantyViewHolder holder;

        public MyGestureListener(WarrantyViewHolder holder) {
            this.holder = holder;

        }

        @Override
        public boolean onDown(MotionEvent e) {

            return true;    // Always receive onFling
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float deltaX;
            float deltaY;
            boolean rval = false;

            // A swipe needs at least 20 px sideways, under 250 px of vertical drift and at least
            // 10 px/s of horizontal speed.
            deltaX = e2.getX() - e1.getX();
            deltaY = e1.getY() - e2.getY();
            if (Math.abs(deltaY) < SWIPE_MAX_OFF_PATH &&
                    Math.abs(velocityX) >= SWIPE_THRESHOLD_VELOCITY &&
                    Math.abs(deltaX) >= SWIPE_MIN_DISTANCE) {
                // Any swipe that meets the thresholds is consumed, although only a left swipe on a
                // row whose button is closed changes anything.
                rval = true;
                // A swipe to the left shows the remove button
                if (!(deltaX > 0) && removebuttonstate.get(holder.position) == false) {
                    // Closes each other bound row whose remove button is visible, with the fade,
                    // and clears its flag; positions past the end of holderlist or held as null
                    // are skipped.
                    for (int i = 0; i < receiptList.size(); i++) {
                        if (!(i >= holderlist.size())) {
                            WarrantyViewHolder pholder = holderlist.get(i);
                            if (pholder != null && !pholder.equals(holder)) {
                                if (pholder.remove != null) {
                                    if (pholder.remove.getVisibility() == View.VISIBLE) {
                                        hideRemoveButton(holderlist.get(i));
                                        removebuttonstate.set(pholder.position, false);
                                    }
                                }
                            }
                        }
                    }

                    showRemoveButton(holder);
                    removebuttonstate.set(holder.position, true);
                    // The click listener is set anew on each opening swipe and captures this
                    // holder, whose position is read only when the click happens.
                    holder.remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion runs only while online; offline the button stays open and
                            // an alert explains why.
                            if (Tools.isDeviceOnline(getContext())) {
                                // The casts here and in onSingleTapUp need the adapter's context
                                // to be a KwitkiListViewActivity; otherwise they throw
                                // ClassCastException.
                                KwitkiListViewActivity context = (KwitkiListViewActivity) getContext();
                                context.getAgent().reportEvent("Receipt list", "Remove receipt button pressed", "Receipt removed.");
                                holder.progresWarranty.setVisibility(View.VISIBLE);
                                holder.remove.setVisibility(View.GONE);
                                // The id is saved before the task is built; the task's constructor
                                // receives only the context and the listener.
                                Tools.saveSelectedkwitekId(getContext(), receiptList.get(holder.position).getId());
                                KwitkiDeleteReceiptAssyncTask task = new KwitkiDeleteReceiptAssyncTask(getContext(), onDeleteDocumentListener);
                                task.executeOnThreadPool();
                                // The receipt is removed locally in the same click, using
                                // holder.position before the notification rebinds the rows.
                                removeReceiptFromList(holder);
                            } else {
                                Tools.showAlertDialog(getContext(), getContext().getString(R.string.no_internet_connection_edit_not_allowed));

                            }

                        }
                    });


                }
            }

            return rval;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // A tap opens details only while the row's remove button is hidden, so tapping a row
            // with an open button just closes it through the touch listener's notification.
            if (holder.remove.getVisibility() != View.VISIBLE) {

                Tools.saveSelectedkwitekId(getContext(), receiptList.get(holder.position).getId());
                // A receipt still processing and edited by hand opens its stored file in the PDF
                // viewer with an in-progress flag; every other receipt opens the product details
                // screen by its id.
                if (receiptList.get(holder.position).getIs_done() == Constants.DOCUMENT_PROCESSING_IN_PROGRESS) {
                    if (receiptList.get(holder.position).getIs_manually_edited() == Constants.DOCUMENT_MANUALLY_EDITED_YES) {

                        Intent intent = new Intent(context, MuPDFActivity.class);
                        String mFileName = receiptList.get(holder.position).getFilePath();
                        intent.putExtra("FileName", mFileName);
                        intent.putExtra("in_progress", true);
                        intent.setAction(Intent.ACTION_VIEW);
                        ((KwitkiListViewActivity) context).startActivityForResult(intent, Constants.RECEIPT_DETAILS_REQUEST_CODE);

                    } else {

                        Intent intent = new Intent(getContext().getApplicationContext(), KwitkiProductDetails.class);
                        intent.putExtra("documentId", receiptList.get(holder.position).getId());
                        ((KwitkiListViewActivity) context).startActivityForResult(intent, Constants.RECEIPT_DETAILS_REQUEST_CODE);

                    }
                } else {
                    Intent intent = new Intent(getContext().getApplicationContext(), KwitkiProductDetails.class);
                    intent.putExtra("documentId", receiptList.get(holder.position).getId());
                    ((KwitkiListViewActivity) context).startActivityForResult(intent, Constants.RECEIPT_DETAILS_REQUEST_CODE);

                }

            }


            return true;
        }

    }


    /**
     * The progress bar fades out over 300 ms while the remove button fades in over 300 ms after a
     * 100 ms delay; both visibilities change at once, and the animations only soften the change.
     */
    public void showRemoveButton(final WarrantyViewHolder holder) {

        // fade out the progress bar
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        holder.progresWarranty.startAnimation(fadeOut);
        holder.progresWarranty.setVisibility(View.GONE);


        // fade in the remove button
        fadeOut.setStartOffset(100);
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        anim.setStartOffset(100);
        holder.remove.startAnimation(anim);
        holder.remove.setVisibility(View.VISIBLE);


    }


    /**
     * Reverse of showRemoveButton: both views fade over 300 ms with no delay, the bar back in and
     * the button out.
     */
    public void hideRemoveButton(final WarrantyViewHolder holder) {

        // fade in the progress bar
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        holder.progresWarranty.startAnimation(fadeIn);
        holder.progresWarranty.setVisibility(View.VISIBLE);


        // fade out the remove button
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        holder.remove.startAnimation(fadeOut);
        holder.remove.setVisibility(View.GONE);


    }

    /**
     * Same end state as hideRemoveButton, set at once.
     */
    public void quickHideRemoveButton(WarrantyViewHolder holder) {
        holder.progresWarranty.setVisibility(View.VISIBLE);
        holder.remove.setVisibility(View.GONE);

    }

    /**
     * Same end state as showRemoveButton, set at once.
     */
    public void quickShowRemoveButton(WarrantyViewHolder holder) {
        holder.progresWarranty.setVisibility(View.GONE);
        holder.remove.setVisibility(View.VISIBLE);
    }

}
