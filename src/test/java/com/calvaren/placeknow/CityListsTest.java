/*
 * Drives the Paris and Berlin city boards into their list screens and checks each list's contents,
 * sort order, paging and one detail screen of each kind. Each test reaches a list through a board
 * button and may change its order through the sort picker dialog. It then waits for rows before
 * reading columns, opens one row's detail, and checks its texts, images, map and started intents.
 * Two tests switch the default locale to Polish and put the previous one back in finally. Two
 * tests blank a photo field in the shared DataManager.CurrentData to check a row whose item has no
 * image.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CityBoardSteps.berlin;
import static com.calvaren.placeknow.CityBoardSteps.column;
import static com.calvaren.placeknow.CityBoardSteps.image;
import static com.calvaren.placeknow.CityBoardSteps.loaded;
import static com.calvaren.placeknow.CityBoardSteps.more;
import static com.calvaren.placeknow.CityBoardSteps.paris;
import static com.calvaren.placeknow.CityBoardSteps.photosShown;
import static com.calvaren.placeknow.CityBoardSteps.reused;
import static com.calvaren.placeknow.CityBoardSteps.rows;
import static com.calvaren.placeknow.CityBoardSteps.sortPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.DataManager;
import com.calvaren.tools.OpinionActionView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Places, hotels, restaurants, attractions and things to do: each list from the city board, then one detail. */
public class CityListsTest extends AppTestBase {

