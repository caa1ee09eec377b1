// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (push registration).
// There is no push service here: register() makes the registration itself and hands it to the app's
// own receiver as the push service would, with the REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private GCMRegistrar() {
	}

	/**
	 * Every device can take the stand-in's registrations.
	 */
	public static void checkDevice(Context context) {
	}

	/**
	 * The stand-in checks nothing in the manifest.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * The registration id, or "" when the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Makes a new registration id from the sender id and a random part, keeps it (a new id is not yet
	 * known to the app's server) and sends it to the app with the extra "registration_id".
	 */
	public static void register(Context context, String senderId) {
		// The id is made at once here; with the library, the GCM service sends one back later and
		// GCMBaseIntentService stores it.
		String regId = senderId + ":" + UUID.randomUUID();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId)
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("registration_id", regId);
		sendToApp(context, intent);
	}

	/**
	 * Forgets the registration and tells the app with the extra "unregistered" (the package name).
	 */
	public static void unregister(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID)
				.putBoolean(PROPERTY_ON_SERVER, false).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra("unregistered", context.getPackageName());
		sendToApp(context, intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * The push service addresses the app's package, with the package name as category.
	 */
	private static void sendToApp(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
