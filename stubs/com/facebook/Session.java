// Stand-in for the Facebook SDK's session: the sign-in service is not rebuilt, so a session never
// opens; opening one ends it closed, and status callbacks are never fired.
package com.facebook;

import android.app.Activity;
import android.content.Context;

public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			return this;
		}
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Ignores allowLoginUI and never calls the callback, unlike the SDK, which reports state
	 * changes to it.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		// No sign-in service answers, so the login fails and the session closes.
		state = SessionState.CLOSED;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}
}
