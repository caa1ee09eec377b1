/*
 * Checks the places shown around the device's position, on the map screen and in the camera view.
 * aroundMe sets the device's position through deviceAt, then taps the my-location button on the
 * search screen; marker looks up a map marker by its title. Each test reads the loaded place lists
 * from DataManager.CurrentData and compares them with what the screen draws, then follows a tap to
 * the detail screen and checks which place was opened.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CitySearchTest.deviceAt;
import static com.calvaren.placeknow.CitySearchTest.searchPlace;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvaren.data.DataManager;
import com.calvaren.data.SavedItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.test.ar.ARData;
import com.test.ar.LocalDataSource;
import com.test.ar.Matrix;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Objects;

/** Places around me on the map and in the camera (AR) view. */
public class AroundMeTest extends AppTestBase {

	static MyLocationMap aroundMe(double lat, double lng) {
		deviceAt(lat, lng);
		return (MyLocationMap) tap(searchPlace(), R.id.btn_myLocation);
	}

	static Marker marker(GoogleMap map, String title) {
		// Objects.equals lets a null title match a marker that has no title, which the
		// nameless-place test relies on.
		for (Marker m : map.getMarkers())
			if (Objects.equals(title, m.getTitle()))
				return m;
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void mapHasOneMarkerPerPlaceAndInfoWindowOpensDetail() {
		MyLocationMap screen = aroundMe(50.0614, 19.9366);
		GoogleMap map = map(screen, R.id.map3);
		// The extra marker is the device's own position, titled "My Localization", so the count is
		// the number of places plus one.
		assertEquals(DataManager.CurrentData.myLocationMap.list.size() + 1, map.getMarkers().size());
		assertEquals(50.0614, map.getCameraPosition().target.latitude, 1e-9);
		View own = map.showInfoWindow(marker(map, "My Localization"));
		// The device's own marker shows no show button, because it has no detail to open.
		assertEquals(View.GONE, own.findViewById(R.id.btn_show).getVisibility());
		map.showInfoWindow(marker(map, "Hotel Wawel Grodzka")).performClick();
		assertEquals(DetailHotel.class.getName(), startedScreen(screen));
		assertEquals("Hotel Wawel Grodzka", DataManager.CurrentData.singleHotel.hotel.name);
	}

	@Test
	public void businessPlaceOnMapOpensItsDetailEvenWithoutAName() {
		deviceAt(50.0513, 19.9448);
		Activity search = searchPlace();
		// The click is made directly instead of through tap, so the test can wait for the data to
		// load and change it before the map screen is built.
		search.findViewById(R.id.btn_myLocation).performClick();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		for (SavedItem place : DataManager.CurrentData.myLocationMap.list)
			if ("Pierogi workshop in Kazimierz".equals(place.name))
				place.name = null;
		MyLocationMap screen = (MyLocationMap) next(search);
		GoogleMap map = map(screen, R.id.map3);
		map.performInfoWindowClick(marker(map, null));
		assertEquals(DetailAttractions.class.getName(), startedScreen(screen));
		assertEquals("Pierogi workshop in Kazimierz", DataManager.CurrentData.singleAttraction.attraction.attr_name);
	}

	@Test
	public void cameraViewPlacesMarkersByBearingAndTapOpensDetail() {
		// The package manager must report a camera for the camera button to lead to the AR screen
		// this test checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// 280 m south of the hotel
		deviceAt(50.0720, 19.96294);
		Activity ar = tap(searchPlace(), R.id.btn_UseCamera);
		// One marker per place that has a type (normal attractions are left out)
		int places = 0, markers = 0;
		for (SavedItem item : DataManager.CurrentData.myArMap.list) {
			// An item counts only when its type is non-zero; each one must be matched by exactly
			// one AR marker with the same id and the same type as a string.
			places += item.type != 0 ? 1 : 0;
			for (com.test.ar.Marker m : ARData.getMarkers())
				if (m.getId().equals(item.obj_id) && m.getType().equals(String.valueOf(item.type)))
					markers++;
		}
		assertEquals(places, markers);
		LocalDataSource source = new LocalDataSource();
		// The first call's result is discarded; the assertion on the second call checks that
		// calling again does not add markers a second time.
		source.getMarkers();
		assertEquals(places, source.getMarkers().size());
		// The camera looks at the hotel, held upright
		Location here = ARData.getCurrentLocation();
		float[] result = new float[2];
		// result[1] receives the initial bearing in degrees; from a position due south of the
		// hotel it is about 0, so b comes out as minus the local magnetic declination, in radians.
		Location.distanceBetween(here.getLatitude(), here.getLongitude(), 50.0745, 19.96294, result);
		// Subtracting the declination turns the true bearing into the magnetic one, since the AR
		// view treats its rotation as magnetic.
		double b = Math.toRadians(result[1] - new GeomagneticField((float) here.getLatitude(), (float) here.getLongitude(), 0,
				System.currentTimeMillis()).getDeclination());
		Matrix look = new Matrix();
		// The matrix rotates about the vertical axis by b with the Y row left as 0, 1, 0, which
		// aims the camera's view at the hotel while holding the device upright.
		look.set((float) Math.cos(b), 0, (float) Math.sin(b), 0, 1, 0, (float) -Math.sin(b), 0, (float) Math.cos(b));
		ARData.setRotationMatrix(look);
		// The overlay is the second child of the activity's root layout; the view at index 0 is
		// left untouched.
		View overlay = ((ViewGroup) ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// A touch released at the overlay's centre lands on the marker drawn straight ahead, which
		// must be the hotel.
		overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, overlay.getWidth() / 2f, overlay.getHeight() / 2f, 0));
		assertEquals(DetailHotel.class.getName(), startedScreen(ar));
		assertEquals("Hotel Wawel Grodzka", DataManager.CurrentData.singleHotel.hotel.name);
	}
}
