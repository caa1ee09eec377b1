/*
 * Exercises the search-place screen: finding a city by typed name, listing cities near a planted
 * GPS fix, and the city board these lead to with its list, weather, route and partner-link
 * buttons. deviceAt grants fine location and sets a last known GPS fix in the shadow
 * LocationManager. nearbyBoard builds on deviceAt to tap one nearby city and return the board. The
 * tests assert on screen titles, the shared DataManager.CurrentData and started intents. Tests
 * that change the default locale rely on the @After method to restore the locale captured when the
 * class loaded.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvaren.data.DataManager;
import com.calvaren.data.Hotel;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Search place: city search, nearby cities, the city board and what its buttons open. */
public class CitySearchTest extends AppTestBase {
	/**
	 * Captured once, when the class is initialised, before any test has changed the default.
	 */
	static final Locale DEVICE_LOCALE = Locale.getDefault();

	@After
	public void deviceLanguageBack() {
		Locale.setDefault(DEVICE_LOCALE);
	}

	/** The device's location, as its GPS reports it. */
	static void deviceAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted and the provider enabled, so the app can read the fix set
		// below.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Home screen, then its "search place" button. */
	static SearchPlaceActivity searchPlace() {
		return (SearchPlaceActivity) tap(guestHome(), R.id.btn_search_place);
	}

	/** Nearby cities of the device's place, and a tap on the row'th city. */
	static Activity nearbyBoard(double lat, double lng, int row) {
		deviceAt(lat, lng);
		Activity list = tap(searchPlace(), R.id.btn_nearbyCities);
		ListView rows = (ListView) list.findViewById(R.id.listViewNearbyCities);
		// populateItems lays out the rows in the shadow ListView; without it getChildAt has no
		// children to return.
		shadowOf(rows).populateItems();
		rows.getChildAt(row).findViewById(R.id.row_nearby_layout).performClick();
		return next(list);
	}

	@Test
	public void cityPickedFromANarrowedListOpensThatCity() {
		Activity search = tap(searchPlace(), R.id.btn_searchCity);
		// Narrowing "Par" with "It" leaves Parma, Italy to pick; the started intent carries its
		// cityId extra.
		AccountJobsTest.pickTown(search, R.id.autoCompleteTextView1, "Par", "It", "Parma, Italy");
		assertEquals("3171457", shadowOf(search).getNextStartedActivity().getStringExtra("cityId"));
	}

	@Test
	public void cityByNameOpensItsBoard() {
		Activity search = tap(searchPlace(), R.id.btn_searchCity);
		AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView1);
		// typed on before the first look-up answers: only the last one's cities are offered
		box.setText("kra");
		box.setText("krak");
		// placesTask is the look-up started by the last setText; waiting for it to finish leaves
		// the adapter with only that answer's cities.
		waitFor(() -> ((AsyncTask<?, ?, ?>) ((AddPhotoStep1Activity) search).placesTask).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(1, box.getAdapter().getCount());
		assertEquals("Kraków, Poland", box.getAdapter().getItem(0));
		// The first suggestion chosen in the drop-down and confirmed, as Enter on it does
		box.showDropDown();
		// The drop-down has to be showing before a selection can be set and completed.
		waitFor(box::isPopupShowing);
		box.setListSelection(0);
		box.performCompletion();
		Activity board = next(search);
		assertEquals("Kraków, Poland", title(board));
		// Choosing the city also sets currentCityId in the shared data.
		assertEquals(3094802, DataManager.CurrentData.currentCityId);
	}

	@Test
	public void nearbyCitiesNearestFirstAndTapOpensBoard() {
		// With the fix at these coordinates Kraków sorts first and Warsaw second.
		deviceAt(50.06, 19.94);
		Activity list = tap(searchPlace(), R.id.btn_nearbyCities);
		ListView rows = (ListView) list.findViewById(R.id.listViewNearbyCities);
		shadowOf(rows).populateItems();
		assertEquals("Kraków", text(rows.getChildAt(0), R.id.row_nearby_city));
		assertEquals("Warsaw", text(rows.getChildAt(1), R.id.row_nearby_city));
		assertEquals("Poland", text(rows.getChildAt(1), R.id.row_nearby_country));
		rows.getChildAt(1).findViewById(R.id.row_nearby_layout).performClick();
		Activity board = next(list);
		assertEquals("Warsaw, Poland", title(board));
		assertEquals(756135, DataManager.CurrentData.currentCityId);
	}

