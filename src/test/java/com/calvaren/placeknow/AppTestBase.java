/*
 * Drives the app's screens under Robolectric against the replacement server, with helpers that
 * every screen test shares. Before each test, startFresh resets the server and replaces the app's
 * static data singletons, so nothing one test changes reaches the next. waitFor is the single way
 * to let background work finish: it idles the main looper and polls a condition, and most other
 * helpers call it. A screen started by another is only recorded as an intent until next, started
 * or startedScreen builds it or takes it from the queue; tap, logIn and the sign-in helpers chain
 * these calls to walk the app as a user would.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.connection.ApiConnection;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.data.LoginResponse;
import com.calvaren.stubserver.StubServer;
import com.calvaren.tools.LocationGetter;
import com.calvaren.tools.PlaceKnowApplication;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// The server is started on every run, and reset afterwards returns its data to the file's
		// contents, so counts a previous test raised, such as likes or saves, begin again from the
		// same values.
		StubServer.start();
		StubServer.reset();
		// New singletons make startUp null and isLogged false, which the waits in home and
		// guestHome depend on to see this run's login rather than an earlier one.
		DataManager.CurrentData = new DataManager();
		DataManagerToSave.CurrentData = new DataManagerToSave();
		// The app keeps its best location fix in a static; a new run of the app has none.
		Field best = LocationGetter.class.getDeclaredField("currentBestLocation");
		// getDeclaredField does not require the field to be public, and setAccessible lets it be
		// written anyway; set takes null as its target because the field is static.
		best.setAccessible(true);
		best.set(null, null);
	}

	/** Idles the main looper until the condition holds, letting background threads run (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds from now is the deadline; with a 20 ms sleep between polls this allows
		// roughly 500 checks, fewer when idling takes time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling comes before the check so that results background threads have posted to the
			// main looper are applied first.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that becomes true
			// on the last poll still passes.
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

	/** Idles the main looper once. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs in as the app does at start with saved credentials: MainActivity's silent login with the
	 * e-mail and password that LoginActivity stores.
	 */
	public static MainActivity signIn(String email, String password) {
		return home(email, password).get();
	}

	/** signIn, with the home screen kept as a controller so that a test can return to it. */
	public static ActivityController<MainActivity> home(String email, String password) {
		// commit writes synchronously, so the credentials are in place before the activity is
		// built on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("username", email).putString("password", password).commit();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		// Both fields must be set: being logged in alone is not enough, because the start-up
		// settings arrive separately.
		waitFor(() -> DataManager.CurrentData.isLogged && DataManager.CurrentData.startUp != null);
		return home;
	}

	/** The app started by the launcher for a guest, once it has its settings. */
	public static MainActivity guestHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// A guest never logs in, so only the start-up settings are awaited.
		waitFor(() -> DataManager.CurrentData.startUp != null);
		return main;
	}

	/** Starts a screen as the app does after MainActivity has run. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		PlaceKnowApplication.setInitialized();
		// setClass gives the intent an explicit component, so a caller may pass a bare intent that
		// carries only extras.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next activity the given one started, launched for real. */
	public static Activity next(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so a second call sees the
		// activity started after it, or null.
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

	/** The screen the given one started (after its background work, if any), launched for real. */
	public static Activity started(Activity from) {
		// peek leaves the intent queued so that next can take it and build the screen.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** The class name of the screen the given one started, once it has. */
	public static String startedScreen(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// This consumes the intent without building the screen, so the target's own start-up work
		// never runs.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the view and returns the screen the tap opened, once its download is done. */
	public static Activity tap(Activity screen, View view) {
		// performClick returns false when the view has no click listener, so the assertion also
		// fails for a button that does nothing.
		assertTrue(view.performClick());
		return started(screen);
	}

	public static Activity tap(Activity screen, int id) {
		return tap(screen, screen.findViewById(id));
	}

	/** On the "you must log in" screen: Login, then the e-mail and password; returns the screen the login goes back to. */
	public static Activity logIn(Activity mustLogin, String email, String password) {
		Activity login = tap(mustLogin, R.id.login);
		type(login, R.id.login_email, email);
		type(login, R.id.login_password, password);
		return tap(login, R.id.btn_login);
	}

	/** The dialog fragment shown under the tag, once it is there. */
	public static DialogFragment dialog(Activity screen, String tag) {
		waitFor(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag) != null);
		// One more idle runs what the looper still holds after the fragment is found, before the
		// fragment is returned.
		idle();
		return (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		// Searching from the decor view also finds views outside the content area, such as those
		// in the action bar.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The title in the screen's action bar. */
	public static String title(Activity screen) {
		return text(screen.findViewById(R.id.action_bar), R.id.textT);
	}

	/** The map of the screen's map fragment. */
	public static GoogleMap map(Activity screen, int fragmentId) {
		return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(fragmentId)).getMap();
	}

	/** The row at position as the list's adapter draws it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Loads what the screen before a detail or list screen loads, as its tap does. */
	public interface Load {
		void run(RestInputParams[] params) throws Exception;
	}

	public static void load(Load load, String... keysAndValues) {
		try {
			// Exactly one parameter set is passed; any exception the loader throws becomes a test
			// failure.
			load.run(new RestInputParams[] { params(keysAndValues) });
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static RestInputParams params(String... keysAndValues) {
		RestInputParams params = new RestInputParams();
		// Arguments are read as key, value pairs: params("email", "a", "password", "b") adds two
		// pairs, and an odd count fails with ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		return params;
	}

	/** The user signed in on another device, as the app's own connection does. */
	public static ApiConnection device(String email, String password) {
		// A separate connection makes the server record a second sign-in for the user, independent
		// of the app under test.
		ApiConnection device = new ApiConnection();
		device.Initialize("https://api.example/api/");
		try {
			device.PostData2("User/login", LoginResponse.class, params("email", email, "password", password, "deviceId", ""));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return device;
	}
}
