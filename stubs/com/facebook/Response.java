// Stand-in for the Facebook SDK's Graph API response: the service is not rebuilt, so no request
// ever gets one.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;
	private final Exception error;

	Response(GraphObject graphObject, Exception error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public Exception getError() {
		return error;
	}
}
