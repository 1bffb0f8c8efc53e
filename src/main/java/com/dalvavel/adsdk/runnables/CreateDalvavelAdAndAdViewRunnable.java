/*
 * Runs as a background task that turns a DalvavelAdRequest into a parsed DalvavelAd, then into the
 * view that matches its ad type. run() first builds the DalvavelAd. If its parse flag is false,
 * only the parse-error callback fires. Otherwise the ad is reported and one of three view paths is
 * taken. The plain Dalvavel view is built on whatever thread calls run(). The splash helper and
 * the AdMob view are built in runnables posted to the main looper, so their callbacks arrive on
 * the UI thread. Results reach the caller only through the optional CreateListener.
 */
package com.dalvavel.adsdk.runnables;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dalvavel.adsdk.DalvavelAd;
import com.dalvavel.adsdk.DalvavelAdRequest;
import com.dalvavel.adsdk.DalvavelAdView;
import com.dalvavel.adsdk.DalvavelSplashScreenAdHelper;

/**
 * Creates dalvavel ad and its ad view ({@link DalvavelAdView}, splash screen helper or AdMob view).
 */
public class CreateDalvavelAdAndAdViewRunnable implements Runnable {
	private static final String TAG = "Dalvavel - Create Thread";
	
	private Context context;
	private DalvavelAdRequest dalvavelAdRequest;
	private DalvavelAd dalvavelAd;
	private View adView;
	
	//--------------LISTENER---------------
	private CreateListener listener;
	/**
	 * Callbacks are optional: each forwarding method below checks for a null listener, so a
	 * runnable without one still builds the ad but reports nothing.
	 */
	public interface CreateListener {
		void onDalvavelAdCreated(DalvavelAd dalvavelAd);
		void onAdViewCreated(View adView);
		void onDalvavelAdParseError();
		void onDalvavelSplashScreenAdHelperCreated(DalvavelSplashScreenAdHelper helper);
	}
	
	//Listener events
	public void onDalvavelAdCreated(DalvavelAd dalvavelAd) {
		if (listener != null) {
			listener.onDalvavelAdCreated(dalvavelAd);
		}
	}
	public void onAdViewCreated(View adView) {
		if (dalvavelAdRequest.isDebugMode()) Log.i(TAG, "AdView created");
		if (listener != null) {
			listener.onAdViewCreated(adView);
		}
	}
	public void onDalvavelSplashScreenAdHelperCreated(DalvavelSplashScreenAdHelper helper) {
		if (dalvavelAdRequest.isDebugMode()) Log.i(TAG, "Dalvavel ad splash screen helper created");
		if (listener != null) {
			listener.onDalvavelSplashScreenAdHelperCreated(helper);
		}
	}
	public void onDalvavelAdParseError () {
		Log.e(TAG, "Parse Error! Scheduling re-download after 30 seconds.");
		if (listener != null) {
			listener.onDalvavelAdParseError();
		}
	}
	
	//Setter
	public void setListener(CreateListener listener) {
		this.listener = listener;
	}
	
	
	
	/**
	 * New instance of {@link CreateDalvavelAdAndAdViewRunnable}.
	 * @param context - activity context.
	 * @param dalvavelAdRequest - {@link DalvavelAdRequest} instance containing up
	 * to date ad configuration.
	 */
	public CreateDalvavelAdAndAdViewRunnable (Context context, DalvavelAdRequest dalvavelAdRequest) {
		// dalvavelAdRequest must be non-null, since run() and the logging callbacks read it;
		// context must be an Activity whenever the ad turns out to be AdMob type, because that
		// path casts it.
		this.context = context;
		this.dalvavelAdRequest = dalvavelAdRequest;
	}
	/**
	 * New instance of {@link CreateDalvavelAdAndAdViewRunnable}.
	 * @param context - activity context.
	 * @param dalvavelAdRequest - {@link DalvavelAdRequest} instance containing up
	 * to date ad configuration.
	 * @param listener - {@link CreateListener} user defined listener.
	 */
	public CreateDalvavelAdAndAdViewRunnable (Context context, DalvavelAdRequest dalvavelAdRequest, CreateListener listener) {
		this(context, dalvavelAdRequest);
		this.listener = listener;
	}

	public void run() {
		//Create DalvavelAd object
		dalvavelAd = new DalvavelAd(context, dalvavelAdRequest);
		//Check if parse was completed successfully, if not: notify about parse error
		if (dalvavelAd.isParseCompletedSuccessfully) {
			//Listener
			onDalvavelAdCreated(dalvavelAd);
			
			//Init adView, check adType Dalvavel, Dalvavel Splash Screen, Admob
			if (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_AD_TYPE) {
				if (dalvavelAdRequest.isDebugMode()) Log.i(TAG, "Ad type: DalvavelAd");
				// Built directly on the thread running run(), unlike the other two types, so the
				// listener receives this view on that same thread.
				adView = new DalvavelAdView(context,
						dalvavelAd.getPortraitUrl(),
						dalvavelAd.getLandscapeUrl(),
						dalvavelAd.getPrelandinglandscapeUrl(),
						dalvavelAd.getPrelandingportraitUrl(),
						dalvavelAd.getLandingHtml(),
						dalvavelAd.isDebugMode());
				//Listener
				onAdViewCreated(adView);
			} else if (dalvavelAd.getAdType() == DalvavelAd.DALVAVEL_SPLASHSCREEN_TYPE) {
				if (dalvavelAdRequest.isDebugMode()) Log.i(TAG, "Ad type: Dalvavel Splash Screen Ad");
				//run on UI thread.
				final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				// The helper is created inside the posted runnable, so it exists only once the
				// main thread handles the message; run() has normally returned by then.
				mainThreadHandler.post(new Runnable() {
					public void run() {
						//Called on UI thread
						DalvavelSplashScreenAdHelper helper = new DalvavelSplashScreenAdHelper(context, dalvavelAd);
						//Listener
						onDalvavelSplashScreenAdHelperCreated(helper);
					}
				});
			} else if (dalvavelAd.getAdType() == DalvavelAd.ADMOB_AD_TYPE) {
				if (dalvavelAdRequest.isDebugMode()) Log.i(TAG, "Ad type: AdMob");
				//run on UI thread.
				final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
				mainThreadHandler.post(new Runnable() {
					public void run() {
						//Called on UI thread
						AdRequest ar = new AdRequest();
				        if (dalvavelAdRequest.isAdMobTestMode()) {
				        	ar.addTestDevice(AdRequest.TEST_EMULATOR);
				        }
				        // The ad size comes from the request and the publisher id from the parsed
				        // ad; the view is stored in the adView field from the main thread before
				        // it is handed to the listener.
				        adView = new AdView((Activity) context, dalvavelAdRequest.getAdSize().getAdmobSize(), dalvavelAd.getPublisherId());
				        ((AdView) adView).loadAd(ar);
				        //Listener
				        onAdViewCreated(adView);
					}
				});
			}
		} else {
			//notify about parse error
			onDalvavelAdParseError();
		}
	}
}
