// Stand-in for the Facebook SDK 3 enum com.facebook.SessionState.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK's enum also has OPENING, CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
