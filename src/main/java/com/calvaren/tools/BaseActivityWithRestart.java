/*
 * Every inner screen runs this check before its own set-up; the subclass reads isRestarting after
 * super.onCreate and skips its work when it is true.
 */
package com.calvaren.tools;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the inner screens. When the process was recreated straight into one of them, the app
 * starts again from MainActivity, this screen finishes and isRestarting tells the subclass to skip
 * its set-up. No content view is set here, so subclasses can still request window features.
 */
public class BaseActivityWithRestart extends FragmentActivity {
	protected boolean isRestarting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asked on every onCreate; PlaceKnowApplication's check decides the answer for this
		// activity.
		isRestarting = PlaceKnowApplication.CheckIfAppShouldBeRestarted(this);
		// finish only schedules the close, so the subclass's onCreate still runs after this
		// returns, which is why the flag exists.
		if (isRestarting)
			finish();
	}
}
