/*
 * Checks that a guest asking for a further page of a list, or trying to save a place, meets the
 * login screen. After logging in, the guest must be back on the same list or detail with the
 * action carried out. Pages are loaded with more, the showMore footer then opens the gate, and
 * logIn returns the screen shown afterwards. The last test saves a place from another device
 * first, so the app's own save is refused.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CityBoardSteps.column;
import static com.calvaren.placeknow.CityBoardSteps.more;
import static com.calvaren.placeknow.CityBoardSteps.paris;
import static com.calvaren.placeknow.CityBoardSteps.rows;
import static com.calvaren.placeknow.CityBoardSteps.sortPicker;
import static com.calvaren.placeknow.CityBoardSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

/** The login gate of the lists' "more" and of the details' like / been here / save, and the refused second save. */
public class ListGateAndSaveTest extends AppTestBase {

	@Test
	public void guestLogsInForTheSecondExtraPageAndIsBackOnPlacesWithIt() {
		Activity list = tap(paris(), R.id.btnPlaces);
		ListView places = (ListView) list.findViewById(R.id.listPlaces);
		// After twenty rows a guest gets no further page; the showMore footer opens the login gate
		// instead.
		more(places, 20);
		Activity mustLogin = tap(list, places.findViewById(R.id.showMore));
		// The gate's title names the list it came from.
		assertEquals("Places", text(mustLogin, R.id.textT));

		Activity back = logIn(mustLogin, "anna@example.com", "anna1234");
		assertTrue(back instanceof ListPlaces);
		ListView again = (ListView) back.findViewById(R.id.listPlaces);
		// After login the list holds all 23 Paris places, and no footer remains because nothing is
		// left to load.
		waitFor(() -> rows(again) == 23);
		assertEquals("the last page offers no more", 0, again.getFooterViewsCount());
	}

	@Test
	public void thePageAfterTheHotelsLoginGateGoesOnInTheChosenOrder() {
		Activity list = tap(paris(), R.id.btnHotels);
		ListView hotels = (ListView) list.findViewById(R.id.listHotels);
		// The hotels are sorted with option2 before paging, so the page fetched after login has to
		// continue that order.
		DialogFragment picker = sortPicker(list, "sorthotelspicker");
		((CheckBox) picker.getDialog().findViewById(R.id.option2)).setChecked(true);
		picker.getDialog().findViewById(R.id.tvOk).performClick();
		waitFor(() -> rows(hotels) == 10);
		more(hotels, 20);

		Activity back = logIn(tap(list, hotels.findViewById(R.id.showMore)), "anna@example.com", "anna1234");
		ListView again = (ListView) back.findViewById(R.id.listHotels);
		waitFor(() -> rows(again) == 23);
		// A set of names as large as the list shows that no hotel was repeated across the pages.
		assertEquals("each Paris hotel once", 23, new HashSet<String>(column(again, R.id.name)).size());
	}

	@Test
	public void guestSavingARestaurantLogsInAndComesBackToItSaved() {
		Activity list = tap(paris(), R.id.btnRestaurants);
		ListView restaurants = (ListView) list.findViewById(R.id.listRestaurants);
		Activity detail = tap(list, row(restaurants, 1).findViewById(R.id.row_restaurants_layout));
		Activity mustLogin = tap(detail, R.id.btnSavePlace);
		assertEquals("Restaurants", text(mustLogin, R.id.textT));

		Activity back = logIn(mustLogin, "anna@example.com", "anna1234");
		assertEquals("Chez Janou", text(back, R.id.detailName));
		Button save = (Button) back.findViewById(R.id.btnSavePlace);
		// The saved toast shows once the save carried over the login has finished; the button is
		// read only after it.
		toast(back, R.string.place_saved_);
		assertEquals("Want to see (19 )", save.getText().toString());
		// With no listener left, the button cannot save the place a second time.
		assertFalse(save.hasOnClickListeners());
	}

	@Test
	public void savingAPlaceSavedBeforeIsRefused() throws Exception {
		// anna saved Café de Flore earlier on her phone
		device("anna@example.com", "anna1234").PostData2("Saved/savePlace", String.class, params("cityId", "2988507", "objId", "2001", "type", "8"));

		Activity list = tap(paris(), R.id.btnPlaces);
		ListView places = (ListView) list.findViewById(R.id.listPlaces);
		Activity detail = tap(list, row(places, 0).findViewById(R.id.row_places_layout));
		// Before the save from this phone the count reads 10, and this text has no space before
		// the parenthesis.
		assertEquals("Want to see (10)", text(detail, R.id.btnSavePlace));
		Activity mustLogin = tap(detail, R.id.btnSavePlace);
		assertEquals("Places", text(mustLogin, R.id.textT));

		Activity back = logIn(mustLogin, "anna@example.com", "anna1234");
		// After login the pending save is sent and refused, and the test waits for the refusal
		// toast.
		waitFor(() -> "This place is already saved".equals(ShadowToast.getTextOfLatestToast()));
		// The count stays at 10 and the button stays without a listener.
		assertEquals("Want to see (10)", text(back, R.id.btnSavePlace));
		assertFalse(back.findViewById(R.id.btnSavePlace).hasOnClickListeners());
	}
}
