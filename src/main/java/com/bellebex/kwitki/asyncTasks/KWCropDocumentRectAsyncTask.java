/*
 * Crops the photo to the chosen document rectangle on a worker thread, then records the result and
 * moves on to the cropped-document screen. onPreExecute replaces any dialog passed in with a fresh
 * progress dialog. doInBackground hands the corners, orientation, scales and diff to
 * KWImageProcessingAndroid.cropRect. onPostExecute stores a temporary picture row, starts
 * KWCroppedDocumentActivity and finishes the calling activity, so context must be an Activity.
 */
package com.bellebex.kwitki.asyncTasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import com.bellebex.kwitki.R;
import com.bellebex.kwitki.camera.KWCroppedDocumentActivity;
import com.bellebex.kwitki.camera.KWPhotoPreview;
import com.bellebex.kwitki.data.MySQLiteHelper;
import com.bellebex.kwitki.data.User;
import com.bellebex.kwitki.imageProcessing.KWImageProcessingAndroid;
import com.bellebex.kwitki.model.KWPhotoDocument;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;
import com.bellebex.kwitki.tools.Tools;

import java.util.LinkedList;

public class KWCropDocumentRectAsyncTask extends ThreadPoolAsyncTask<String, Integer, Void>{

	private String photoPath;
	private Context context;
	private ProgressDialog progressDialog;
	private LinkedList<Point> documentRect;
	private String photoDocumentId;
	private int orientation;
	/**
	 * Preview scales and horizontal offset, passed unchanged to cropRect together with the
	 * preview-space corners.
	 */
	private float scaleX,scaleY;
	private int diff;

	public KWCropDocumentRectAsyncTask(String photoPath,Context context,String photoDocumentId,LinkedList<Point> documentRect,ProgressDialog progressDialog, int orientation, float scaleX, float scaleY, int diff){
		this.photoPath = photoPath;
		this.context = context;
		this.documentRect = documentRect;
		this.progressDialog = progressDialog;
		this.photoDocumentId = photoDocumentId;
		this.orientation = orientation;
		this.scaleX =scaleX;
		this.scaleY = scaleY;
		this.diff = diff;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The caller's dialog is closed before a new one is shown, so only one dialog stays on
		// screen during the crop.
		if (progressDialog != null){
			progressDialog.hide();
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.crop_photo));
	}

	@Override
	protected Void doInBackground(String... params) {
		KWImageProcessingAndroid kwImageProcessingAndroid = new KWImageProcessingAndroid();
		kwImageProcessingAndroid.cropRect(documentRect, photoPath, orientation, context, scaleX, scaleY, diff);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null){
			progressDialog.hide();
			progressDialog.dismiss();
		}
		User user = User.getCurrentUserFromSharedPreferences(context);
		String document_id = photoDocumentId;
		// With no existing document id, a fresh id is obtained from
		// Tools.saveTempReceiptIDToSharedPreferences before the picture row is saved under it.
		if (document_id == null)
			document_id = Tools.saveTempReceiptIDToSharedPreferences(context);

		MySQLiteHelper dbh = MySQLiteHelper.getInstance(context);
		KWPhotoDocument tempPhoto = new KWPhotoDocument(document_id, user.getId_user(), photoPath);
		tempPhoto.setIs_finished(0);
		dbh.saveTempPictureInTempPictureTable(tempPhoto);

		Intent intent = new Intent(context, KWCroppedDocumentActivity.class);
		intent.putExtra("PHOTO_PATH", photoPath);
		intent.putExtra("BUNDLE_PHOTO_DOCUMENT_ID", document_id);
		context.startActivity(intent);
		
		// This is an exact class match, so a subclass of KWPhotoPreview skips the cleanup. The
		// view's image is cleared before the bitmap is recycled, so the view never holds a
		// recycled bitmap.
		if(context.getClass().equals(KWPhotoPreview.class)){
			KWPhotoPreview kwpp = ((KWPhotoPreview)context);
			if(kwpp.photoBMP != null){
				kwpp.hideImageProcessingViews();
				kwpp.photoPreview.setImageBitmap(null);
				kwpp.photoBMP.recycle();
				kwpp.photoBMP = null;
			}
		}
		((Activity)context).finish();
	}

}
