package com.bellebex.kwitki;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bugsense.trace.BugSenseHandler;
import com.dalvavel.tracker.DalvavelAgent;

/**
 * Starts a BugSense session and a Dalvavel tracker in onCreate, so getAgent() returns null until
 * super.onCreate has run.
 */
public class KwitkiFragmentActivity extends FragmentActivity {
	
	protected DalvavelAgent  agent;
	String apikey="YOUR_BUGSENSE_API_KEY";
	
	private void initDalvavelTracker() {
		this.setAgent(new DalvavelAgent (this, "YOUR_DALVAVEL_API_KEY", 1000));
		this.getAgent().setDebugMode(true);			

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);	
	    	BugSenseHandler.initAndStartSession(getApplicationContext(),apikey);
			initDalvavelTracker();
	 }
	void setAgent(DalvavelAgent agent) {
		this.agent = agent;
	}

	public DalvavelAgent getAgent() {
		return agent;
	}

}
