/*
 * Launches the app's launcher activity as the home screen would and prints its visible texts.
 * After that it prints two phone settings read from the startup data.
 */
package com.calvaren.placeknow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaren.data.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the replacement server, launches the app's launcher activity
 * under Robolectric as the launcher does, and prints what its screen shows.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is found by resolving MAIN with category LAUNCHER within this
		// package. get(0) throws if nothing matches.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		// The final print reads fields of startUp, so the test waits until that data has arrived.
		waitFor(() -> DataManager.CurrentData.startUp != null);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
		System.out.println("settings from the server: hotel phone " + DataManager.CurrentData.startUp.hotel_phoneAll
				+ ", ticket phone " + DataManager.CurrentData.startUp.ticket_phoneAll);
	}

	/**
	 * Prints non-empty TextView texts depth first. A view that is not VISIBLE hides its whole
	 * subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
