/*
 * Obtains a photo from the in-app camera screen or the gallery, shows it scaled to the screen, and
 * runs an asynchronous analysis that reports blur, darkness and a detected document quadrilateral.
 * The user can drag that quadrilateral and crop it. onCreate reads the extras and starts one
 * acquisition intent. onActivityResult routes the result to startAnalizePhoto, which loads a
 * screen-sized bitmap and launches the analysis task; its listener fills the overlay view and the
 * quality label. The crop button passes the overlay's corners and scale factors to a crop task.
 * photoPath, photoBMP, imageSize, orientation and option are shared by these steps, and photoPath
 * must be set before any result arrives.
 */
package com.bellebex.kwitki.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.asyncTasks.KWAnalyzePhotoAsyncTask;
import com.bellebex.kwitki.asyncTasks.KWCropDocumentRectAsyncTask;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.imageProcessing.KWDocumentRectView;
import com.bellebex.kwitki.imageProcessing.KWImageProcessingAndroid;
import com.bellebex.kwitki.listeners.AnalyzePhotoListener;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.tools.BitmapLoader;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class KWPhotoPreview extends KwitkiActivity {

	/**
	 * Target file for the current photo, created fresh before each acquisition. The camera writes
	 * to it, gallery picks are copied to it, and analysis, crop and delete all work on this path.
	 */
	private String photoPath;
	/**
	 * Used both as values of the KWImageOption extra and as the photoSource argument of
	 * startAnalizePhoto.
	 */
	public static final int TAKE_PICTURE = 0;
	public static final int GET_FROM_GALLERY = 1;
	/**
	 * Action ids for showConfirmDialog; they reuse the values 0 and 1 but are only compared inside
	 * that dialog's switch.
	 */
	private static final int DELETE = 0;
	private static final int RETAKE = 1;

	public Bitmap photoBMP;
	public ImageView photoPreview;
	private Button crop;
	private Button retake;
	private TextView bottomLabel;
	private TextView photoQuality;
	private RelativeLayout photoPreviewRL;
	private ProgressDialog pictureProgressingDialog;

	/**
	 * Photo size in pixels, taken from the camera's result extras or from rotateImage for gallery
	 * images; the overlay height and the crop defaults come from it.
	 */
	private Point imageSize;
	private int orientation;
	private	KWDocumentRectView	documentRectView;
	/**
	 * Photo source: -1 until read from extras, then changed by the option dialog; copyFile and the
	 * gallery result handling both branch on it.
	 */
	private int option;
	public static final	String	BUNDLE_PHOTO_DOCUMENT_ID = "BUNDLE_PHOTO_DOCUMENT_ID";
	private	KWPhotoDocument	photoDocument;
	private	boolean	isInterfaceVisible = true;
	/**
	 * Set once the user starts dragging a corner; the crop button reads it.
	 */
	private	boolean	isDocumentRectChanged = false;



	/**
	 * Runs when analysis finishes: it closes the progress dialog, restores the buttons, passes the
	 * detected corners, scales and diff to the overlay, and builds the quality message.
	 */
	AnalyzePhotoListener analyzePhotoListener = new AnalyzePhotoListener(){

		@Override
		public void onAnalyzePhotoFinished(boolean isDark, boolean isBlurry,
				LinkedList<Point> documentRect, float xScale, float yScale, int diff) {
			Log.i("KWPhotoPreview", " analyze photo listener  completed");

			
			if (pictureProgressingDialog != null) {
				pictureProgressingDialog.dismiss();
			}
			showInterface();
			
			documentRectView.points = documentRect;
			// The crop check later divides the overlay's points by these scales to get image
			// pixels, so they must come from the same analysis as the points.
			documentRectView.setImageHeight(imageSize.y);
			documentRectView.invalidate();
			documentRectView.setVisibility(View.VISIBLE);
			documentRectView.setMyScaleX(xScale);

			documentRectView.setMyScaleY(yScale);
			documentRectView.setDiff(diff);
			
			// Quality text is built in steps: blur sets the first line, or clears and hides the
			// label. Dark appends its line after a newline only if blur text is present. Both
			// flags give two lines; only dark gives one.
			if (isBlurry) {
				photoQuality.setText(getString(R.string.image_blure));

			}
			else {
				photoQuality.setText("");
				photoQuality.setVisibility(View.INVISIBLE);
			}
			
			if (isDark) {
				
				if (photoQuality.getText().length() > 0) {
					photoQuality.setText(photoQuality.getText() + "\n");
				}
				photoQuality.setText(photoQuality.getText() + getString(R.string.image_dark));

			}
			
			// The label is shown only when at least one warning was written.
			if (photoQuality.getText().length() > 0) {
				photoQuality.setVisibility(View.VISIBLE);
				photoQuality.bringToFront();
			}
			
		}	

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(BUNDLE_PHOTO_DOCUMENT_ID)) {
				String photoDocumentId = extras.getString(BUNDLE_PHOTO_DOCUMENT_ID);
				// A loaded document lets goBack return to the cropped-document screen instead of
				// just finishing.
				photoDocument = KWPhotoDocument.loadPhotoDocumentWithId(this, photoDocumentId);
			}
		}
		// Views must exist before takeImage or takeImageFromGallery, because both call
		// hideImageProcessingViews, which uses the overlay and the quality label.
		initViewsSetOnClickListeners();
		option = -1;
		if (extras != null) {
			// getInt returns 0 for a missing key, so extras without this key select TAKE_PICTURE;
			// with no extras option stays -1 and the camera is also used.
			option = extras.getInt("KWImageOption");
		}
		if (option == GET_FROM_GALLERY) {
			takeImageFromGallery();
		}
		else {
			takeImage();
		}
	}
	
	/**
	 * Starts the camera screen with request code 2 and passes the new target path as EXTRA_OUTPUT.
	 */
	public void takeImage() {
        String fileName = Tools.createImageFilename();
        photoPath = Tools.getPhotoPath(fileName);
	    hideImageProcessingViews();
		Intent intent = new Intent(this, KWCameraActivity.class);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
	    startActivityForResult(intent, 2);        
	    
	    // startActivityForResult returns at once, so the previous bitmap is released here, before
	    // the new photo arrives.
	    if (photoBMP != null) {
	    	hideImageProcessingViews();
	    	((BitmapDrawable) photoPreview.getDrawable()).getBitmap().recycle(); 
	    	photoPreview.setImageBitmap(null);
	    	photoBMP.recycle();
	    	photoBMP = null;
	    }
	}

	/**
	 * Gallery pick with request code 3; photoPath is created first so the pick can be copied into
	 * it.
	 */
	public void takeImageFromGallery() {
        String fileName = Tools.createImageFilename();
        photoPath = Tools.getPhotoPath(fileName);
	    hideImageProcessingViews();
	    
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		startActivityForResult(intent, 3);	
	 }

	@Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data ) {  	 
		Log.i("PhotoPreview", "request " + requestCode + " result " + resultCode);
		// Code 2 is the camera; a cancel leaves through goBack.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				startAnalizePhoto(data, TAKE_PICTURE);	
			}
			else	{
				goBack();
			}
		}
		// Code 3 is the gallery. When option is GET_FROM_GALLERY, the picked image's file path is
		// read from the MediaStore DATA column and copied to photoPath before analysis. If the
		// query gives null or no row, neither branch runs and the screen stays as it is.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				if (option != GET_FROM_GALLERY) {
					startAnalizePhoto(data, GET_FROM_GALLERY);
				}
				else {
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if ((cursor != null) && (cursor.moveToFirst())) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String currentPath = cursor.getString(columnIndex);
						cursor.close();

						if (currentPath != null && new File(currentPath).exists() && photoPath != null) {
							copyFile(currentPath, photoPath);
							startAnalizePhoto(data, GET_FROM_GALLERY);
						}
						else {
			     			// Result 404 tells the caller the pick could not be resolved; an
			     			// unregistered user's token is also cleared.
			     			setResult(404);
			    			if (User.getCurrentUserFromSharedPreferences(this).getIs_registered() == Constants.USER_UNREGISTERED) {
			    				User.clearCurrentUserTokenFromSharedPreferences(this);
			    				finish();
			    			}
							goBack();
						}
					}	
				}
			}	
			else	{
    			if (User.getCurrentUserFromSharedPreferences(this).getIs_registered() == Constants.USER_UNREGISTERED) {
    				User.clearCurrentUserTokenFromSharedPreferences(this);
    				finish();
    			}
				goBack();
			}
		}

    }

	/**
	 * Copies in 1 KB chunks; exceptions are only printed, so the caller learns of a failure only
	 * through the later exists check in startAnalizePhoto.
	 */
	private void copyFile(String inputPath, String outputPath) {

		File inputFile = new File(inputPath);
		inputFile.exists();

	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = new FileInputStream(inputPath);               
	        out = new FileOutputStream(outputPath);

	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }
	        in.close();
	        in = null;
	        out.flush();
	        out.close();
	        out = null;
	    }  catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // Only a camera's own file is removed after its copy; a gallery pick stays the user's.
	    if (option == TAKE_PICTURE) {
	    	Tools.removeFile(inputPath);
	    }
	}
	
	/**
	 * Does nothing if photoPath does not exist. Camera results read their size from the
	 * IMAGE_WIDTH and IMAGE_HEIGHT extras, which default to 1. Gallery images get their size from
	 * rotateImage, called with the negated EXIF angle.
	 */
	private void startAnalizePhoto(Intent data, int photoSource) {
		File photoFile = new File(photoPath);
		Log.i("PhotoPreview", " file exists " + photoFile.exists());
		if (photoFile.exists()) {
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			orientation = -1;
			int photoWidth = data.getIntExtra("IMAGE_WIDTH", 1);
			int photoHeight = data.getIntExtra("IMAGE_HEIGHT", 1);
			if (photoSource == TAKE_PICTURE) {
				
				orientation = getImageOrientation(photoPath);
				imageSize = new Point(photoWidth, photoHeight);
			}
			else {
				orientation = getImageOrientation(photoPath);
				imageSize = KWImageProcessingAndroid.rotateImage(photoPath, orientation * -1);
				photoWidth = imageSize.x;
				photoHeight = imageSize.y;
				
			}
			int requsetWidth = 0;
			int requestHeight = 0;
			// The larger scale is used so the bitmap covers the screen in both directions. For
			// example, 1000x1500 on 1080x1920 gives scales 1.08 and 1.28, so the request is
			// 1280x1920.
			float widthScale = (float)screenWidth / (float)photoWidth;
			float heightScale = (float)screenHeight / (float)photoHeight;
			float scale = widthScale;
			if (heightScale > widthScale) {
				scale = heightScale;
			}
			requsetWidth = (int) ((float)photoWidth * scale);
			requestHeight = (int) ((float)photoHeight * scale);
			
			float maxSize = 2048.f;
			float scaleY = 1.0f;
			float scaleX = 1.0f;
			// Each requested side is capped at 2048 px with the aspect ratio kept. For example, a
			// 1000x1500 photo on a 1440x2560 screen scales to 1706x2560; scaleX stays 1, scaleY is
			// 1.25 and the request becomes 1365x2048.
			if ((double) requsetWidth > (double) maxSize) {
				scaleX = requsetWidth / maxSize;
				requsetWidth = (int) (requsetWidth / scaleX);
				requestHeight = (int) (requestHeight / scaleX);

			}
			// The width cap is undone first and the height cap applied to the original size. For
			// example, a 3000x4000 request becomes 2048x2730, then back to 3000x3999, and scaleY
			// 1.95 gives 1536x2048.
			if ((double) requestHeight > (double) maxSize) {
				requsetWidth = (int) (requsetWidth * scaleX);
				requestHeight = (int) (requestHeight * scaleX);
				scaleY = requestHeight / maxSize;
				requsetWidth = (int) (requsetWidth / scaleY);
				requestHeight = (int) (requestHeight / scaleY);

			}

			// Frees the previous bitmap before loading a new one, to keep two full bitmaps from
			// being held at once.
			if (null != photoBMP) {
		    	hideImageProcessingViews();
		    	((BitmapDrawable) photoPreview.getDrawable()).getBitmap().recycle(); 
		    	photoPreview.setImageBitmap(null);
		    	photoBMP.recycle();
		    	photoBMP = null;
			}
			documentRectView.setVisibility(View.VISIBLE);
			photoBMP = BitmapLoader.loadBitmap(this.photoPath, requsetWidth, requestHeight);
			photoPreview.setImageBitmap(photoBMP);
			hideInterface();
			// The dialog may be null after onPause, so it is rebuilt here; show is skipped while
			// finishing to avoid attaching to a closing window.
			if (pictureProgressingDialog == null) {
				pictureProgressingDialog = new ProgressDialog(this);
			}
			pictureProgressingDialog.setMessage(getString(R.string.analize_photo));
			if (!isFinishing()){
				pictureProgressingDialog.setCancelable(false);
				pictureProgressingDialog.show();
			}
			// Results come back through analyzePhotoListener on completion.
			new KWAnalyzePhotoAsyncTask(this, photoPath, photoPreview, documentRectView, imageSize, 
					analyzePhotoListener, photoQuality, requestHeight).executeOnThreadPool(new String[]{""});
			
		}
	}

	/**
	 * Maps EXIF orientation 1, 3, 6 and 8 to 0, 180, 90 and 270 degrees. Every other value,
	 * including the mirrored ones and an unreadable file, gives 0.
	 */
	private int getImageOrientation(String path){
		int rotate = 0;
		String orientString = "0";
		try {
			ExifInterface exif = new ExifInterface(path);
			orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a missing EXIF orientation tag yields null and means no rotation
		if ("1".equals(orientString)) {
			rotate = 0;
		}
		else if ("3".equals(orientString)) {
			rotate = 180;
		}
		else if ("6".equals(orientString)) {
			rotate = 90;
		}
		else if ("8".equals(orientString)) {
			rotate = 270;
		}
		return rotate;
	}


	/**
	 * Converts dp to pixels with the resource display metrics. For example, 30 dp at density 2.0
	 * gives 60.
	 */
	int getGoodPosition(float value) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void initViewsSetOnClickListeners() {
		photoPreview = (ImageView) findViewById(R.id.preview_photo_imageView);
		photoQuality = (TextView) findViewById(R.id.photo_quality_tv);
		photoPreviewRL = (RelativeLayout) findViewById(R.id.photo_preview_rl);
		
		// The overlay is created in code and laid over the preview in the same RelativeLayout.
		documentRectView = new KWDocumentRectView(photoPreview.getContext());

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.MATCH_PARENT,
		        RelativeLayout.LayoutParams.MATCH_PARENT
		);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

		photoPreviewRL.addView(documentRectView, rlParams);
		ViewTreeObserver	vto = photoPreview.getViewTreeObserver();
		// Before each draw, the overlay is resized to the preview's measured size. It skips when
		// the height already matches, so it does not relayout every frame, and it also skips a
		// measured height of 169. Returning true lets the draw go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				
		        int 	finalHeight;
		        int 	finalWidth;

		        finalHeight = photoPreview.getMeasuredHeight();
		        finalWidth = photoPreview.getMeasuredWidth();
		        ViewGroup.LayoutParams	rlParams = documentRectView.getLayoutParams();
		        
		        if ((finalHeight == 169) || (rlParams.height == finalHeight)){
		        	return	true;
		        }
		        rlParams.height = finalHeight;
		        rlParams.width = finalWidth;
		        documentRectView.setLayoutParams(rlParams);
		        documentRectView.invalidate();
		        return true;
			}
		});

		bottomLabel = (TextView) findViewById(R.id.imageSelectPhotoLabel);
		Typeface font = Typeface.createFromAsset(this.getAssets(), "MuseoSans-700.otf");
		bottomLabel.setTypeface(font);
		// Dragging hides the buttons so they do not cover the corners and marks the rectangle as
		// changed; a double tap toggles the buttons.
		documentRectView.setDocumentsRectTouchesListener(new KWDocumentRectView.DocumentsRectTouchesListener() {
			
			@Override
			public	void	onDraggingEnded() {
				showInterface();
			}
			
			@Override
			public	void	onDraggingBegan() {
				hideInterface();
				isDocumentRectChanged = true;
			}
			
			@Override
			public	void	onDoubleTap() {
				if (isInterfaceVisible) {
					hideInterface();
					isInterfaceVisible = false;
				}
				else {
					showInterface();
					isInterfaceVisible = true;
				}
			}
		});

		crop = (Button) findViewById(R.id.preview_crop_button);
		crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedList<Point>	documentRect = documentRectView.points;
				String	documentID = null;
				if (photoDocument != null) {
					documentID = photoDocument.getDocument_id();
				}
				LinkedList<Point>	fullDocumentRect = new LinkedList<Point>();
				fullDocumentRect.add(new Point(0, 0));
				fullDocumentRect.add(new Point(imageSize.x, 0));
				fullDocumentRect.add(new Point(imageSize.x, imageSize.y));
				fullDocumentRect.add(new Point(0, imageSize.y));
				// With no analysed points, for example after hideImageProcessingViews, a default
				// rectangle covers the scaled image, offset by 30 dp. For example, 2000x3000 at
				// scale 0.5 with a 60 px offset gives corners (60,60), (1060,60), (1060,1560) and
				// (60,1560).
				if (documentRect == null) {
					int delta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f,
							getResources().getDisplayMetrics());
				
					documentRect = new LinkedList<Point>();
					documentRect.add(new Point(delta, delta));
					documentRect.add(new Point(Math.round(imageSize.x * documentRectView.getMyScaleX()) + delta, delta));
					documentRect.add(new Point(Math.round(imageSize.x * documentRectView.getMyScaleX()) + delta,
							Math.round(imageSize.y * documentRectView.getMyScaleY()) + delta));
					documentRect.add(new Point(delta, Math.round(imageSize.y * documentRectView.getMyScaleY()) + delta));
				}
				if ((documentRect != fullDocumentRect) || isDocumentRectChanged) {
					// Points are stored in the order top-left, top-right, bottom-right,
					// bottom-left. For example, with scaleX 0.5, x values 60 and 100 map to 120
					// and 200, an 80 px width, which triggers the alert.
					Point  topRight = documentRect.get(1);
					Point  topLeft = documentRect.get(0);
					Point  bottomLeft = documentRect.get(3);
					Point  bottomRight = documentRect.get(2);
					float   scaleX = documentRectView.getMyScaleX();
					float   scaleY = documentRectView.getMyScaleY();
					
					// every side of the selection must be longer than 100 px in image coordinates
					if (!(topRight.x / scaleX - topLeft.x / scaleX <= 100) && 
							!(bottomRight.x / scaleX - bottomLeft.x / scaleX <= 100) && 
							!(bottomLeft.y / scaleY - topLeft.y / scaleY <= 100) && 
							!(bottomRight.y / scaleY - topRight.y / scaleY <= 100))			
					{
						// The crop task gets the view-space corners together with the scales, the
						// diff and the EXIF orientation, so it can map them back onto the file.
						new KWCropDocumentRectAsyncTask(photoPath, KWPhotoPreview.this, documentID, 
								documentRect, pictureProgressingDialog, orientation, scaleX, scaleY,
								documentRectView.getDiff()).executeOnThreadPool(new String[]{""});
					}
					else {
						showAlertDialogWithMessage((R.string.to_samll_image_to_crop));
					}
				}
				else {
					// Opens the cropped-document screen with the raw photo path, then frees the
					// bitmap and finishes.
					Intent intent = new Intent(KWPhotoPreview.this, KWCroppedDocumentActivity.class);
					intent.putExtra("PHOTO_PATH", photoPath);
					startActivity(intent);
			    	if (photoBMP != null) {
				    	hideImageProcessingViews();
				    	if (((BitmapDrawable)photoPreview.getDrawable()).getBitmap() != null) {
				    		((BitmapDrawable) photoPreview.getDrawable()).getBitmap().recycle();
				    	}
				    	photoPreview.setImageBitmap(null);
				    	photoBMP.recycle();
				    	photoBMP = null;
			    	}
					finish();
				}
			}
		});

		retake = (Button) findViewById(R.id.preview_retake_button);
		retake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retake asks for confirmation first; yes opens the source option dialog.
				showConfirmDialog(RETAKE, R.string.confirm_retake);
			}
		});
		
		// Any earlier dialog is closed before a new one is bound to this activity.
		if (pictureProgressingDialog != null) {
			pictureProgressingDialog.hide();
			pictureProgressingDialog.dismiss();
		}
		pictureProgressingDialog = new ProgressDialog(this);

	}
	
    public	void	hideImageProcessingViews() {

    	// Clearing the points makes the crop button fall back to the default rectangle.
    	documentRectView.points = null;
    	documentRectView.setVisibility(View.INVISIBLE);
		photoQuality.setText("");
    	photoQuality.setVisibility(View.INVISIBLE);
    }

    public	void	hideInterface() {
    	photoQuality.setVisibility(View.INVISIBLE);
    	crop.setVisibility(View.INVISIBLE);
    	retake.setVisibility(View.INVISIBLE);
    	bottomLabel.setVisibility(View.INVISIBLE);
    }
    
    public	void	showInterface() {
		// The quality label returns only if it has text, so an empty label stays hidden.
		if (photoQuality.getText().length() > 0) {
			photoQuality.setVisibility(View.VISIBLE);
		}
		crop.setVisibility(View.VISIBLE);
		crop.bringToFront();
    	retake.setVisibility(View.VISIBLE);
		retake.bringToFront();
    	bottomLabel.setVisibility(View.VISIBLE);
		bottomLabel.bringToFront();
    }
    

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The dialog is closed and set to null so it does not outlive the activity window;
		// startAnalizePhoto builds a new one when needed.
		if (pictureProgressingDialog != null) {
			pictureProgressingDialog.hide();
			pictureProgressingDialog.dismiss();
		}
		pictureProgressingDialog = null;
		
	}

	@Override
	public void onBackPressed() {
	    // Back does not leave at once; it asks whether to delete the photo.
	    showConfirmDialog(DELETE, R.string.confirm_delete);
	}

	/**
	 * Frees the bitmap, then returns to the cropped-document screen if the loaded document already
	 * has pages, or otherwise just finishes.
	 */
	void	goBack() {
    	if (photoBMP != null) {
	    	hideImageProcessingViews();
	    	((BitmapDrawable) photoPreview.getDrawable()).getBitmap().recycle(); 
	    	photoPreview.setImageBitmap(null);
	    	photoBMP.recycle();
	    	photoBMP = null;
    	}
    	if ((photoDocument != null) && (photoDocument.getSize() > 0)) {
    		Intent intent = new Intent(this, KWCroppedDocumentActivity.class);
			intent.putExtra(KWPhotoPreview.BUNDLE_PHOTO_DOCUMENT_ID, photoDocument.getDocument_id());
	    	startActivity(intent);    	
			finish();

    	}
    	else {
    		finish();
    	}    	
    	
	}
	
	private void showAlertDialogWithMessage(int id){
		AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Uwaga");

		// set dialog message
		alertDialogBuilder
			.setMessage(getString(id))
			.setNegativeButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			})
			;
		// create alert dialog
		AlertDialog  alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	
		
	}

	public void showConfirmDialog(final int buttonId, int id){
		AlertDialog.Builder  alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		alertDialogBuilder.setTitle("Uwaga");

		// set dialog message
		alertDialogBuilder
			.setMessage(getString(id))
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					
					// On yes, RETAKE opens the source choice, and DELETE removes the file, clears
					// the overlay, drops an unregistered user's token and leaves through goBack.
					switch (buttonId) {
					case RETAKE:
						showOptionDialog();
						break;
					case DELETE:
						Tools.removeFile(photoPath);
						hideImageProcessingViews();
						dialog.cancel();
		    			if (User.getCurrentUserFromSharedPreferences(KWPhotoPreview.this).getIs_registered() == Constants.USER_UNREGISTERED) {
		    				User.clearCurrentUserTokenFromSharedPreferences(KWPhotoPreview.this);
		    			}
						goBack();
						break;
					default:
						dialog.cancel();
						break;
					}
				}
				})
				.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				})
			;
		// create alert dialog
		AlertDialog  alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();

	}
	
	/**
	 * When a document was loaded, the photo is removed through it; otherwise the file is deleted
	 * directly.
	 */
	private	void	removeCurrentPhoto() {
		if (photoDocument != null) {
			photoDocument.removePhoto(photoPath, this);
		}
		else {
			Tools.removeFile(photoPath);
		}
    	if (photoBMP != null) {
	    	hideImageProcessingViews();
	    	((BitmapDrawable) photoPreview.getDrawable()).getBitmap().recycle(); 
	    	photoPreview.setImageBitmap(null);
	    	photoBMP.recycle();
	    	photoBMP = null;
    	}
	}

	
	private void showOptionDialog(){
		final Dialog  dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.kwitki_add_dialog);
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button anuluj = (Button)dialog.findViewById(R.id.buttonAnuluj);
		anuluj.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}) ;

		Button wybierzzgalerii = (Button)dialog.findViewById(R.id.buttonWybierzZgalerii);
		wybierzzgalerii.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// option is set before the photo is removed and the source relaunched, because
				// copyFile and onActivityResult read it.
				option = GET_FROM_GALLERY;
				removeCurrentPhoto();
				takeImageFromGallery();
				dialog.dismiss();
			}
		});
		Button zrobzdjecie = (Button)dialog.findViewById(R.id.buttonZrobZdjecie);
		zrobzdjecie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				option = TAKE_PICTURE;
				removeCurrentPhoto();
				takeImage();
				dialog.dismiss();
			}
		});
		
	}
	
}
