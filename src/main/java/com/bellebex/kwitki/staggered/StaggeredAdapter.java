/*
 * Fills a staggered grid with receipts. Each cell shows the receipt's first thumbnail, a
 * page-count corner when it has several images, and a checked overlay driven by
 * positionsMarkState. Thumbnails come through the shared ImageLoader: a bitmap already in the
 * memory cache is shown at once. Otherwise an async load runs, with a preloader that appears only
 * if the load is still pending after 50 ms. Load callbacks record per position whether the image
 * exists, so a position whose load failed later skips the load and shows the fixed drawable
 * resource.
 */
package com.bellebex.kwitki.staggered;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.Image;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.Receipt;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;

public class StaggeredAdapter extends ArrayAdapter<Receipt> {
	/**
	 * Positions with no recorded result are treated as having an image, so their first bind
	 * attempts a load.
	 */
	private static final boolean DEFAULT_VALUE_IMAGE_EXIST = true;
	private MySQLiteHelper database;
	/**
	 * Marked state per position, all false for the items given to the constructor; positions added
	 * later read as unmarked in getView.
	 */
	private ArrayList<Boolean> positionsMarkState;
	private ArrayList<Boolean> listOfIsImageExist;

	public StaggeredAdapter(Context context, int textViewResourceId,
			ArrayList<Receipt> objects) {
		super(context, textViewResourceId, objects);
		database = MySQLiteHelper.getInstance(context);
		// Initializes the process-wide loader with default settings only if no earlier caller did.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		positionsMarkState = new ArrayList<Boolean>();
		listOfIsImageExist = new ArrayList<Boolean>();
		
		for (int i = 0; i < objects.size(); i++) {
			positionsMarkState.add(false);
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.staggered_row, null);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.staggered_row_image_view);
			holder.preloaderLayout = (RelativeLayout) convertView
					.findViewById(R.id.staggered_row_preloader);
			holder.preloaderTitleTextView = (TextView) convertView
					.findViewById(R.id.staggered_row_preloader_title);

			holder.numberCorner = (LinearLayout) convertView
					.findViewById(R.id.staggered_row_number_corner);
			holder.numberCornerTextView = (TextView) convertView
					.findViewById(R.id.staggered_row_number_corner_text);

			holder.checkedLayout = (LinearLayout) convertView
					.findViewById(R.id.staggered_row_checked_layout);

			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		Receipt receiptItem = this.getItem(position);
		// The thumbnail record is dereferenced without a check, so the database must return an
		// image object for every receipt id, even one whose url is null.
		final Image image = database.getFirsImageThumbforReceiptId(receiptItem
				.getId());

