/*
 * Keeps GCMRegistrar's stored flag in step with whether the server holds this device's
 * registration; both methods only log the id and set that flag.
 */
package com.calvaren.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

/**
 * Keeps the record of whether the app's server knows this device's GCM registration. The server
 * learns the registration id as the deviceId sent at login, so there is no call of its own to make
 * here.
 */
public final class ServerUtilities {

	/**
	 * Marks the registration as known to the server.
	 */
	public static void register(Context context, String regId) throws IOException {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		GCMRegistrar.setRegisteredOnServer(context, true);
	}

	/**
	 * Marks the registration as no longer known to the server.
	 */
	public static void unregister(Context context, String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		// With the flag false, GCMRegistrar.isRegisteredOnServer reports the device as unknown
		// until register runs again.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}
