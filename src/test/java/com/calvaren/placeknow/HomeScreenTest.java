/*
 * Checks the home screen for a guest and for a signed-in user, and checks screens restored after
 * process death. A guest must see login and sign-up with start-up settings fetched. A signed-in
 * user sees messages, profile, photos and an unread count. Every screen extending
 * BaseActivityWithRestart, built while the app is not initialised, must finish itself and start
 * MainActivity.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.PlaceKnowApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class HomeScreenTest extends AppTestBase {

	@Test
	public void startShowsGuestHomeAndFetchesSettings() {
		MainActivity main = guestHome();
		assertNotNull(DataManager.CurrentData.startUp.hotel_phoneAll);
		assertEquals(main.getString(R.string.login), text(main, R.id.btn_login));
		assertEquals(main.getString(R.string.sign_up), text(main, R.id.btn_register));
	}

	@Test
	public void savedLoginTurnsHomeToMessagesProfileAndPhotos() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		assertEquals(main.getString(R.string.messages), text(main, R.id.btn_login));
		assertEquals(main.getString(R.string.my_profile), text(main, R.id.btn_register));
		assertEquals(main.getString(R.string.my_photos), text(main, R.id.btn_take_a_tour));
		assertEquals("2", text(main, R.id.unread_msg));
	}

	@Test
	public void everyInnerScreenRestoredAfterProcessDeathStartsTheAppAndClosesCleanly() throws Exception {
		// isInitialized is cleared by reflection to mimic a process restarted straight into an
		// inner screen; finally sets it again so other tests run initialised.
		Field started = PlaceKnowApplication.class.getDeclaredField("isInitialized");
		started.setAccessible(true);
		started.set(null, false);
		int inner = 0;
		try {
			for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				Class<?> screen = Class.forName(info.name);
				// Manifest screens not extending BaseActivityWithRestart are skipped.
				if (!BaseActivityWithRestart.class.isAssignableFrom(screen))
					continue;
				@SuppressWarnings("unchecked")
				ActivityController<BaseActivityWithRestart> restored = Robolectric.buildActivity(
						(Class<BaseActivityWithRestart>) screen, new Intent()).setup();
				assertTrue(info.name, restored.get().isFinishing());
				assertEquals(MainActivity.class.getName(), startedScreen(restored.get()));
				// Each screen is taken through pause, stop and destroy so none stays alive into
				// the next pass.
				restored.pause().stop().destroy();
				inner++;
			}
			// Exactly 51 screens must have been checked, so a screen dropped from the loop makes
			// the test fail.
			assertEquals(51, inner);
		} finally {
			PlaceKnowApplication.setInitialized();
		}
	}
}