		// A negative id shows the update text with the preloader visible; the branches below may
		// still hide it.
		if (receiptItem.getId() < 0) {
			holder.preloaderTitleTextView
					.setText(R.string.broadcast_receiver_update);
			holder.preloaderLayout.setVisibility(View.VISIBLE);
		} else {
			holder.preloaderTitleTextView.setText(R.string.image_list_item_downloading);
		}
		// Each bind starts hidden with the fixed drawable, so a recycled cell never shows the
		// previous receipt's bitmap.
		holder.imageView.setVisibility(View.INVISIBLE);
		holder.imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("drawable://2130837700"));

		// Branch order: a memory-cached bitmap first, then an async load unless a previous load
		// failed at this position, otherwise the fixed drawable stays.
		if (image.getUrl() != null && MemoryCacheUtils.findCachedBitmapsForImageUri(image.getUrl(), ImageLoader.getInstance().getMemoryCache()).size() > 0) {
			holder.imageView.setImageBitmap(ImageLoader.getInstance()
					.loadImageSync(image.getUrl()));
			holder.imageView.setVisibility(View.VISIBLE);
			holder.preloaderLayout.setVisibility(View.GONE);
		} else if (image.getUrl() != null	&& isImageExistAtPosition(position)) {

			setImageExistAtPosition(position, true);
			// Runs after 50 ms: the preloader appears only if no drawable has arrived yet and the
			// image still counts as existing. If a failure was recorded in the meantime, the fixed
			// drawable is restored.
			holder.imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					RelativeLayout preloader = holder.preloaderLayout;
					if (preloader != null
							&& holder.imageView.getDrawable() == null
							&& isImageExistAtPosition(position)) {
						preloader.setVisibility(View.VISIBLE);

					}
					if (!isImageExistAtPosition(position)) {
						holder.imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("drawable://2130837700"));
						holder.imageView.setVisibility(View.VISIBLE);
					}
				}
			}, 50);
			// Clearing the drawable is what lets the delayed check above tell whether the load has
			// delivered a bitmap.
			holder.imageView.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(image.getUrl(),
					holder.imageView, createImageLoadingListener(position));

		} else {

			holder.imageView.setVisibility(View.VISIBLE);
			holder.preloaderLayout.setVisibility(View.GONE);

		}

		int pageCount = database.getImageCountForReceipt(receiptItem.getId());
		// Example: three stored images show "3" in the corner; one or none hides it.
		if (pageCount > 1) {
			holder.numberCornerTextView.setText(String.valueOf(pageCount));
			holder.numberCorner.setVisibility(View.VISIBLE);
		} else {
			holder.numberCorner.setVisibility(View.GONE);
		}
		if (position < positionsMarkState.size()) {
			if (positionsMarkState.get(position)) {
				holder.checkedLayout.setVisibility(View.VISIBLE);
			} else {
				holder.checkedLayout.setVisibility(View.GONE);
			}
		} else {
			holder.checkedLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the live list, so changes made by callers show on the next getView.
	 */
	public ArrayList<Boolean> getPositionsMarkState() {
		return positionsMarkState;
	}

	/**
	 * Replaces the list without refreshing; the new marks apply on the next getView.
	 */
	public void setPositionsMarkState(ArrayList<Boolean> positionsMarkState) {
		this.positionsMarkState = positionsMarkState;
	}

	static class ViewHolder {
		ScaleImageView imageView;
		RelativeLayout preloaderLayout;
		TextView preloaderTitleTextView;

		LinearLayout numberCorner;
		TextView numberCornerTextView;

		LinearLayout checkedLayout;
	}


	private ImageLoadingListener createImageLoadingListener(final int position) {
		return new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if (view instanceof ScaleImageView) {
					ScaleImageView imageView = (ScaleImageView) view;

					imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("drawable://2130837700"));

					// Assumes the image view's parent is a RelativeLayout that holds the
					// preloader.
					RelativeLayout preloader = (RelativeLayout) ((RelativeLayout) imageView
							.getParent())
							.findViewById(R.id.staggered_row_preloader);
					if (preloader != null) {
						preloader.setVisibility(View.GONE);
					}
					imageView.setVisibility(View.VISIBLE);
					// Recording the failure makes later binds of this position skip the load.
					setImageExistAtPosition(position, false);
				}

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (view instanceof ScaleImageView) {
					ScaleImageView imageView = (ScaleImageView) view;

					if (loadedImage != null) {
						RelativeLayout preloader = (RelativeLayout) ((RelativeLayout) imageView
								.getParent())
								.findViewById(R.id.staggered_row_preloader);
						if (preloader != null) {
							preloader.setVisibility(View.GONE);
						}

					} else {
						
						imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync("drawable://2130837700"));
					}
					imageView.setVisibility(View.VISIBLE);
					// Marks the position as existing even when the bitmap is null, so later binds
					// retry the load.
					setImageExistAtPosition(position, true);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				 
			}
		};
	}
	
	/**
	 * Pads missing slots with true before storing. For size 2 and position 4, the loop adds true
	 * at indices 2, 3 and 4, then add(4, state) inserts state at index 4 and shifts the last
	 * padding true to index 5.
	 */
	private void setImageExistAtPosition(int position, boolean state) {
		if(position >= listOfIsImageExist.size()){
			while (position >= listOfIsImageExist.size()) {
				listOfIsImageExist.add(true);
			}
			listOfIsImageExist.add(position, state);
		} else {
			listOfIsImageExist.set(position, state);
		}
	}

	private boolean isImageExistAtPosition(int position) {
		if(position < listOfIsImageExist.size()){ 
			return listOfIsImageExist.get(position);
		} else { 
			return DEFAULT_VALUE_IMAGE_EXIST;
		}
	}
}
