// Stand-in for the Google Play services class com.google.android.gms.common.GooglePlayServicesUtil.
// The stand-in maps need no Play services, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// The library checks the installed Play services; this always answers SUCCESS.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * The stand-in never reports an error a user could resolve, so there is never a dialog to give.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
