// Stand-in for the Facebook SDK's session state: the sign-in service is not rebuilt.
package com.facebook;

/**
 * Lacks the SDK's OPENING and CLOSED_LOGIN_FAILED states.
 */
public enum SessionState {
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
