// Stand-in for the Facebook SDK's Graph API response: the service is not rebuilt, so no request
// ever gets one.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	public GraphObject getGraphObject() {
		return null;
	}

	public Exception getError() {
		return null;
	}
}
