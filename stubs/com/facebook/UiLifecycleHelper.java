// Stand-in for the Facebook SDK's activity lifecycle helper: the sign-in service is not rebuilt,
// so no session changes state and the status callback is never fired.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * All empty; the SDK's helper tracks the session and fires the callback.
 */
public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
