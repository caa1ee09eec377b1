/*
 * Walks the Paris city board's lists and detail screens against the replacement server's data.
 * Lists are checked for first-page size, row recycling after the loaded items are changed in
 * DataManager.CurrentData, and the "more" footer, which loads the next page and disappears once
 * nothing is left. Details are checked for text, photos in the pager, map and outgoing intents,
 * and like, been here and want to see counts after each tap. Guest taps on login-only actions open
 * the must-login screen, and logIn must bring the user back to the same detail or list with the
 * action done.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CityBoardSteps.berlin;
import static com.calvaren.placeknow.CityBoardSteps.image;
import static com.calvaren.placeknow.CityBoardSteps.more;
import static com.calvaren.placeknow.CityBoardSteps.paris;
import static com.calvaren.placeknow.CityBoardSteps.reused;
import static com.calvaren.placeknow.CityBoardSteps.rows;
import static com.calvaren.placeknow.CityBoardSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.Community;
import com.calvaren.data.DataManager;
import com.calvaren.data.HolidayRental;
import com.google.android.gms.maps.GoogleMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Holiday rentals, deals, posts, community and panoramas of the Paris city board: the lists with
 * their "more" paging, the details with photos, map, navigation, like / been here / save, and the
 * login gates that bring a guest back to the same screen.
 */
public class BoardListsTest extends AppTestBase {