	@Test
	public void withoutFixLocationButtonsShowNoticeAndSendNothing() {
		// No location is planted in this test, so each of the three buttons, camera included, must
		// answer with the pickerinfo notice.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		SearchPlaceActivity search = searchPlace();
		for (int button : new int[] { R.id.btn_nearbyCities, R.id.btn_myLocation, R.id.btn_UseCamera }) {
			search.findViewById(button).performClick();
			PickerInfo notice = (PickerInfo) dialog(search, "pickerinfo");
			assertEquals(search.getString(R.string.action_4_t), text(notice.getDialog().getWindow().getDecorView(), R.id.tvTitle));
			notice.dismiss();
			// The notice is removed asynchronously; waiting keeps the next click's dialog lookup
			// from finding the old one.
			waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("pickerinfo") == null);
		}
		// Nothing started and nearbyCities still null show that no request was made.
		assertNull(shadowOf(search).peekNextStartedActivity());
		assertNull(DataManager.CurrentData.nearbyCities);
	}

	@Test
	public void boardButtonsOpenTheCitysLists() {
		// From the Warsaw fix, Kraków is row 1 of the nearby list.
		Activity board = nearbyBoard(52.23, 21.01, 1);
		assertEquals("Kraków, Poland", title(board));
		int[] buttons = { R.id.btnHotels, R.id.btnHolidayRentals, R.id.btnCommunity, R.id.btnAttractions, R.id.btnPhoto,
				R.id.btnPanoramas360, R.id.btnThingsToDo, R.id.btnRestaurants, R.id.btnPlaces, R.id.btnPosts };
		Class<?>[] screens = { ListHotels.class, ListHolidayRentals.class, ListCommunity.class, ListAttractions.class,
				ImageGridActivity.class, ListPanoramas.class, ListThingsToDo.class, ListRestaurants.class, ListPlaces.class,
				ListPosts.class };
		// buttons and screens are paired by index, and each click's started screen must be the
		// matching class.
		for (int i = 0; i < buttons.length; i++) {
			board.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), startedScreen(board));
		}
		// Every loaded hotel lies within 0.1 degree of Kraków's latitude, so the hotels belong to
		// the board's city.
		for (Hotel h : DataManager.CurrentData.hotelListM.hotels)
			assertEquals(50.06, h.latitude, 0.1);
	}

	@Test
	public void weatherShowsForecastRatingsAndMapOfTheCity() {
		Activity board = nearbyBoard(50.06, 19.94, 0);
		Activity about = tap(board, R.id.btnWeather);
		assertEquals("Kraków, Poland", title(about));
		assertTrue(text(about, R.id.temp1).endsWith("°C"));
		assertEquals("9", text(about, R.id.rank2));
		ImageView map = (ImageView) about.findViewById(R.id.mapImage);
		// The map is clicked only after it holds a bitmap.
		waitFor(() -> map.getDrawable() instanceof BitmapDrawable);
		map.performClick();
		Activity mapScreen = next(about);
		GoogleMap m = map(mapScreen, R.id.map3);
		assertEquals(1, m.getMarkers().size());
		assertEquals("Kraków", m.getMarkers().get(0).getTitle());
		// The camera targets the city's latitude to within 1e-6.
		assertEquals(50.06143, m.getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void howToGetListsRoutesFromHometownAndGatesGuests() {
		Activity guestBoard = nearbyBoard(50.06, 19.94, 0);
		// As a guest, the route button leads to MustLoginActivity; after signIn the same board
		// opens the routes list.
		guestBoard.findViewById(R.id.btnHowToGet).performClick();
		assertEquals(MustLoginActivity.class.getName(), startedScreen(guestBoard));
		signIn("anna@example.com", "anna1234");
		Activity routes = tap(guestBoard, R.id.btnHowToGet);
		// The route starts from the signed-in user's city, not from the device's position.
		assertEquals("Warsaw, Poland", text(routes, R.id.tvCityFrom));
		ListView list = (ListView) routes.findViewById(R.id.listViewHowToGet);
		waitFor(() -> list.getAdapter() != null);
		// The list shows every route in the shared routesList, and there must be at least three.
		assertEquals(DataManager.CurrentData.routesList.routes.size(), list.getAdapter().getCount());
		assertTrue(list.getAdapter().getCount() >= 3);
	}

	@Test
	public void partnerLinksOpenInBrowser() {
		Activity board = nearbyBoard(52.23, 21.01, 1);
		Activity transfer = tap(board, R.id.btnAirportTransfer);
		WebView web = (WebView) transfer.findViewById(R.id.webview);
		assertEquals(DataManager.CurrentData.goodies.goodies.transferENUrl, shadowOf(web).getLastLoadedUrl());
		// Under the device locale no call strip shows on the transfer page.
		assertEquals(View.GONE, transfer.findViewById(R.id.layPhone).getVisibility());
		Activity flights = tap(board, R.id.btnFlights);
		assertEquals(DataManager.CurrentData.ticketFlight.flight.buyTicketsUrlEN,
				shadowOf((WebView) flights.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void polishTicketPageShowsHotlineThatDials() {
		// There is no finally here because the @After method restores the locale.
		Locale.setDefault(new Locale("pl", "PL"));
		Activity board = nearbyBoard(52.23, 21.01, 1);
		Activity flights = tap(board, R.id.btnFlights);
		assertEquals("http://www.cheap-flights.example/pl/?from=WAW&to=KRK",
				shadowOf((WebView) flights.findViewById(R.id.webview)).getLastLoadedUrl());
		View strip = flights.findViewById(R.id.layPhone);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals("+48 22 100 40 52", text(flights, R.id.btnCall));
		strip.performClick();
		// The dial intent is read from the application rather than from the flights screen.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:+48 22 100 40 52", dial.getData().toString());
	}
}
