package com.bellebex.kwitki.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.addnew.DynamicImageView;

/**
 * A tile that first shows a downloading text and an indeterminate spinner, then adds the decoded
 * image. Those two placeholder views stay as children 0 and 1.
 */
public class KwitkiCustomImageView extends LinearLayout
{
	/**Constant defining image cannot be selected
	 * @see <p>	IMAGE_UNSELECTABLE IS <code> 0 </code> </p>
	 */
	public final static int IMAGE_UNSELECTABLE = 0;
	/**Constant defining image can be selected
	 * @see <p>	IMAGE_SELECTABLE IS <code> 1 </code> </p>
	 */
	public final static int IMAGE_SELECTABLE =1;
	
	private boolean isDownloading;
	Context context;
	/**Cached bitmap of unselected version of the image
	 */
	private Bitmap unselectedImage;
	/**Cached bitmap of selected version of the image
	 */
	private Bitmap selectedImage;
	/**{@link DynamicImageView}, which presents selected image
	 */
	private ImageView img;
	/**{@link String} which keeps path to image
	 */
	private String path;
	/**Number of pages in corner of image
	 * default value is <code>1</code>
	 */
	private int page_count;
	/**This value means how many times tried to load the same image
	 * default value is <code>0</code>
	 */
	public int tryCount;
	/**Defines if initialization of imageView exists(true) or not (false)
	 */
	private boolean imageExists;
	/**Progress bar which informs user that app wants to initialize the image from application memory
	 */
	private ProgressBar loaderImage;
	/**
	 * {@link UserPressedImage} interface; which is used to listen pressing of this view
	 * @see #setUserPressedImageListener(UserPressedImage)
	 */
	private UserPressedImage pressedimagelistener;
	/**{@link UserLongPressedImage} interface, which is used to listen long pressing of this view
	 */
	private UserLongPressedImage longPressedImageListener;
	BitmapFactory.Options options;
	private TextView txt;
	/**Variable means if this custom image view is marked (<code>true</code>) or not(<code>false</code>)
	 */
	private Boolean marked;

