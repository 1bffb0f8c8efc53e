// Stand-in for the Facebook SDK's Graph API request: the service is not rebuilt, so nothing is
// fetched and the callback is never fired.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request() {
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request();
	}

	/**
	 * Empty; the SDK runs the request and calls back.
	 */
	public void executeAsync() {
	}
}
