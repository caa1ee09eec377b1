package com.calvaren.placeknow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.stubserver.StubServer;
import com.calvaren.tools.LocationGetter;
import com.calvaren.tools.PlaceKnowApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the screen tests: the replacement server runs and starts from its data file, the
 * app's static state starts empty, and helpers wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startFresh() throws Exception {
		StubServer.start();
		StubServer.reset();
		DataManager.CurrentData = new DataManager();
		DataManagerToSave.CurrentData = new DataManagerToSave();
		// The app keeps its best location fix in a static; a new run of the app has none.
		Field best = LocationGetter.class.getDeclaredField("currentBestLocation");
		best.setAccessible(true);
		best.set(null, null);
	}

	/** Idles the main looper until the condition holds, letting background threads run (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Signs in as the app does at start with saved credentials: MainActivity's silent login with the
	 * e-mail and password that LoginActivity stores.
	 */
	public static MainActivity signIn(String email, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("username", email).putString("password", password).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		waitFor(() -> DataManager.CurrentData.isLogged && DataManager.CurrentData.startUp != null);
		return main;
	}

	/** Starts a screen as the app does after MainActivity has run. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		PlaceKnowApplication.setInitialized();
		Context ctx = RuntimeEnvironment.getApplication();
		intent.setClass(ctx, screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next activity the given one started, launched for real. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