	/**
	 * The context is stored before setDefaultView, which builds the child views from it.
	 * page_count starts at 1, so no page badge is drawn until it is set higher.
	 */
	public KwitkiCustomImageView(Context context) {
		super(context);
		this.context = context;
		this.setIsDownloading(false);
		page_count = 1;
		tryCount =0;
		setDefaultView();
	}
	public KwitkiCustomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.setIsDownloading(false);
		this.page_count = 1;	
		this.tryCount = 0;
		setDefaultView();
	}
	/** Hides loader and text attached to it
	 *  Sets image exists flag to true
	 *  and clears the holder background.
	 */
	public void hideDefault()
	{
		this.getLoaderImage().setVisibility(View.GONE);
		this.getTxt().setVisibility(View.GONE);
		setImageExists(true);
		// Resource 0 removes the tile background set in setDefaultView.
		setBackgroundResource(0);
	}
	
	/** Initialize image view with the image file at source and the given id
	 */
	public void initImageView(String source,int key, int options)
	{
		setPath(source);
		createLayoutwithImage(source,key, options);
	}
	
	/**
	 * Set default view on image view
	 */
	public void setDefaultView()
	{
		// The old bitmap is detached from the view before it is recycled, so the view never draws
		// a recycled bitmap.
		if(img!=null)
					img.setImageBitmap(null);
		if(this.getUnselectedImage()!=null)
		{
			this.getUnselectedImage().recycle();
			setUnselectedImage(null);
		}
				
		img = new ImageView(context);
		// getMarked is unboxed in the layout methods, so marked must never be null.
		this.setMarked(false);
		
		LinearLayout.LayoutParams pars = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setImageExists(false);
		setOrientation(LinearLayout.VERTICAL);
		pars.gravity = Gravity.CENTER;
		loaderImage = new ProgressBar(context);
		loaderImage.setIndeterminate(true);
		loaderImage.setLayoutParams(pars);
		txt = new TextView(context);
		txt.setText(getResources().getString(R.string.image_list_item_downloading));
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		txt.setVisibility(View.VISIBLE);
		setBackgroundResource(R.drawable.tile_bg);
		addView(txt);
		addView(loaderImage);	
	}
	/**
	 * Initialize view with resource image
	 */
	public void initImageViewWithResource(int resource_id, int key, int options)
	{
		createLayoutwithImageWithResources(resource_id, key, options);
	}	
	
	
	/** This method takes a source of drawable, and prepares layout with image into current container.
	 * It displays image in this way:
	 * <ul>
	 * <li>Copy of original image in container</li>
	 * <li>Marked copy (if this image view is marked) with green color</li>
	 * </ul>
	 * @param imgsrc
	 */
	@SuppressWarnings("deprecation")
	private void createLayoutwithImageWithResources(int imgsrc, int id, int options)
	{
		img = new DynamicImageView(context);		
		// mark decodes the no_image drawable when given a null source.
		setUnselectedImage(mark(null, null, -1, options));	
		if(options==IMAGE_SELECTABLE)
		{
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ok_image2);		
			if(bm!=null)
			{
				setSelectedImage(mark(null, bm,getResources().getColor(R.color.greenKWColor), options));	
			}
		}
		img.setImageBitmap(this.getUnselectedImage());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		img.setLayoutParams(p);
		img.setId(id);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Listeners receive the key passed to init, which is also set as this view's id.
				if(pressedimagelistener!=null)
					pressedimagelistener.OnImagePressed(img.getId());
			}
		});
		img.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if(longPressedImageListener!=null)
					longPressedImageListener.onImageLongPressed(img.getId());
				// Returning true consumes the long press, so the click listener does not fire as
				// well.
				return true;
			}
		});

		// The selected bitmap is built only in IMAGE_SELECTABLE mode.
		if(this.getMarked())
		{
			img.setImageBitmap(getSelectedImage());
		}

		setImageExists(true);
		setId(id);
		// Removes an image view left by an earlier init but keeps the text and spinner at indices
		// 0 and 1. Repeated init therefore replaces the image instead of stacking another one.
		while(this.getChildCount()>2)
		{
			this.removeViewAt(this.getChildCount()-1);
		}
		this.addView(img);
		this.hideDefault();
	}
	
	/**
	 * This method takes a path of image file, and prepares layout with originals image into current container.
	 * It displays image in this way:
	 * <ul>
	 * <li>Copy of original image in container</li>
	 * <li>Marked copy (if this image view is marked) with green color</li>
	 * </ul>
	 * @param imgsrc
	 */
	@SuppressWarnings("deprecation")
	private void createLayoutwithImage(String imgsrc, final int id, final int options)
	{
		final KwitkiCustomImageView view = this;
		// mark returns null when the file cannot be decoded, and that case falls back to the
		// no_image drawable.
		Bitmap image = mark(imgsrc, null,-1,options);
		if(image!=null)
		{
			img = new DynamicImageView(context);	
			setUnselectedImage(image);
			if(options==IMAGE_SELECTABLE)
			{
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ok_image2);
				if(bm!=null)
				{
					setSelectedImage(mark(imgsrc, bm,getResources().getColor(R.color.greenKWColor), options));	
				}
				bm.recycle();
			}
			img.setImageBitmap(getUnselectedImage());
			img.invalidate();
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			
			
			img.setLayoutParams(p);
			img.setId(id);		
			Matrix m = img.getImageMatrix();
			RectF drawabler = new RectF(0, 0, img.getWidth(), img.getHeight());
			RectF viewr = new RectF(0, 0, img.getWidth(), img.getHeight());
			m.setRectToRect(drawabler, viewr, Matrix.ScaleToFit.CENTER);		
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			img.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					if(pressedimagelistener!=null)
						pressedimagelistener.OnImagePressed(img.getId());
				}
			});
			img.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					if(longPressedImageListener!=null)
						longPressedImageListener.onImageLongPressed(img.getId());
					return true;
				}
			});
			if(this.getMarked())
			{
				img.setImageBitmap(getSelectedImage());
			}
			this.setImageExists(true);	
			setId(id);
			
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					while(view.getChildCount()>2)
					{
						view.removeViewAt(view.getChildCount()-1);
					}
					view.addView(img);
					view.hideDefault();
				}
			});
		}
		else
		{
			// The views change on the UI thread, as in the branch above.
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					view.initImageViewWithResource(R.drawable.no_image, id, options);
					// initImageViewWithResource ends with hideDefault, which sets imageExists to
					// true, so this reset must come after that call.
					view.setImageExists(false);
				}
			});
		}
	}
	/**
	 * Builds a new bitmap the size of the decoded source and draws the source onto it. It returns
	 * null only when a file path is given and cannot be decoded. For a mode other than the two
	 * constants, it returns an empty bitmap of that size with nothing drawn on it.
	 */
	public Bitmap mark(String src, Bitmap wtrmark, int color, int mode)
	{
		// Only inSampleSize takes effect, because inJustDecodeBounds ends false. The file is
		// decoded at a quarter of each side, so a 2000x1600 photo becomes 500x400.
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 4;
		options.inJustDecodeBounds = false;
		int w,h;
		int wWTR=0,hWTR=0;
		Bitmap src2 = null;
		Bitmap bmOut=null;
		w= 0;h=0;
		if(src==null)
		{
			src2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.no_image);
			 w = src2.getWidth();
			 h = src2.getHeight();
			 bmOut =Bitmap.createBitmap(w, h,src2.getConfig());
		}else
		{
			src2 = BitmapFactory.decodeFile(src, options);
			if(src2!=null)
			{
				w = src2.getWidth();
				h = src2.getHeight();
				bmOut =Bitmap.createBitmap(w, h,src2.getConfig());
			}
		}		
		float colorTransform[];
		ColorMatrix colorMatrix;
		ColorMatrixColorFilter colorFilter;			
		if(mode==IMAGE_SELECTABLE)
		{		
			// Scales red by 0.102, green by 0.733 (plus 0.5) and blue by 0.608, and leaves alpha
			// alone. This tints toward green: a white pixel becomes about (26, 187, 155).
			colorTransform = new float[] {0.102f, 0, 0, 0, 0
					 , 0, 0.733f, 0, 0, 0.5f
					 , 0, 0, 0.608f, 0, 0
					 , 0, 0, 0, 1, 0 };
			if(bmOut!=null)
			{
				Canvas canvas = new Canvas(bmOut);
				if(wtrmark!=null)
				{
					colorMatrix = new ColorMatrix();		
					colorMatrix.setSaturation(0);	
					
					colorMatrix.set(colorTransform);		
					colorFilter = new ColorMatrixColorFilter(colorMatrix);		
					Paint pE = new Paint();
					pE .setAntiAlias(true);
					pE.setDither(true);
					pE.setColorFilter(colorFilter);
					pE.setColor(color);
					canvas.drawBitmap(src2, new Matrix(), pE );	
						
					wWTR = wtrmark.getWidth();
					hWTR = wtrmark.getHeight();
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					paint.setTextSize(30);
					paint.setAntiAlias(true);
					
					paint.setUnderlineText(true);
					// Centres the watermark. On a 500x400 image, a 100x80 watermark lands at (200,
					// 160).
					canvas.drawBitmap(wtrmark, w/2 - wWTR/2 , h/2 - hWTR/2 , paint);
				}
				else
				{
					Paint pE = new Paint();
					pE .setAntiAlias(true);
					pE.setDither(true);
					pE.setColor(color);					
					canvas.drawBitmap(src2, new Matrix(), pE );
				}
				// The page badge is drawn only for more than one page. The corner image is scaled
				// to 43x40 and pinned to the bottom-right corner. The count is drawn 16px from the
				// right edge, with its baseline 7px above the bottom.
				if(this.getPage_count()>1)
				{
					//JEŻELI JEST WIĘCEJ NIŻ JEDNA STRONA
					Paint transparent = new Paint();
					transparent.setColor(Color.WHITE);
					transparent.setAntiAlias(true);
					Bitmap triangle = BitmapFactory.decodeResource(getResources(), R.drawable.receipts_number_corner);
					if(triangle!=null)
					{
						Bitmap tmp = Bitmap.createScaledBitmap(triangle, 43, 40, true);			
						canvas.drawBitmap(tmp, w-43,h-40, transparent);
					}
					Paint pages = new Paint();
					pages.setColor(Color.WHITE);
					pages.setTextSize(13);
					canvas.drawText(String.valueOf(this.getPage_count()),w-16 , h-7, pages);
					triangle.recycle();
				}		
			}		
		}
		else if(mode == IMAGE_UNSELECTABLE)
		{
			if(bmOut!=null)
			{
				Canvas canvas = new Canvas(bmOut);				
				Paint pE = new Paint();
				pE .setAntiAlias(true);
				pE.setDither(true);
				pE.setColor(color);					
				canvas.drawBitmap(src2, new Matrix(), pE );
				
				Paint transparent = new Paint();
				transparent.setColor(Color.WHITE);
				transparent.setAntiAlias(true);
				
				// Same page badge as in the selectable branch.
				if(this.getPage_count()>1)
				{	
					//JEŻELI JEST WIĘCEJ NIŻ JEDNA STRONA
					Bitmap triangle = BitmapFactory.decodeResource(getResources(), R.drawable.receipts_number_corner);	
					
					if(triangle!=null)
					{
						Bitmap tmp = Bitmap.createScaledBitmap(triangle, 43, 40, true);			
						canvas.drawBitmap(tmp, w-43,h-40, transparent);
					}
					Paint pages = new Paint();
					pages.setColor(Color.WHITE);
					pages.setTextSize(13);
					canvas.drawText(String.valueOf(this.getPage_count()),w-16 , h-7, pages);
					triangle.recycle();
				}
			}
		}
		return bmOut;
	}
	
	public ImageView getImg()
	{
		return img;
	}
		
	public void setImg(ImageView img) {
		this.img = img;
	}
	/** Sets the listener instance, which listens clicking on this view
	 * @param listener
	 * @see UserPressedImage
	 */
	public void setUserPressedImageListener(UserPressedImage listener)
	{
		pressedimagelistener = listener;
	}
	
	/**Defines if this image holder is marked
	 * @return true or false
	 */
	public Boolean getMarked() {
		return marked;
	}
	public void setMarked(Boolean zaznaczony) {
		this.marked = zaznaczony;
	}
	
	/**Returns listener which listens long pressing on this object
	 * @return {@link UserLongPressedImage}
	 */
	public UserLongPressedImage getLongPressedImageListener() {
		return longPressedImageListener;
	}
	
	/**Sets value listens long pressing on this object
	 * @param longPressedImageListener
	 */
	public void setLongPressedImageListener(UserLongPressedImage longPressedImageListener) {
		this.longPressedImageListener = longPressedImageListener;
	}
	//===========================================================================================================================
	// INTERFACES
	//===========================================================================================================================
	
	/**
	 * Interface which listens if user pressed this view (Click on it)
	 */
	public interface UserPressedImage
	{
		public void OnImagePressed(int imageid);
	}
	/**
	 * Interface which listens if user pressed long on this view (Long click on it)
	 */
	public interface UserLongPressedImage
	{
		public void onImageLongPressed(int id_image);
	}
	public interface UserChangedImageState
	{
		public void onImageStateChanged(int id_image,boolean currentStateMarked);
	}
	
	/**
	 * options must already hold outWidth and outHeight from a bounds-only decode, and reqWidth and
	 * reqHeight must be positive. The smaller rounded ratio is used, so both sides stay at or
	 * above the request: 2000x1500 against 500x500 gives ratios 4 and 3, so the result is 3. It
	 * returns 1 when the image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		 final int height = options.outHeight;
		 final int width = options.outWidth;
		 int inSampleSize = 1;
		 if (height > reqHeight || width > reqWidth)
		 {
		 // Calculate ratios of height and width to requested height and width
		 final int heightRatio = Math.round((float) height / (float) reqHeight);
		 final int widthRatio = Math.round((float) width / (float) reqWidth);
		 // Choose the smallest ratio as inSampleSize value, this will guarantee a final image
		 // with both dimensions larger than or equal to the requested height and width.
		 inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		 }
		 return inSampleSize;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public ProgressBar getLoaderImage() {
		return loaderImage;
	}
	public void setLoaderImage(ProgressBar loaderImage) {
		this.loaderImage = loaderImage;
	}
	public boolean isImageExists() {
		return imageExists;
	}
	public void setImageExists(boolean imageExists) {
		this.imageExists = imageExists;
	}
	/**This function returns {@link TextView} attached to loader
	 * @return
	 */
	public TextView getTxt() {
		return txt;
	}
	public void setTxt(TextView txt) {
		this.txt = txt;
	}
	/**Getter of pages count on this image
	 * @see #setPage_count(int)
	 */
	public int getPage_count() {
		return page_count;
	}
	/**Set count of pages on this image
	 * @param page_count
	 */
	public void setPage_count(int page_count) {
		this.page_count = page_count;
	}
	/**Returns copy of unselected drawable image
	 */
	public Bitmap getUnselectedImage() {
		return unselectedImage;
	}
	
	public void setUnselectedImage(Bitmap unselectedImage) {
		this.unselectedImage = unselectedImage;
	}
	
	public Bitmap getSelectedImage() {
		return selectedImage;
	}
	
	public void setSelectedImage(Bitmap selectedImage) {
		this.selectedImage = selectedImage;
	}	
	public boolean getIsDownloading() {
		return isDownloading;
	}
	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
}
