// Stand-in for the Facebook SDK 3 interface com.facebook.model.GraphUser: the signed-in user.
package com.facebook.model;

public interface GraphUser {
	/**
	 * Only getId exists here; the SDK's GraphUser also has getName and more.
	 */
	String getId();
}
