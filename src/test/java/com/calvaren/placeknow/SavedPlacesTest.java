/*
 * Exercises saved places for a signed-in user: items are saved through their detail screens, then
 * listed by city, opened, deleted and shown on a map. save sets the current city, downloads the
 * item's detail the way its list row would, opens the detail screen and waits until the save
 * button's caption changes, which is the only sign of completion it uses. savedPlaces builds
 * SavedPlacesActivity from the intent the home button recorded. It waits until either the city
 * list has an adapter or the "nothing saved" message shows. Deletions go through the row's X and
 * the confirmation dialog. Tests then pause and resume the saved screen, or open it again, to
 * check that city counts follow.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvaren.data.DataManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SavedPlacesTest extends AppTestBase {

	/**
	 * The two city ids used as the current city when saving. Which city an item is saved under
	 * decides the city row it appears in.
	 */
	static final int PARIS = 2988507, WARSAW = 756135;

	/** Saves an item as a user does: its detail downloaded as its list row does, then the detail screen's save button. */
	static void save(Class<? extends Activity> screen, int cityId, Load download, String... params) {
		DataManager.CurrentData.currentCityId = cityId;
		load(download, params);
		Activity detail = open(screen, new Intent());
		Button save = (Button) detail.findViewById(R.id.btnSavePlace);
		// The caption is captured before the click, because the wait below ends only when it
		// differs. If a click left the caption unchanged, the wait would never finish.
		String before = save.getText().toString();
		save.performClick();
		waitFor(() -> !save.getText().toString().equals(before));
	}

	static void saveHotel(String id, int cityId) {
		save(DetailHotel.class, cityId, DataManager.CurrentData::DownloadDetailHotel, "id", id);
	}

	/** The home screen's "saved places", waited for until the cities (or the message) show. */
	static ActivityController<SavedPlacesActivity> savedPlaces(MainActivity main) {
		// A click only records the started intent under Robolectric, so the activity is built from
		// that intent here.
		main.findViewById(R.id.btn_savedPlaces).performClick();
		ActivityController<SavedPlacesActivity> c = Robolectric.buildActivity(SavedPlacesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		SavedPlacesActivity s = c.get();
		// Either outcome ends the wait: a city list, or the empty-state message.
		waitFor(() -> cities(s).getAdapter() != null || s.findViewById(R.id.txtAnySave).getVisibility() == View.VISIBLE);
		return c;
	}

	static ListView cities(SavedPlacesActivity s) {
		return (ListView) s.findViewById(R.id.listViewSavedPlaces);
	}

	static ListView items(SavedPlacesList l) {
		return (ListView) l.findViewById(R.id.listViewSavedPlacesListPlaces);
	}

	static SavedPlacesList openCity(SavedPlacesActivity s, int position) {
		return (SavedPlacesList) tap(s, row(cities(s), position).findViewById(R.id.row_savedPlaces_layout));
	}

	/** X on the row, then the dialog's OK; returns once the dialog has gone. */
	static void delete(SavedPlacesList list, int position) {
		// The row's X opens the delete dialog. Waiting until the dialog is no longer added lets
		// callers read the list after the deletion.
		row(items(list), position).findViewById(R.id.btnClose).performClick();
		DialogFragment picker = dialog(list, "deleteplacepicker");
		picker.getDialog().findViewById(R.id.tvOk).performClick();
		waitFor(() -> !picker.isAdded());
	}

	@Test
	public void savedPlacesShowCitiesWithFlagAndCountAndOpenTheCity() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		saveHotel("1001", PARIS);
		save(DetailPlaces.class, PARIS, DataManager.CurrentData::DownloadDetailPlaces, "id", "7001", "source", "1");
		save(DetailRestaurants.class, WARSAW, DataManager.CurrentData::DownloadDetailRestaurants, "id", "3013");

		SavedPlacesActivity saved = savedPlaces(main).get();
		// Two Paris items and one Warsaw item give two city rows. Warsaw is row 0 and Paris row 1,
		// even though the Paris items were saved first.
		assertEquals(2, cities(saved).getAdapter().getCount());
		View warsaw = row(cities(saved), 0), paris = row(cities(saved), 1);
		assertEquals("Warsaw Poland 1", text(warsaw, R.id.row_savedPlaces_city) + " "
				+ text(warsaw, R.id.row_savedPlaces_country) + " " + text(warsaw, R.id.row_savedPlaces_count));
		assertEquals("Paris France 2", text(paris, R.id.row_savedPlaces_city) + " "
				+ text(paris, R.id.row_savedPlaces_country) + " " + text(paris, R.id.row_savedPlaces_count));
		// Counts follow the number of items saved in each city, here 1 and 2, and the Paris row
		// carries a flag image.
		assertNotNull(((ImageView) paris.findViewById(R.id.flag_savedPlaces)).getDrawable());

		SavedPlacesList list = openCity(saved, 1);
		// Opening the second row passes choosenCity "1" as a string extra.
		assertEquals("1", list.getIntent().getStringExtra("choosenCity"));
		assertEquals(2, items(list).getAdapter().getCount());
		// Items appear in save order, the hotel before the place.
		assertEquals("Hôtel Rivoli Étoile", text(row(items(list), 0), R.id.name));
		assertEquals("99 Rue de Rivoli", text(row(items(list), 0), R.id.addresses));
		assertEquals("Montmartre at dawn", text(row(items(list), 1), R.id.name));
	}

	@Test
	public void savedItemOpensTheDetailScreenOfItsType() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		saveHotel("1001", PARIS);
		save(DetailPlaces.class, PARIS, DataManager.CurrentData::DownloadDetailPlaces, "id", "2001", "source", "2");
		save(DetailAttractions.class, PARIS, DataManager.CurrentData::DownloadDetailAttractions, "id", "4011",
				"language", "en", "type", "business");
		// With no Warsaw item saved, Paris is city row 0.
		SavedPlacesList list = openCity(savedPlaces(main).get(), 0);

		// Each row opens the detail screen of the type it was saved from. The hotel is checked
		// through DataManager's singleHotel id, the attraction through singleAttraction.
		Activity hotel = tap(list, row(items(list), 0).findViewById(R.id.row_places_layout));
		assertTrue(hotel instanceof DetailHotel);
		assertEquals("1001", DataManager.CurrentData.singleHotel.hotel.id);
		Activity place = tap(list, row(items(list), 1).findViewById(R.id.row_places_layout));
		assertTrue(place instanceof DetailPlaces);
		assertEquals("Café de Flore", title(place));
		Activity business = tap(list, row(items(list), 2).findViewById(R.id.row_places_layout));
		assertTrue(business instanceof DetailAttractions);
		assertEquals("Cave du Marais wine tasting", DataManager.CurrentData.singleAttraction.attraction.attr_name);
	}

	@Test
	public void deletingAPlaceUpdatesListAndCityCountAndKeepsOtherCities() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		saveHotel("1001", PARIS);
		saveHotel("1002", PARIS);
		saveHotel("1024", WARSAW);
		ActivityController<SavedPlacesActivity> savedScreen = savedPlaces(main);
		SavedPlacesList list = openCity(savedScreen.get(), 1);

		row(items(list), 0).findViewById(R.id.btnClose).performClick();
		DialogFragment asked = dialog(list, "deleteplacepicker");
		// Cancel must leave both rows in place.
		asked.getDialog().findViewById(R.id.tvCancel).performClick();
		assertEquals(2, items(list).getAdapter().getCount());

		delete(list, 0);
		// Confirming shows the "deleted" toast and leaves the other Paris hotel as the only row.
		assertEquals(list.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(1, items(list).getAdapter().getCount());
		assertEquals("Hôtel Le Marais Bastille", text(row(items(list), 0), R.id.name));

		// Pausing and resuming the saved screen must refresh the Paris count to 1 while keeping
		// the city list visible.
		savedScreen.pause().resume();
		SavedPlacesActivity saved = savedScreen.get();
		assertEquals(View.VISIBLE, cities(saved).getVisibility());
		assertEquals(View.GONE, saved.findViewById(R.id.txtAnySave).getVisibility());
		assertEquals("1", text(row(cities(saved), 1), R.id.row_savedPlaces_count));
		// the server forgot it too
		SavedPlacesActivity again = savedPlaces(main).get();
		assertEquals("1", text(row(cities(again), 1), R.id.row_savedPlaces_count));
	}

	@Test
	public void deletingTheLastPlaceRemovesItsCityAndThenShowsNothingSaved() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		saveHotel("1001", PARIS);
		saveHotel("1024", WARSAW);
		ActivityController<SavedPlacesActivity> savedScreen = savedPlaces(main);
		SavedPlacesActivity saved = savedScreen.get();

		// Warsaw, at row 0, holds one item, so deleting it removes the city and leaves Paris as
		// the only row.
		delete(openCity(saved, 0), 0);
		savedScreen.pause().resume();
		assertEquals(1, cities(saved).getAdapter().getCount());
		assertEquals("Paris", text(row(cities(saved), 0), R.id.row_savedPlaces_city));
		assertEquals(View.VISIBLE, cities(saved).getVisibility());

		// Deleting Paris's only item leaves no cities. The list becomes GONE and the message
		// VISIBLE.
		delete(openCity(saved, 0), 0);
		savedScreen.pause().resume();
		assertEquals(View.GONE, cities(saved).getVisibility());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.txtAnySave).getVisibility());

		// Opening the screen afresh shows the message and the "not saved any" toast.
		SavedPlacesActivity again = savedPlaces(main).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.txtAnySave).getVisibility());
		assertEquals(saved.getString(R.string.not_saved_any), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsTheCityItemsOpensThemAndGoesBackToTheSameList() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		saveHotel("1001", PARIS);
		save(DetailAttractions.class, PARIS, DataManager.CurrentData::DownloadDetailAttractions, "id", "4011",
				"language", "en", "type", "business");
		saveHotel("1024", WARSAW);
		SavedPlacesList list = openCity(savedPlaces(main).get(), 1);

		list.findViewById(R.id.action_bar).findViewById(R.id.btn_action_bar_right).performClick();
		SavedPlacesMap map = (SavedPlacesMap) next(list);
		GoogleMap googleMap = map(map, R.id.map3);
		List<Marker> markers = googleMap.getMarkers();
		// Only the two Paris items get markers, and the Warsaw hotel is left out. Marker 0 is the
		// hotel, with its latitude checked to 1e-6.
		assertEquals(2, markers.size());
		assertEquals(48.85951, markers.get(0).getPosition().latitude, 1e-6);

		// Tapping an item's info window opens its detail screen: the business attraction for
		// marker 1 and the hotel for marker 0.
		View window = googleMap.showInfoWindow(markers.get(1));
		assertEquals("Cave du Marais wine tasting", text(window, R.id.tv_name));
		Activity business = tap(map, window);
		assertTrue(business instanceof DetailAttractions);
		assertEquals("Cave du Marais wine tasting", title(business));
		Activity hotel = tap(map, googleMap.showInfoWindow(markers.get(0)));
		assertTrue(hotel instanceof DetailHotel);
		assertEquals("Hôtel Rivoli Étoile", title(hotel));

		// "list" goes back to the list below, still on Paris, and a deletion there works. Android
		// finishes and re-creates a standard activity on CLEAR_TOP, and keeps it with SINGLE_TOP too.
		map.findViewById(R.id.action_bar).findViewById(R.id.btn_action_bar_right).performClick();
		Intent back = shadowOf(map).getNextStartedActivity();
		assertEquals(SavedPlacesList.class.getName(), back.getComponent().getClassName());
		// If the intent carries SINGLE_TOP, the existing list is reused. Otherwise a new list is
		// built from the intent, and it must still show Paris.
		SavedPlacesList shown = (back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? list
				: Robolectric.buildActivity(SavedPlacesList.class, back).setup().get();
		delete(shown, 0);
		assertEquals(1, items(shown).getAdapter().getCount());
		// Entry 1 of savedPlacesList is the Paris city, whose placesCount string drops from "2" to
		// "1".
		assertEquals("1", DataManager.CurrentData.savedPlacesList.list.get(1).placesCount);
	}

	@Test
	public void guestLogsInThroughTheGateToSavedPlaces() {
		MainActivity main = guestHome();
		// A guest pressing saved places gets the login gate, titled with the saved-places string.
		// Logging in there leads to SavedPlacesActivity, and for this account the empty-state
		// message shows.
		MustLoginActivity gate = (MustLoginActivity) tap(main, R.id.btn_savedPlaces);
		assertEquals(main.getString(R.string.saved_places), title(gate));
		SavedPlacesActivity saved = (SavedPlacesActivity) logIn(gate, "marie@example.com", "marie123");
		waitFor(() -> saved.findViewById(R.id.txtAnySave).getVisibility() == View.VISIBLE);
	}
}
