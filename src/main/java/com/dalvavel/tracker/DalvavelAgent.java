/*
 * Schedules periodic report runs for an app and forwards page views and events straight to a
 * ReportContainer. In the three-argument form, a Handler posts a runnable that calls
 * reportContainer.reportBuilder() and then schedules itself again one interval later. The
 * two-argument form creates no Handler, so sendReports and stopAgent do nothing there.
 */
package com.dalvavel.tracker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class DalvavelAgent {
	private Handler handler;
	private Runnable runnable;
	private int interval; //in seconds
	private String tag = "DalvavelAgent";
	private boolean debugMode;
	
	ReportContainer reportContainer;
	
	public DalvavelAgent(Context mContext, String appId) {
		reportContainer = new ReportContainer(mContext, appId);
	}
	
	public DalvavelAgent(final Context mContext, String appId, int interval) {
		reportContainer = new ReportContainer(mContext, appId);
		setInterval(interval);
		
		// new Handler() binds to the calling thread's Looper, so the runnable runs on that thread,
		// and the first run is posted one interval after construction.
		handler = new Handler();
		runnable = new Runnable() {
			
			@Override
			public void run() {
				if (debugMode) {
					Log.i(tag, "Sending reports");
				}
				reportContainer.reportBuilder();
				sendReports();
			}
		};

		sendReports();
	}
	
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Clamps to 0..600: -5 becomes 60 (not 0), 900 becomes 600, 30 stays 30, and 0 posts with no
	 * delay.
	 */
	public void setInterval(int interval) {
		if (interval < 0) {
			this.interval = 60;
		} else if (interval > 600) {
			this.interval = 600;
		} else { 
			this.interval = interval;
		}
	}
	
	public void setDebugMode(boolean debug) {
		debugMode = debug;
		reportContainer.setDebugMode(debugMode);
	}
	
	public void reportPageView (String viewName) {
		reportContainer.addPageEvent(viewName);
	}
	
	public void reportEvent(String category, String action, String label) {
		reportContainer.addEvent(category, action, label);
	}
	
	public void stopAgent() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
	}
	
	public void sendReports() {
		if (handler != null) {
			// Seconds to milliseconds, for example 600 gives 600,000 ms.
			handler.postDelayed(runnable, interval * 1000); // * 1000 ms
		}
	}
}