	/** Taps the view and returns the intent of the screen it starts once its work is done. */
	private static Intent started(Activity from, View v) {
		// This version only peeks, so the started intent stays queued; callers that tap again
		// afterwards first take it out with getNextStartedActivity.
		assertTrue(v.performClick());
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).peekNextStartedActivity();
	}

	private static void photoShown(ViewPager pager) {
		// The page counts as shown once its image holds a BitmapDrawable, meaning the download
		// finished and was decoded; an empty pager or placeholder drawable keeps waiting.
		waitFor(() -> pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0).findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void holidayRentalsPageAndRentalShowsPhotosPriceAmenitiesAndMap() {
		Activity list = tap(paris(), R.id.btnHolidayRentals);
		ListView rentals = (ListView) list.findViewById(R.id.listHolidayRentals);
		// The first page holds ten rentals; the "more" footer is excluded by rows.
		assertEquals(10, rows(rentals));
		assertEquals("EUR 85", text(row(rentals, 0), R.id.price));
		HolidayRental second = DataManager.CurrentData.holidayRentalsListM.rentals.get(1);
		// The second rental is changed after loading, then drawn into the first row's view, so the
		// test proves a recycled row takes the new price and leaves no image when the photo URL is
		// empty, rather than keeping the first rental's.
		second.rates.day_min_rate = "210.50";
		second.photo_url = "";
		View recycled = reused(rentals, 0, 1);
		assertEquals("EUR 210.50", text(recycled, R.id.price));
		assertNull(image(recycled, R.id.holidayRentalsPhoto));
		more(rentals, 11);
		// Eleven rentals exist in all, so after the second page the footer is gone.
		assertEquals(0, rentals.getFooterViewsCount());

		Activity detail = tap(list, row(rentals, 0).findViewById(R.id.row_holiday_rental_layout));
		assertEquals("Bright studio near Canal Saint-Martin", text(detail, R.id.detailName));
		assertEquals("85 EUR", text(detail, R.id.detailPrice));
		assertEquals("Quai de Jemmapes 67", text(detail, R.id.detailAddresses));
		ViewGroup amenities = (ViewGroup) detail.findViewById(R.id.layout_hotel_2);
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < amenities.getChildCount(); i++)
			shown.add(((TextView) amenities.getChildAt(i)).getText().toString());
		assertTrue(shown.containsAll(Arrays.asList("Kitchen", "Balcony", "Cot on request", "TV", "Hair dryer")));
		photoShown(((PagerContainer) detail.findViewById(R.id.pager_container)).getViewPager());
		assertEquals("http://www.holiday-rentals.example/en/bright_studio_near_canal_saint_martin",
				started(detail, detail.findViewById(R.id.btnCheckIn)).getStringExtra("url"));
		// The browser intent is taken off the queue so the following tap sees the map screen's
		// intent instead.
		shadowOf(detail).getNextStartedActivity();
		Activity map = tap(detail, R.id.mapImage);
		assertEquals("Bright studio near Canal Saint-Martin", title(map));
		assertEquals(48.84426, map.getIntent().getDoubleExtra("lat", 0), 1e-9);
	}

	@Test
	public void rentalLikeBeenAndSaveShowTheServersCountsAndStayDone() {
		signIn("anna@example.com", "anna1234");
		Activity list = tap(paris(), R.id.btnHolidayRentals);
		ListView rentals = (ListView) list.findViewById(R.id.listHolidayRentals);
		Activity detail = tap(list, row(rentals, 0).findViewById(R.id.row_holiday_rental_layout));
		assertEquals("Like (0)", text(detail, R.id.btnLubieTo));
		detail.findViewById(R.id.btnLubieTo).performClick();
		// Counts updated after a tap are written with a space before the closing bracket ("Like (1
		// )"), while counts loaded with the screen have none ("Like (1)"); the waits match the
		// exact strings.
		waitFor(() -> text(detail, R.id.btnLubieTo).equals("Like (1 )"));
		detail.findViewById(R.id.btnBylemTu).performClick();
		waitFor(() -> text(detail, R.id.btnBylemTu).equals("Been here (7 )"));
		detail.findViewById(R.id.btnSavePlace).performClick();
		waitFor(() -> text(detail, R.id.btnSavePlace).equals("Want to see (4 )"));
		toast(detail, R.string.place_saved_);

		// Reopening the same rental shows the counts the server stored; being here and want to see
		// now have no click listener, so performClick returns false.
		Activity again = tap(list, row(rentals, 0).findViewById(R.id.row_holiday_rental_layout));
		assertEquals("Like (1)", text(again, R.id.btnLubieTo));
		assertEquals("Want to see (4)", text(again, R.id.btnSavePlace));
		assertFalse(again.findViewById(R.id.btnSavePlace).performClick());
		assertFalse(again.findViewById(R.id.btnBylemTu).performClick());
	}

	@Test
	public void guestSavingARentalLogsInAndSavesOnTheSameRental() {
		Activity list = tap(paris(), R.id.btnHolidayRentals);
		Activity detail = tap(list, row((ListView) list.findViewById(R.id.listHolidayRentals), 0).findViewById(R.id.row_holiday_rental_layout));
		// For a guest, want to see opens the must-login screen, titled with the section the guest
		// came from.
		Activity mustLogin = tap(detail, R.id.btnSavePlace);
		assertEquals("Holiday rentals", title(mustLogin));

		Activity back = logIn(mustLogin, "tom@example.com", "tom12345");
		assertTrue(back instanceof DetailHolidayRental);
		assertEquals("Bright studio near Canal Saint-Martin", text(back, R.id.detailName));
		toast(back, R.string.place_saved_);
		// After login the save is made on the same rental, and the count carries the space of an
		// updated count.
		assertEquals("Want to see (4 )", text(back, R.id.btnSavePlace));
	}

	@Test
	public void dealsPageAndDealShowsPhotosMarkerNavigationAndSaves() {
		signIn("anna@example.com", "anna1234");
		Activity list = tap(paris(), R.id.btnDeals);
		ListView deals = (ListView) list.findViewById(R.id.listDeals);
		assertEquals(10, rows(deals));
		DataManager.CurrentData.dealsListM.deals.get(1).entryPhotos = "";
		// An empty photo string leaves the recycled row with no image.
		assertNull(image(reused(deals, 0, 1), R.id.restauratnsPhoto));
		more(deals, 11);

		Activity detail = tap(list, row(deals, 0).findViewById(R.id.row_deals_layout));
		assertEquals("Two-for-one Seine cruise tickets", text(detail, R.id.detailName));
		assertEquals("Port de la Conférence, Paris", text(detail, R.id.detailAddresses));
		photoShown((ViewPager) detail.findViewById(R.id.viewpagerDetail));
		GoogleMap map = map(detail, R.id.mapDetail);
		assertEquals(48.87178, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The take-me button starts a geo intent built from the deal's latitude, longitude and
		// name.
		assertEquals("geo:0,0?q=48.87178,2.35225(Two-for-one Seine cruise tickets)",
				started(detail, detail.findViewById(R.id.btnTakeMe)).getData().toString());

		detail.findViewById(R.id.btnSavePlace).performClick();
		toast(detail, R.string.place_saved_);
	}

	@Test
	public void postsListOpensPostWithPhotosReadMoreAndLike() {
		signIn("anna@example.com", "anna1234");
		Activity list = tap(paris(), R.id.btnPosts);
		ListView posts = (ListView) list.findViewById(R.id.listPosts);
		assertEquals("Ten things to do in Paris for free", text(row(posts, 0), R.id.name));
		Activity detail = tap(list, row(posts, 0).findViewById(R.id.row_posts_layout));
		assertEquals("Marie Dubois", text(detail, R.id.namePerson));
		photoShown((ViewPager) detail.findViewById(R.id.viewpager));
		String url = "http://newapi.travelapp.example/blog/9001-ten_things_to_do_in_paris_for_free";
		assertEquals(url, started(detail, detail.findViewById(R.id.btnMore)).getStringExtra("url"));
		// Taking the browser intent clears the queue, although no other screen is started from the
		// post after it.
		shadowOf(detail).getNextStartedActivity();

		detail.findViewById(R.id.btnLubieTo).performClick();
		waitFor(() -> text(detail, R.id.btnLubieTo).equals("Like (19 )"));
		toast(detail, R.string.place_saved_);
	}

	@Test
	public void communityPageDropsATravellerAlreadyShown() {
		ListCommunity list = (ListCommunity) tap(paris(), R.id.btnCommunity);
		ListView people = (ListView) list.findViewById(R.id.listCommunity);
		assertEquals("julien_m", text(row(people, 0), R.id.name));
		assertEquals("nico_m", text(row(people, 9), R.id.name));
		Community second = DataManager.CurrentData.communityListM.community.get(1);
		// Empty avatar and country code must leave both images empty in a recycled row, not those
		// of the first traveller.
		second.userAvatar = second.countryCode = "";
		View recycled = reused(people, 0, 1);
		assertNull(image(recycled, R.id.avatar));
		assertNull(image(recycled, R.id.community_flag));
		// Inès, the 11th, signs in on her phone and moves to the top: the next page repeats Nicolas
		device("ines_b@example.fr", "paris19");

		assertTrue(people.findViewById(R.id.showMore).performClick());
		// beginRow reaching 11 shows the second page was requested from the eleventh traveller
		// onward.
		waitFor(() -> list.beginRow == 11);
		// The second sign-in moved one traveller to the top, so the server's second page begins
		// with someone already shown; ten rows with ten distinct names show the repeat was
		// dropped.
		Set<String> nicks = new HashSet<String>();
		for (int i = 0; i < rows(people); i++)
			nicks.add(text(row(people, i), R.id.name));
		assertEquals(10, rows(people));
		assertEquals(10, nicks.size());
	}

	@Test
	public void emptyCommunityOfACityClosesCleanlyOnceAnotherCitysIsLoaded() {
		SearchPlaceCityBoardActivity board = berlin();
		// The screen is built from the peeked intent and kept as a controller, so it can be closed
		// later, after another city's community has replaced the shared data.
		ActivityController<ListCommunity> none = Robolectric.buildActivity(ListCommunity.class, started(board, board.findViewById(R.id.btnCommunity))).setup();
		assertEquals(View.VISIBLE, none.get().findViewById(R.id.txtNoData).getVisibility());
		tap(paris(), R.id.btnCommunity);
		// Pausing, stopping and destroying the empty Berlin screen must not throw now that the
		// loaded community belongs to Paris.
		none.pause().stop().destroy();
	}

	@Test
	public void panoramaOpensInBrowserShowsMapAndGuestWantToSeeSavesAfterLogin() {
		Activity list = tap(paris(), R.id.btnPanoramas360);
		assertEquals("Paris panoramas", title(list));
		Activity detail = tap(list, row((ListView) list.findViewById(R.id.listHotels), 0).findViewById(R.id.row_hotels_layout));
		assertEquals("Place de la Concorde", text(detail, R.id.tvNamePhoto));
		assertEquals("Want to see (8)", text(detail, R.id.btnSavePlace));
		Intent browser = started(detail, detail.findViewById(R.id.btnZoomPhoto));
		// The browser intent carries the panorama's image URL and a panorama flag, which is false
		// when absent.
		assertEquals("http://newapi.travelapp.example/images/pano_place_de_la_concorde.png", browser.getStringExtra("url"));
		assertTrue(browser.getBooleanExtra("panorama", false));
		shadowOf(detail).getNextStartedActivity();
		assertEquals("Place de la Concorde", title(tap(detail, R.id.mapImage)));

		Activity mustLogin = tap(detail, R.id.btnSavePlace);
		assertEquals("360° panoramas", title(mustLogin));
		Activity back = logIn(mustLogin, "anna@example.com", "anna1234");
		assertEquals("Place de la Concorde", text(back, R.id.tvNamePhoto));
		// After login the screen returns to the same panorama and the count rises from 8 to 9.
		waitFor(() -> text(back, R.id.btnSavePlace).equals("Want to see (9 )"));
	}

	@Test
	public void guestSecondMoreAsksLoginUnderTheListsTitleAndComesBackToTheList() {
		SearchPlaceCityBoardActivity board = paris();
		Activity panoramas = tap(board, R.id.btnPanoramas360);
		ListView panoramaRows = (ListView) panoramas.findViewById(R.id.listHotels);
		// A guest gets the second page, which brings the panorama list to 20 rows; the next "more"
		// is gated.
		more(panoramaRows, 20);
		assertTrue(panoramaRows.findViewById(R.id.showMore).performClick());
		// The gate intent carries the list's title and a login code, which together let login
		// return to this list.
		Intent gate = shadowOf(panoramas).getNextStartedActivity();
		assertEquals("360° panoramas", gate.getStringExtra("actionBarTitle"));
		assertEquals(9, gate.getIntExtra("loginCode", 0));

		Activity posts = tap(board, R.id.btnPosts);
		ListView postRows = (ListView) posts.findViewById(R.id.listPosts);
		more(postRows, 20);
		assertTrue(postRows.findViewById(R.id.showMore).performClick());
		Activity mustLogin = next(posts);
		assertEquals("Posts", title(mustLogin));
		Activity back = logIn(mustLogin, "marie@example.com", "marie123");
		assertTrue(back instanceof ListPosts);
		ListView backRows = (ListView) back.findViewById(R.id.listPosts);
		// After login the posts list returns and loads the next page by itself: 21 rows, with no
		// footer because nothing further remains.
		waitFor(() -> rows(backRows) == 21);
		assertEquals(0, backRows.getFooterViewsCount());
	}
}