	@Test
	public void placesSortByCategoryThenOneShowsPhotosMapAndNavigation() {
		Activity list = tap(paris(), R.id.btnPlaces);
		ListView places = (ListView) list.findViewById(R.id.listPlaces);
		// Ten rows before any sort or paging; later checks read the same ListView, so the sort has
		// to refill this list rather than replace it.
		assertEquals(10, rows(places));

		DialogFragment picker = sortPicker(list, "sortplacespicker");
		((CheckBox) picker.getDialog().findViewById(R.id.option2)).setChecked(true);
		// Confirming with tvOk after checking option2 starts the category sort; the rows come back
		// later, so the wait below has to pass before columns are read.
		picker.getDialog().findViewById(R.id.tvOk).performClick();
		waitFor(() -> rows(places) > 0);
		// After this sort the page holds four rows in alphabetical category order, with the two
		// department stores next to each other; a page this short is also why no footer is
		// expected.
		assertEquals(Arrays.asList("Bookstore", "Department Store", "Department Store", "Shopping Arcade"), column(places, R.id.category));
		assertEquals("a short page offers no more", 0, places.getFooterViewsCount());

		// Row 0 after the category sort is the bookstore, so that is the detail checked below.
		Activity detail = tap(list, row(places, 0).findViewById(R.id.row_places_layout));
		assertEquals("Shakespeare and Company", text(detail, R.id.detailName));
		assertEquals("Bastille, Paris", text(detail, R.id.detailA1));
		assertEquals(2, photosShown(detail));
		ImageView staticMap = (ImageView) detail.findViewById(R.id.mapImage);
		// The static map is tapped only once it has an image; the full map screen is opened from
		// it.
		waitFor(() -> loaded(staticMap));

		Activity map = tap(detail, staticMap);
		assertEquals("Shakespeare and Company", text(map, R.id.textT));
		// The first marker of the map fragment carries the place name, and its latitude is
		// compared to within 1e-9.
		Marker marker = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map3))
				.getMap().getMarkers().get(0);
		assertEquals("Shakespeare and Company", marker.getTitle());
		assertEquals(48.87047, marker.getPosition().latitude, 1e-9);
		// btnTakeMe is on the detail screen, not the map screen, so the started intent is read
		// from detail; its geo URI queries the place's latitude and longitude.
		detail.findViewById(R.id.btnTakeMe).performClick();
		assertEquals("geo:0,0?q=48.87047,2.38438", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void hotelsPageInPriceOrderSortByDistanceAndOneShowsStarsFacilitiesBooking() {
		Activity list = tap(paris(), R.id.btnHotels);
		ListView hotels = (ListView) list.findViewById(R.id.listHotels);
		// Blanking the second hotel's photo_url in the shared data makes the row bound to that
		// hotel show no drawable in restauratnsPhoto.
		DataManager.CurrentData.hotelListM.hotels.get(1).photo_url = "";
		assertNull(image(reused(hotels, 0, 1), R.id.restauratnsPhoto));
		// After more(hotels, 20) the price column covers both pages, so the order check below
		// spans the page boundary.
		more(hotels, 20);
		List<Double> prices = new ArrayList<Double>();
		for (String price : column(hotels, R.id.price)) {
			// Stripping the "EUR " prefix turns each price into a number; for example "EUR 84.00"
			// becomes 84.0.
			prices.add(Double.valueOf(price.replace("EUR ", "")));
		}
		List<Double> sorted = new ArrayList<Double>(prices);
		// With a null comparator, sort uses natural ordering, so this copy equals the original
		// only if the list was already ascending.
		sorted.sort(null);
		assertEquals("the second page goes on in the price order of the first", sorted, prices);

		DialogFragment picker = sortPicker(list, "sorthotelspicker");
		// The picker opens with option1 checked; checking option3 makes it the chosen sort.
		assertTrue(((CheckBox) picker.getDialog().findViewById(R.id.option1)).isChecked());
		((CheckBox) picker.getDialog().findViewById(R.id.option3)).setChecked(true);
		picker.getDialog().findViewById(R.id.tvOk).performClick();
		waitFor(() -> rows(hotels) > 0);
		// After the re-sort the list is back to a single page of ten rows, not the twenty loaded
		// before.
		assertEquals(10, rows(hotels));
		assertEquals("Hôtel Pigalle Lumière", column(hotels, R.id.name).get(0));

		Activity detail = tap(list, row(hotels, 0).findViewById(R.id.row_hotels_layout));
		assertEquals("84.00 EUR", text(detail, R.id.detailPrice));
		// Stars are checked by the drawable resource they were created from: the second star is on
		// and the third is off.
		assertEquals(R.drawable.icon_star_on, shadowOf(((ImageView) detail.findViewById(R.id.star2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_star_off, shadowOf(((ImageView) detail.findViewById(R.id.star3)).getDrawable()).getCreatedFromResId());
		waitFor(() -> loaded((ImageView) detail.findViewById(R.id.detailPhoto)));
		// The click must make layout_hotel_2 visible. Its TextView children are collected and
		// checked with containsAll, so their order and any extra facilities do not matter.
		detail.findViewById(R.id.btnUdogodnienia).performClick();
		LinearLayout facilities = (LinearLayout) detail.findViewById(R.id.layout_hotel_2);
		assertEquals(View.VISIBLE, facilities.getVisibility());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < facilities.getChildCount(); i++) {
			shown.add(((TextView) facilities.getChildAt(i)).getText().toString());
		}
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Family rooms", "Parking", "Room service", "Air conditioning")));

		// The booking button starts BrowserActivity and passes the hotel's page in the url extra.
		detail.findViewById(R.id.btnCheckIn).performClick();
		Intent booking = shadowOf(detail).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("http://www.hotels.example/en/hotel/hotel_pigalle_lumiere", booking.getStringExtra("url"));
	}

	@Test
	public void aCityWithNoHotelsOrPlacesSortsItsEmptyLists() {
		// Berlin has no hotels or places; the test checks that the no-data text shows and that
		// confirming either sort picker on an empty list does not fail.
		SearchPlaceCityBoardActivity board = berlin();
		Activity hotels = tap(board, R.id.btnHotels);
		assertEquals(View.VISIBLE, hotels.findViewById(R.id.txtNoData).getVisibility());
		sortPicker(hotels, "sorthotelspicker").getDialog().findViewById(R.id.tvOk).performClick();
		Activity places = tap(board, R.id.btnPlaces);
		sortPicker(places, "sortplacespicker").getDialog().findViewById(R.id.tvOk).performClick();
		// The places sort runs behind a WaitingFragment, so the no-data text is read only once
		// that fragment is gone.
		waitFor(() -> ((FragmentActivity) places).getSupportFragmentManager().findFragmentByTag("WaitingFragment") == null);
		assertEquals(View.VISIBLE, places.findViewById(R.id.txtNoData).getVisibility());
	}

	@Test
	public void hotelsInPolishOfferACallToBook() {
		Locale before = Locale.getDefault();
		// Under the Polish locale the hotels list shows a call strip; the old default is restored
		// in finally so a failed assertion does not carry the locale into other tests.
		Locale.setDefault(new Locale("pl", "PL"));
		try {
			Activity list = tap(paris(), R.id.btnHotels);
			View phone = list.findViewById(R.id.layPhone);
			assertEquals(View.VISIBLE, phone.getVisibility());
			assertEquals(DataManager.CurrentData.startUp.hotel_phoneAll, text(list, R.id.btnCall));
			// Tapping the strip starts a dial intent rather than a call, with the start-up
			// settings' phone number as a tel: URI.
			phone.performClick();
			Intent dial = shadowOf(list).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:" + DataManager.CurrentData.startUp.hotel_phoneAll, dial.getDataString());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void restaurantShowsItsDetailsAndCountsLikeBeenAndSaveOnTheServer() {
		// Signing in first lets like, been here and save act at once, without going through the
		// login gate.
		signIn("anna@example.com", "anna1234");
		Activity list = tap(paris(), R.id.btnRestaurants);
		ListView restaurants = (ListView) list.findViewById(R.id.listRestaurants);
		// Row 1, not row 0, is the restaurant checked here.
		Activity detail = tap(list, row(restaurants, 1).findViewById(R.id.row_restaurants_layout));
		assertEquals("Chez Janou", text(detail, R.id.detailName));
		assertEquals("+33 1 42 72 28 41", text(detail, R.id.detailB1));
		assertEquals("Provençal", text(detail, R.id.detailC1));
		// The second child of layout_hotel_2 must be an OpinionActionView.
		assertTrue(((LinearLayout) detail.findViewById(R.id.layout_hotel_2)).getChildAt(1) instanceof OpinionActionView);
		assertEquals(2, photosShown(detail));

		// Texts are matched exactly, including the space before the closing parenthesis; expected
		// and buttons are paired by index.
		String[] expected = { "Like (34 )", "Been here (55 )", "Want to see (19 )" };
		int[] buttons = { R.id.btnLubieTo, R.id.btnBylemTu, R.id.btnSavePlace };
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) detail.findViewById(buttons[i]);
			button.performClick();
			// Once the server answers, the button has no click listener left, so the count is read
			// only after the listener is gone.
			waitFor(() -> !button.hasOnClickListeners());
			assertEquals(expected[i], button.getText().toString());
		}
	}

	@Test
	public void attractionsInPolishPageToABusinessWithItsOfferAndAddress() {
		Locale before = Locale.getDefault();
		Locale.setDefault(new Locale("pl", "PL"));
		try {
			Activity list = tap(paris(), R.id.btnAttractions);
			ListView attractions = (ListView) list.findViewById(R.id.listAttractions);
			// After more(attractions, 12) there is no footer, so the second page is the last one.
			more(attractions, 12);
			assertEquals(0, attractions.getFooterViewsCount());
			assertEquals("Degustacja win w Cave du Marais", column(attractions, R.id.name).get(10));

			// Row 10 lies on the second page, so the detail opened comes from the paged data.
			Activity detail = tap(list, row(attractions, 10).findViewById(R.id.row_attractions_layout));
			assertEquals("Degustacja win w Cave du Marais", text(detail, R.id.detailName));
			String business = text(detail, R.id.tvBiznes);
			// tvBiznes holds both the offer and the address in one text, so both pieces are
			// searched for in it.
			assertTrue(business, business.contains("10% zniżki na degustację") && business.contains("Rue Vieille du Temple 38"));
			assertEquals(3, photosShown(detail));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void thingToDoShowsDurationPriceBookingAndCountsALike() {
		signIn("anna@example.com", "anna1234");
		Activity list = tap(paris(), R.id.btnThingsToDo);
		ListView things = (ListView) list.findViewById(R.id.listThingsToDo);
		// Blanking bigImage of the first thing to do makes the row bound to it show no image in
		// restauratnsPhoto.
		DataManager.CurrentData.thingsToDoListM.things.get(0).bigImage = "";
		assertNull(image(reused(things, 1, 0), R.id.restauratnsPhoto));
		Activity detail = tap(list, row(things, 1).findViewById(R.id.row_thingstodo_layout));
		assertEquals("Louvre Highlights Guided Tour", text(detail, R.id.detailName));
		assertEquals("2.5 hours", text(detail, R.id.dCzas));
		assertEquals("59.00 EUR", text(detail, R.id.detailPriceT));

		detail.findViewById(R.id.btnCheckIn).performClick();
		Intent booking = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://www.getyourguide.example/tour/louvre_highlights_guided_tour", booking.getStringExtra("url"));

		Button like = (Button) detail.findViewById(R.id.btnLubieTo);
		like.performClick();
		// The like count is read only after the button's listener has been removed.
		waitFor(() -> !like.hasOnClickListeners());
		assertEquals("Like (23 )", like.getText().toString());
	}
}
