/*
 * Custom camera screen that previews the camera, captures one JPEG and shows a scaled, rotated
 * still with retake and accept buttons. Accepting writes the full picture to the path given as
 * MediaStore.EXTRA_OUTPUT and returns the image size. onResume opens the camera and attaches it to
 * KWCameraPreview, and onPause releases it. The shutter autofocuses when that is supported and
 * then calls takePicture, whose jpegCallback decodes a downsampled bitmap and swaps the live
 * preview for the still. Accept runs KWSaveProcessingAsyncTask, which compresses photoBMP to the
 * file, rotates it by the back camera's orientation and finishes with IMAGE_WIDTH and IMAGE_HEIGHT
 * in the result Intent; canTakePhoto and isRequestTakePhoto gate this sequence across callbacks.
 */
package com.bellebex.kwitki.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellebex.kwitki.KwitkiActivity;
import com.bellebex.kwitki.R;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.imageProcessing.KWImageProcessingAndroid;
import com.bellebex.kwitki.tools.Constants;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class KWCameraActivity extends KwitkiActivity {
	private Camera mCamera;
	private KWCameraPreview mPreview;
	private Button retakeButton;
	private Button acceptButton;
	private ImageView mImageHolder;
	/**
	 * Decoded capture that is written to photoPath on accept; it is recycled on back or after a
	 * successful save.
	 */
	private Bitmap photoBMP;
	/**
	 * Scaled, rotated copy shown in mImageHolder; it is recycled on retake, on back and after a
	 * successful save.
	 */
	private Bitmap prevBmpRotated;
	private Button takePhoto;
	/**
	 * Target file path; the launching Intent must carry extras with this key.
	 */
	private String photoPath;
	/**
	 * Blocks repeated taps: cleared on click and set again when a camera is attached, on resume or
	 * retake, or when a captured picture can't be shown.
	 */
	private boolean canTakePhoto = false;
	/**
	 * Set just before a capture is requested; takePicture does nothing unless it is true, and the
	 * autofocus callback clears it after capturing.
	 */
	private boolean isRequestTakePhoto = false;
	private TextView previewLabel;
	ProgressDialog progressDialog;
	/**
	 * Static so the static decoder can read it; onCreate sets it to the screen width minus 30dp on
	 * each side, e.g. 1080 px at density 3 gives 1080 - 90*2 = 900.
	 */
	private static int screenWidth;
	static final String IMAGE_HEIGHT = "IMAGE_HEIGHT";
	static final String IMAGE_WIDTH = "IMAGE_WIDTH";

	/**
	 * Runs when a focus pass ends, whether or not it succeeded, so a failed focus still takes the
	 * shot.
	 */
	Camera.AutoFocusCallback myAutoFocusCallbackAndTakePhoto = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			takePicture();
			isRequestTakePhoto = false;
		}
	};
	
	@Override
	public void onBackPressed() {
		if(photoBMP != null){
			photoBMP.recycle();
			photoBMP = null;
		}
		if(prevBmpRotated != null){
			// The ImageView lets go of the bitmap before it is recycled, so the view never draws a
			// recycled bitmap.
			mImageHolder.setImageBitmap(null);
			prevBmpRotated.recycle();
			prevBmpRotated = null;
		}
		// For an unregistered user the stored token is cleared when leaving this screen.
		if(User.getCurrentUserFromSharedPreferences(this).getIs_registered() == Constants.USER_UNREGISTERED){
			User.clearCurrentUserTokenFromSharedPreferences(this);
			this.finish();
		}
    	this.finish();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		screenWidth = getScreenWidth();
		screenWidth -= getGoodPosition(30)*2;
		Log.d("TAG","ile: 30: "+getGoodPosition(30)+" screenWidth: "+screenWidth);

		photoPath = getIntent().getExtras().getString(MediaStore.EXTRA_OUTPUT);

		mPreview = (KWCameraPreview) findViewById(R.id.camera_preview);
		mImageHolder = (ImageView) findViewById(R.id.image_holder);
		mImageHolder.setVisibility(View.GONE);

		takePhoto = (Button) findViewById(R.id.camera_take_photo_button);
		takePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCamera != null) {
					if (canTakePhoto) {
						// Clearing the flag first makes repeated taps do nothing until a camera is
						// attached again or the capture fails.
						canTakePhoto = false;
						Camera.Parameters p = mCamera.getParameters();
						List<String> focusModes = p.getSupportedFocusModes();
						// The preview is restarted because autoFocus and takePicture both need a
						// running preview.
						mCamera.startPreview();
						if (focusModes != null
								&& focusModes
										.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							isRequestTakePhoto = true;
							// While the preview is already focusing, no new focus pass starts
							// here; the request simply stays flagged.
							if (!mPreview.isAutofocusingNow()) {
								mCamera.autoFocus(myAutoFocusCallbackAndTakePhoto);
							}
						} else {
							// auto focus is not supported
							isRequestTakePhoto = true;
							takePicture();
							isRequestTakePhoto = false;
						}
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Nie wykryto kamery.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		Typeface font = Typeface.createFromAsset(getAssets(),
				"MuseoSans-700.otf");

		retakeButton = (Button) findViewById(R.id.camera_preview_retake_button);
		retakeButton.setTypeface(font);
		retakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mImageHolder.setVisibility(View.GONE);
				mImageHolder.setImageBitmap(null);
				if(prevBmpRotated != null){
					prevBmpRotated.recycle();
					prevBmpRotated = null;
				}
				retakeButton.setVisibility(View.GONE);
				acceptButton.setVisibility(View.GONE);
				previewLabel.setVisibility(View.GONE);
				takePhoto.setVisibility(View.VISIBLE);
				if(mCamera!=null){
					// Re-attaching the camera and setting the flag opens the shutter for another
					// capture.
					canTakePhoto = true;
					mPreview.setCamera(mCamera);
				}else{
					Toast.makeText(getApplicationContext(),
							"Nie wykryto kamery.", Toast.LENGTH_SHORT).show();
				}
				mPreview.setVisibility(View.VISIBLE);
			}
		});
		
		acceptButton = (Button) findViewById(R.id.accept_photo_button);
		acceptButton.setTypeface(font);
		acceptButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mCamera!=null){
					// The camera is passed only for the task's null check; saving reads photoBMP
					// and photoPath from the activity.
					KWSaveProcessingAsyncTask saveProcessingAsyncTask = new KWSaveProcessingAsyncTask(mCamera);
					saveProcessingAsyncTask.executeOnThreadPool();
				}else{
					Toast.makeText(getApplicationContext(),
							"Nie wykryto kamery.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		previewLabel = (TextView) findViewById(R.id.preview_label);
		previewLabel.setTypeface(font);
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onResume() {
		super.onResume();
		if (checkCameraHardware(this)) {
			// Any camera still held is released before reopening, since Camera.open fails while
			// the camera is in use.
			if(mCamera!=null){
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			// The shutter stays closed unless a new camera is actually attached.
			canTakePhoto = false;
			mCamera = getCameraInstance();
			if (mCamera != null) {
				mPreview.setCamera(mCamera);
				canTakePhoto = true;
			} else {
				Toast.makeText(getApplicationContext(),
						"Nie wykryto kamery.", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The save dialog is dismissed so it does not outlive the paused screen.
		if(progressDialog != null){
			progressDialog.hide();
			progressDialog.dismiss();
		}
			
		// Releasing the camera lets other apps use it; onResume opens it again.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

	}

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			photoBMP = decodeSampledBitmapFromResource(data);
			if (photoBMP != null) {

				// k fits the still to the preview width, e.g. a 1200x900 bitmap in a 600 px wide
				// preview gives k = 0.5 and a 600x450 scaled copy.
				float k = (float) mPreview.getWidth() / photoBMP.getWidth();
				try {
					Bitmap scaleBMP = Bitmap.createScaledBitmap(photoBMP,
							mPreview.getWidth(),
							Math.round(photoBMP.getHeight() * k), true);
					Matrix matrix = new Matrix();
					// The 90° turn affects only the on-screen copy; the saved file is rotated
					// separately by the save task.
					matrix.setRotate(90);

					if (scaleBMP != null) {
						prevBmpRotated = Bitmap.createBitmap(scaleBMP, 0, 0,
								scaleBMP.getWidth(), scaleBMP.getHeight(),
								matrix, false);
						// The unrotated scaled copy is freed at once, so only the rotated one is
						// kept.
						scaleBMP.recycle();
					}
					mImageHolder.setImageBitmap(prevBmpRotated);
					mImageHolder.setVisibility(View.VISIBLE);
					mPreview.setVisibility(View.INVISIBLE);
					// Stopping the preview keeps the still on screen; the shutter button is hidden
					// until retake.
					mCamera.stopPreview();

					retakeButton.setVisibility(View.VISIBLE);
					acceptButton.setVisibility(View.VISIBLE);
					previewLabel.setVisibility(View.VISIBLE);
					takePhoto.setVisibility(View.GONE);
					
					getAgent().reportEvent("Create photo", "Photo captured", "Prepare captured picture for processing");
				} catch (OutOfMemoryError e) {
					// A memory error while scaling or rotating reopens the shutter so the user can
					// try again.
					canTakePhoto = true;
					Toast.makeText(getApplicationContext(),
							"Przekroczono limit pamięci.", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				// A null decode also reopens the shutter.
				canTakePhoto = true;
				Toast.makeText(getApplicationContext(),
						"Wystąpił błąd przy tworzeniu zdjęcia.",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	public void takePicture(){
		// A capture needs both a camera and a pending request; with a camera but no request the
		// call is silently ignored.
		if(mCamera!=null && isRequestTakePhoto){
			mCamera.takePicture(null, null, jpegCallback);
		}else if(mCamera == null){
			Toast.makeText(getApplicationContext(), "Nie wykryto kamery.", Toast.LENGTH_SHORT).show();
		}
		
	}


	private boolean checkCameraHardware(Context context) {

		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			// this device has a camera, so return true:
			return true;
		} else {
			// no camera on this device, so return false:
			return false;
		}
	}

	/**
	 * Camera.open throws when the camera is busy or missing; this method turns that into null,
	 * which every caller checks.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c; // returns null if camera is unavailable
	}

	/**
	 * Returns 1 when the image already fits, otherwise the smaller of the rounded height and width
	 * ratios. Example: 4000x3000 against 1000x1000 gives a width ratio of 4 and a height ratio of
	 * 3, so 3.
	 */
	@SuppressLint("DefaultLocale")
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with an
	 * inSampleSize derived from how often the shorter side must be halved to reach screenWidth. If
	 * the data holds no decodable image, BitmapFactory reports -1 sizes, the loop is skipped and
	 * the second decode returns null, which jpegCallback handles.
	 */
	public static Bitmap decodeSampledBitmapFromResource(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		float tempWidth = Math.min(options.outHeight, options.outWidth);
		int iter = 0;
		// Trace with screenWidth 900 and a 3264x2448 photo: 2448 halves to 1224 (iter 1), then to
		// 612, and 3264/2 > 900 gives iter 2. The loop ends and the requested size is 816x612, so
		// calculateInSampleSize returns 4.
		while(tempWidth > screenWidth){
			tempWidth  = tempWidth / 2;
			if(iter > 0){
				if(tempWidth > screenWidth || options.outWidth / (iter*2) > screenWidth)
					iter++;
			}else{
				if(tempWidth > screenWidth)
					iter++;
			}
		}
		if(iter!= 0){
			options.inSampleSize = calculateInSampleSize(options, options.outWidth / (iter*2), options.outHeight / (iter*2));
		}else{
			// When no halving is needed, the requested size equals the picture size, so the sample
			// size is 1.
			options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight);
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory
				.decodeByteArray(data, 0, data.length, options);
	}
	
	private int getScreenWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/**
	 * Converts a dp value to pixels at the current density, truncated to an int; e.g. 30dp at
	 * density 2.0 gives 60.
	 */
	private int getGoodPosition( float value ){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
			.getDisplayMetrics());
	}

	public boolean isRequestTakePhoto() {
		return isRequestTakePhoto;
	}

	public void setRequestTakePhoto(boolean isRequestTakePhoto) {
		this.isRequestTakePhoto = isRequestTakePhoto;
	}
	
	private void showAlertDialog(String alertError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.kwitki_tag_dialog_title));
		builder.setMessage(alertError);
		builder.setPositiveButton(R.string.kwitki_dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	@SuppressLint("NewApi")
	private class KWSaveProcessingAsyncTask extends ThreadPoolAsyncTask<Void, Void, Integer>{

		/**
		 * Status codes passed from doInBackground to onPostExecute; IO_EXCEPTION is also the
		 * default, so a null photoBMP or camera reports it.
		 */
		static final int COMPRESS_SUCCESS = 1;
		static final int COMPRESS_FAIL = 2;
		static final int FILE_NOT_FOUND_EXCEPTION = 3;
		static final int IO_EXCEPTION = 4;
		Point point;
		Camera camera;
		
		public KWSaveProcessingAsyncTask( Camera camera){
			this.camera = camera; 
		}
		
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the work starts; it is kept in the activity's field so
			// onPause can dismiss it.
			progressDialog = ProgressDialog.show(KWCameraActivity.this, null, "Zapisywanie zdjęcia...");
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			int status = IO_EXCEPTION;
			if (photoBMP != null && camera != null) {
				try {
					
					FileOutputStream out = new FileOutputStream(photoPath);
					// The full decoded bitmap, not the preview copy, is written as a JPEG at
					// quality 80.
					boolean compressSuccess = photoBMP.compress(Bitmap.CompressFormat.JPEG, 80, out);
					if(compressSuccess){
						out.flush();
						out.close();
						int rotationAngle = 0;
						// Camera.CameraInfo and getCameraInfo exist only from API 9, so older
						// devices keep an angle of 0.
						if(Build.VERSION.SDK_INT > 8){
							Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
							Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
							rotationAngle = cameraInfo.orientation;
						}
						
						// The file is rotated by the negative of the back camera's orientation;
						// the x and y of the returned point become the width and height in the
						// result.
						point = KWImageProcessingAndroid
								.rotateImage(photoPath, rotationAngle * -1);
						status = COMPRESS_SUCCESS;
					}else{
						status = COMPRESS_FAIL;
						out.close();
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					status = FILE_NOT_FOUND_EXCEPTION;
				} catch (IOException e) {
					// Any other I/O error keeps the default IO_EXCEPTION status.
					e.printStackTrace();
				}
				
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer operationStatus) {
			Log.i("KWCameraActivity", " status "+operationStatus);
			if(progressDialog != null)
				progressDialog.dismiss();
			// Only success frees the bitmaps and finishes; each failure shows a dialog and leaves
			// the still on screen for another accept or a retake.
			switch(operationStatus){
				case COMPRESS_SUCCESS:
					if(photoBMP!=null){
						photoBMP.recycle();
					}
					photoBMP = null;
					mImageHolder.setImageBitmap(null);
					if(prevBmpRotated != null)
						prevBmpRotated.recycle();
					prevBmpRotated = null;
					Intent intentRes = new Intent();

					intentRes.putExtra(IMAGE_HEIGHT, point.y);
					intentRes.putExtra(IMAGE_WIDTH, point.x);
					// The caller finds the image at the path it supplied and reads its size from
					// these extras.
					KWCameraActivity.this.setResult(RESULT_OK, intentRes);
					// The camera is released before finishing so it is free once this screen
					// closes.
					if (mCamera != null) {
						mCamera.stopPreview();
						mCamera.release();
						mCamera = null;
					}
					KWCameraActivity.this.finish();
					break;
					
				case COMPRESS_FAIL:
					showAlertDialog(getString(R.string.failed_save_image_try_again));
					break;
				case FILE_NOT_FOUND_EXCEPTION:
					showAlertDialog(getString(R.string.failed_attempt_save_file));
					break;
				case IO_EXCEPTION:
					showAlertDialog(getString(R.string.failed_decode_bitmap_from_resource_or_camera_null));
					break;
			}
			super.onPostExecute(operationStatus);
		}
		
		
		
	}
}
