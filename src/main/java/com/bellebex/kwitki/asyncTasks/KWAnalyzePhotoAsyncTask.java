/*
 * Analyses a stored photo and maps the detected document corners into preview coordinates.
 * doInBackground asks KWImageProcessingAndroid for a map of flags and corner values, sets the
 * blurry and dark flags, derives a padding and scale factors, and fills documentRect with four
 * points. onPostExecute hands the flags, points, scales and horizontal offset diff to the
 * listener. The fields written in the background are the state that onPostExecute reads.
 */
package com.bellebex.kwitki.asyncTasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.kwitki.imageProcessing.KWDocumentRectView;
import com.bellebex.kwitki.imageProcessing.KWImageProcessingAndroid;
import com.bellebex.kwitki.listeners.AnalyzePhotoListener;
import com.bellebex.kwitki.tools.ThreadPoolAsyncTask;

import java.util.HashMap;
import java.util.LinkedList;

public class KWAnalyzePhotoAsyncTask extends ThreadPoolAsyncTask<String, Integer, Void>{

	private String photoPath;
	
	/**
	 * Horizontal offset in preview pixels, added to every corner when the image is narrower than
	 * the preview; it stays 0 otherwise.
	 */
	private int diff;
	private ImageView photoPreview;
	private Point imageSize;
	TextView photoQuality;
	int orientation;
	LinkedList<Point> documentRect;
	boolean blurry = false;
	boolean dark = false;
	private Context context;
	/**
	 * Preview-per-image scale factors; they stay 0 when analysis returns null and are passed to
	 * the listener either way.
	 */
	float xScale = 0, yScale = 0;
	private AnalyzePhotoListener analyzePhotoListener;

	public KWAnalyzePhotoAsyncTask(Context context,String photoPath,ImageView photoPreview,KWDocumentRectView documentRectView,Point imageSize, AnalyzePhotoListener analyzeListener, TextView txt, int orientation){
		this.context = context;
		this.photoPath = photoPath;
		this.photoPreview = photoPreview;
		this.imageSize = imageSize;
		photoQuality = txt;
		this.orientation = orientation;
		this.analyzePhotoListener = analyzeListener;
		Log.i("AnalyzeAsync", "AsyncAnalyze constructor");
	}

	@SuppressLint("NewApi")
	@Override
	protected Void doInBackground(String... arg0) {
		Log.i("AnalyzeAsync", "AsyncAnalyze doinBackground begin");
		KWImageProcessingAndroid mKwImageProcessing = new KWImageProcessingAndroid();
		HashMap<String, Integer> imageParams = mKwImageProcessing.getImageInformation(photoPath);
		// When getImageInformation returns null nothing below runs, and the listener receives a
		// null documentRect, both flags false and scales of 0.
		if(imageParams != null){
			// A flag is set only when its key exists and its value is exactly 1; a missing key or
			// any other value clears it.
			if(imageParams.containsKey("blurry") && imageParams.get("blurry") == 1)
				blurry = true;
			else
				blurry = false;
			if(imageParams.containsKey("dark") && imageParams.get("dark") == 1)
				dark = true;
			else
				dark = false;
			// A margin of 30 dp converted to pixels for the current density and kept on each side
			// of the preview; at density 2.0 it is 60 px.
			int padding = getGoodPosition(30);
			int goodWidth = photoPreview.getWidth()-padding*2;
			int goodHeight = photoPreview.getHeight()-padding*2;
			xScale = (float) goodWidth / (float) imageSize.x;
			yScale = (float) goodHeight / (float) imageSize.y;

			// A missing node0x or a value of -1 means no corners were found. Only node0x is
			// tested, so the other seven node keys must be present, since their values are unboxed
			// without checks.
			if(imageParams.containsKey("node0x") && imageParams.get("node0x") != -1){
				documentRect = new LinkedList<Point>();
				// Example: a 1080x1500 preview, an 800x1200 image and 60 px padding. goodWidth is
				// 960, xScale is reset to 1.0, and diff = (1080-800-120)/2 = 80, so x 100 becomes
				// 240. yScale stays 1380/1200 = 1.15, so y 200 becomes 290.
				if(photoPreview.getWidth() > imageSize.x){
					xScale = 1.0f;
					diff = (photoPreview.getWidth() - imageSize.x - padding*2)/2;
					documentRect.add(new Point((int) (imageParams.get("node0x").intValue()*xScale + padding+diff),(int) (imageParams.get("node0y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node1x").intValue()*xScale + padding+diff),(int) (imageParams.get("node1y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node2x").intValue()*xScale + padding+diff),(int) (imageParams.get("node2y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node3x").intValue()*xScale + padding+diff),(int) (imageParams.get("node3y").intValue()*yScale + padding)));
				}else{
					// When the image is at least as wide as the preview, x is scaled to fit the
					// padded width and no centring offset is added.
					diff = 0;
					documentRect.add(new Point((int) (imageParams.get("node0x").intValue()*xScale + padding),(int) (imageParams.get("node0y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node1x").intValue()*xScale + padding),(int) (imageParams.get("node1y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node2x").intValue()*xScale + padding),(int) (imageParams.get("node2y").intValue()*yScale + padding)));
					documentRect.add(new Point((int) (imageParams.get("node3x").intValue()*xScale + padding),(int) (imageParams.get("node3y").intValue()*yScale + padding)));
				}
			}
			else{
				// Without detected corners, the rectangle defaults to the padded preview bounds,
				// running clockwise from the top-left.
				documentRect = new LinkedList<Point>();
				documentRect.add(new Point(padding,padding));
				documentRect.add(new Point(photoPreview.getWidth() - padding,padding));
				documentRect.add(new Point(photoPreview.getWidth() - padding,photoPreview.getHeight() - padding));
				documentRect.add(new Point(padding ,photoPreview.getHeight() - padding));
			}
		}
		Log.i("AnalyzeAsync", "AsyncAnalyze doinBackground end");
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Log.i("AnalyzeAsync", "AsyncAnalyze on Post execute");
		analyzePhotoListener.onAnalyzePhotoFinished(dark, blurry, documentRect, xScale, yScale, diff);
	}

	int getGoodPosition(float position) {

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Converts dp to pixels with the density from the context's resources; context must be an
		// Activity because of the cast above.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,position, context.getResources().getDisplayMetrics());
	}
}
