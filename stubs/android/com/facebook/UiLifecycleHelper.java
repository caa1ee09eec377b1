// Stand-in for the Facebook SDK 3 class com.facebook.UiLifecycleHelper: keeps the active session in
// step with the screen's lifecycle and reports its changes to the screen's callback while the screen
// is in front.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.createActiveSessionIfNeeded();
	}

	public void onResume() {
		Session.addCallback(callback);
	}

	public void onPause() {
		Session.removeCallback(callback);
	}

	public void onDestroy() {
	}

	/**
	 * Nothing is saved here, unlike the SDK, which stores the session in the bundle.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * The stand-in opens no Facebook screen and no share dialog, so no result ever belongs to it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			FacebookDialog.Callback facebookDialogCallback) {
	}
}
