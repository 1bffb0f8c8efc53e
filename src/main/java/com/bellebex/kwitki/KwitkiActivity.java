/*
 * Base activity that, when created, starts a BugSenseHandler session with the apikey field and
 * then builds a DalvavelAgent for itself in debug mode. The agent is kept in a protected field and
 * exposed through getAgent and setAgent.
 */
package com.bellebex.kwitki;

import android.app.Activity;
import android.os.Bundle;

import com.bugsense.trace.BugSenseHandler;
import com.dalvavel.tracker.DalvavelAgent;

public class KwitkiActivity extends Activity {

	String apikey = "YOUR_BUGSENSE_API_KEY";
	protected DalvavelAgent agent;

	private void initDalvavelTracker(){
		setAgent(new DalvavelAgent(this, "YOUR_DALVAVEL_APP_ID", 1000));
		getAgent().setDebugMode(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BugSenseHandler.initAndStartSession(getApplicationContext(), apikey);
		initDalvavelTracker();
	}
	public DalvavelAgent getAgent() {
		return agent;
	}
	public void setAgent(DalvavelAgent agent) {
		this.agent = agent;
	}
}
