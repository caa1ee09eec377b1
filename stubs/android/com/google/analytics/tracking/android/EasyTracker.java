// Stand-in for the Google Analytics for Android v2 class
// com.google.analytics.tracking.android.EasyTracker. Nothing is tracked or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;
	private Context context;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * Keeps the application context, as the tracker would to read its settings.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
