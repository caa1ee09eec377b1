/*
 * Exercises the recommendation flow under Robolectric: a signed-in user's recommended
 * destinations, the city guide reached from a row or from a city board, and the photo screens the
 * guide leads to. The static helpers chain together. destinations signs in and opens the list,
 * guide clicks a row and returns the guide once its waiting popup is gone, and step presses the
 * bar's right button to advance one section at a time. step idles between presses so that each
 * section has finished loading before the next click. Assertions compare views with the shared
 * DataManager.CurrentData state, so they rely on what the guide downloaded. label and frame report
 * which section is showing and which neighbours the bar offers.
 */
package com.calvaren.placeknow;

import static com.calvaren.placeknow.CityBoardSteps.paris;
import static com.calvaren.placeknow.CityBoardSteps.sortPicker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.DataManager;
import com.calvaren.data.RecommendedPlaces;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Recommended destinations, the twelve-section city guide, its photo carousels and the photo grid. */
public class RecommendationTest extends AppTestBase {

	/** Idles until the screen's download is done (its waiting popup is gone). */
	static <T extends Activity> T idle(T a) {
		// The wait ends only when no fragment tagged "WaitingFragment" is in the support fragment
		// manager. Because of the cast, a plain Activity that is not a FragmentActivity throws
		// ClassCastException here.
		waitFor(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("WaitingFragment") == null);
		return a;
	}

	/**
	 * Flattens a view tree depth first, appending each TextView's text followed by "|", so that a
	 * row can be matched with contains. For example, a row holding "Warsaw → Rome" and "2h" gives
	 * "Warsaw → Rome|2h|".
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		// A view that is neither a TextView nor a ViewGroup contributes an empty string.
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/**
	 * Returns "-" when the bar button is INVISIBLE or GONE, which is how the tests tell that there
	 * is no previous or next section.
	 */
	static String label(Activity a, int id) {
		Button b = (Button) a.findViewById(id);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "-";
	}

	static Object frame(FragmentActivity a) {
		// Throws NullPointerException if no fragment is in the frame.
		return a.getSupportFragmentManager().findFragmentById(R.id.frameRSLayout).getClass();
	}

	/**
	 * Each press first waits for the current section's download, and the final idle waits for the
	 * last one, so callers can read the new section at once. With times 0 this only idles.
	 */
	static void step(FragmentActivity guide, int times) {
		for (int i = 0; i < times; i++)
			idle(guide).findViewById(R.id.recBarRight).performClick();
		idle(guide);
	}

	/** The signed-in user's recommended destinations (home button), as shown. */
	static ListView destinations(String email, String password) {
		MainActivity main = signIn(email, password);
		// The list screen is the one the tap started, idled until its download finishes.
		Activity list = idle(tap(main, R.id.btn_travel_recommendation));
		return (ListView) list.findViewById(R.id.listViewRecommendedPlaces);
	}

	/** Anna's guide for the destination in that row (0 Rome, 1 Paris). */
	static FragmentActivity guide(int row) {
		ListView list = destinations("anna@example.com", "anna1234");
		// getView with a null convertView builds a fresh row for that position, so the click does
		// not depend on the ListView having laid out its children.
		list.getAdapter().getView(row, null, list).findViewById(R.id.row_recommendedPlaces_layout).performClick();
		// The guide is started from the list activity, which is the ListView's context. The list
		// is idled before next and the guide after it, so the guide's first section is ready.
		return (FragmentActivity) idle(next(idle((Activity) list.getContext())));
	}

	@Test
	public void destinationsFollowTheProfileAndOpenTheCityGuide() {
		ListView list = destinations("anna@example.com", "anna1234");
		ListAdapter rows = list.getAdapter();
		// The adapter must show exactly the entries in DataManager's recommended list, with none
		// added or dropped.
		assertEquals(DataManager.CurrentData.recommendedList.list.size(), rows.getCount());
		RecommendedPlaces first = DataManager.CurrentData.recommendedList.list.get(0);
		View rome = rows.getView(0, null, list);
		// Price and time are joined as "price|time" so that a failure shows both values at once.
		assertEquals(first.travelPrice + "|" + first.travelTime, text(rome, R.id.recommended_price) + "|" + text(rome, R.id.recommended_time));
		// The first row shows all three transport icons and the "new" badge. The second row's
		// badge is GONE, so the badge depends on the entry.
		for (int id : new int[] { R.id.icon_car, R.id.icon_bus, R.id.icon_airplane, R.id.btnIsNew })
			assertEquals(View.VISIBLE, rome.findViewById(id).getVisibility());
		assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.btnIsNew).getVisibility());

		rome.findViewById(R.id.row_recommendedPlaces_layout).performClick();
		FragmentActivity guide = idle((FragmentActivity) next(idle((Activity) list.getContext())));
		assertEquals("Rome, Italy", text(guide, R.id.textT));
		assertEquals("8", text(guide, R.id.rank1));
	}

	@Test
	public void guestsGetTheTeaserAndTheBoardAsksForLogin() {
		MainActivity main = guestHome();
		main.findViewById(R.id.btn_travel_recommendation).performClick();
		// A guest who presses recommendations gets the must-login teaser instead of the list.
		assertEquals(MustLoginRecommended.class.getName(), startedScreen(main));

		Activity board = paris();
		board.findViewById(R.id.btn_startRecommendation).performClick();
		Intent gate = shadowOf(board).getNextStartedActivity();
		assertEquals(MustLoginActivity.class.getName(), gate.getComponent().getClassName());
		// getIntExtra defaults to 0, so a gate started without a loginCode fails this check.
		assertEquals(4, gate.getIntExtra("loginCode", 0));
	}

	@Test
	public void eachSectionShowsTheCitysTopEntriesAndMoreOpensTheFullList() {
		FragmentActivity guide = guide(0);
		// The first section's map image starts MapActivity with the city's latitude, which is
		// checked within 0.1.
		guide.findViewById(R.id.mapImage).performClick();
		Intent map = shadowOf(guide).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(41.9, map.getDoubleExtra("lat", 0), 0.1);

		// One step reaches the photos section, which has carousels of 3 photos and 2 panoramas.
		step(guide, 1);
		assertEquals("Rome photos", text(guide, R.id.cityPhotos));
		assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpagerPhotos)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpagerPanoramas)).getAdapter().getCount());
		guide.findViewById(R.id.btn_more_panoramas).performClick();
		assertEquals(ListPanoramas.class.getName(), startedScreen(guide));

		// A second step reaches "How to Get", which hides the header container.
		step(guide, 1);
		assertEquals(View.GONE, guide.findViewById(R.id.container_header_lyt).getVisibility());
		assertEquals("Rome, Italy", text(guide, R.id.tvCityTo));
		ListView routes = (ListView) guide.findViewById(R.id.listViewHowToGet);
		assertTrue(texts(routes.getAdapter().getView(0, null, routes)).contains("Warsaw → Rome|"));

		// Each entry gives a section's list id, text expected in its first row, and the screen its
		// "more" row must start. The entries follow the order in which the sections come after
		// "How to Get", because each loop pass advances exactly one step.
		Object[][] sections = { { R.id.listViewHotels, "Hotel Termini Esquilino", ListHotels.class },
				{ R.id.listViewHolidayRentals, "Trastevere flat with terrace", ListHolidayRentals.class },
				{ R.id.listViewAttractions, "Colosseum", ListAttractions.class },
				{ R.id.listViewPlaces, "Campo de' Fiori", ListPlaces.class },
				{ R.id.listViewThingsToDo, "Colosseum Underground Tour", ListThingsToDo.class },
				{ R.id.listViewRestaurants, "Da Enzo al 29", ListRestaurants.class },
				{ R.id.listViewCommunity, "giulia_r", ListCommunity.class },
				{ R.id.listViewPosts, "Rome for first-timers", ListPosts.class } };
		for (Object[] s : sections) {
			step(guide, 1);
			assertEquals(View.GONE, guide.findViewById(R.id.container_header_lyt).getVisibility());
			ListView list = (ListView) guide.findViewById((Integer) s[0]);
			assertTrue(s[1] + " in " + texts(list.getAdapter().getView(0, null, list)),
					texts(list.getAdapter().getView(0, null, list)).contains((String) s[1]));
			// The "more" control is in the adapter's last row, at index getCount() - 1.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.showMore).performClick();
			idle(guide);
			assertEquals(((Class<?>) s[2]).getName(), startedScreen(guide));
		}

		// After the eight list sections, one more step lands on the goodies section, whose
		// rent-car button starts an activity with a url extra.
		step(guide, 1);
		guide.findViewById(R.id.btnRentCar).performClick();
		assertEquals("http://www.car-rental.example/en/rome", shadowOf(guide).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void panoramaThumbnailsLoadOverHttps() {
		FragmentActivity guide = guide(1);
		step(guide, 1);
		// The downloaded panorama thumbnail must already use https with the expected image prefix.
		// The first carousel page must then finish loading it into a BitmapDrawable.
		String thumbnail = DataManager.CurrentData.pnpsList.pnps.panoramas.get(0).thumbnail;
		assertTrue(thumbnail, thumbnail.startsWith("https://newapi.travelapp.example/images/"));
		ViewPager carousel = (ViewPager) guide.findViewById(R.id.viewpagerPanoramas);
		ImageView page = (ImageView) carousel.getChildAt(0).findViewById(R.id.imageView);
		waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void prevNextAtTheEdgesAndBackKeepTheBarInStep() {
		FragmentActivity guide = guide(0);
		// The first section shows no previous button.
		assertEquals("-", label(guide, R.id.recBarLeft));
		assertEquals("Photos", label(guide, R.id.recBarRight));
		step(guide, 1);
		// Back from the photos section returns to the about section without finishing the
		// activity, so back walks sections before it leaves the guide.
		guide.onBackPressed();
		idle(guide);
		assertFalse(guide.isFinishing());
		assertEquals(RecommendationAboutFragment.class, frame(guide));
		assertEquals("-", label(guide, R.id.recBarLeft));
		assertEquals(View.GONE, guide.findViewById(R.id.container_header_lyt).getVisibility());

		// Four steps from the about section reach Holiday Rentals (photos, How to Get, Hotels,
		// Holiday Rentals). Back from there lands on Hotels, whose bar names its neighbours.
		step(guide, 4);
		guide.onBackPressed();
		idle(guide);
		assertEquals(RecommendationHotelsFragment.class, frame(guide));
		assertEquals("How to Get", label(guide, R.id.recBarLeft));
		assertEquals("Holiday Rentals", label(guide, R.id.recBarRight));

		// Eight steps from Hotels reach goodies, the last section, whose right button offers the
		// about section. One more step wraps around to it.
		step(guide, 8);
		assertEquals(RecommendationGoodiesFragment.class, frame(guide));
		assertEquals("Posts", label(guide, R.id.recBarLeft));
		assertEquals("About city", label(guide, R.id.recBarRight));
		step(guide, 1);
		assertEquals(RecommendationAboutFragment.class, frame(guide));
		assertEquals("-", label(guide, R.id.recBarLeft));
	}

	@Test
	public void theCityBoardsGuideShowsThatCityNotThePreviousOne() {
		FragmentActivity rome = guide(0);
		// The Rome guide is moved two sections and then finished, so that any state it left behind
		// would show up in the Paris guide.
		step(rome, 2);
		rome.finish();
		Activity board = paris();
		board.findViewById(R.id.btn_startRecommendation).performClick();
		FragmentActivity paris = idle((FragmentActivity) next(idle(board)));
		step(paris, 1);
		// Paris's caption, its 10 photo pages and routes ending in Paris show that the guide
		// reloaded for the board's city.
		assertEquals("Paris photos", text(paris, R.id.cityPhotos));
		assertEquals(10, ((ViewPager) paris.findViewById(R.id.viewpagerPhotos)).getAdapter().getCount());
		step(paris, 1);
		ListView routes = (ListView) paris.findViewById(R.id.listViewHowToGet);
		assertTrue(texts(routes.getAdapter().getView(0, null, routes)).contains("→ Paris|"));
	}

	@Test
	public void aPhotoPagerMadeAgainShowsThePhotosAlreadyDownloaded() {
		// With the static download flag cleared and a fixed city id set, the fragment has to fetch
		// its photos itself, without a guide activity around it.
		RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
		DataManager.CurrentData.currentCityId = 2988507;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Each pass replaces the content with a new fragment instance. The second instance,
		// created after the first has downloaded, must still end with 10 pages.
		for (int i = 0; i < 2; i++) {
			Fragment photos = new RecommendationPhotoFragment2();
			host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, photos).commit();
			// The pager's adapter can arrive after the view exists, so the wait requires both.
			waitFor(() -> photos.getView() != null && ((ViewPager) photos.getView().findViewById(R.id.viewpagerPhotos)).getAdapter() != null);
			assertEquals(10, ((ViewPager) photos.getView().findViewById(R.id.viewpagerPhotos)).getAdapter().getCount());
		}
	}

	@Test
	public void attractionsMoreKeepsTheAppLanguage() {
		Locale before = Locale.getDefault();
		// The default locale is set to Polish and restored in finally, so that later tests keep
		// the device language.
		Locale.setDefault(new Locale("pl", "PL"));
		try {
			FragmentActivity guide = guide(0);
			// Five steps from the about section reach attractions: photos, How to Get, hotels,
			// rentals, attractions.
			step(guide, 5);
			ListView tab = (ListView) guide.findViewById(R.id.listViewAttractions);
			// The Polish name appears in the section's first row and again in the full list its
			// "more" row opens, so the full list is requested in the same language.
			assertTrue(texts(tab.getAdapter().getView(0, null, tab)).contains("Koloseum"));
			tab.getAdapter().getView(tab.getAdapter().getCount() - 1, null, tab).findViewById(R.id.showMore).performClick();
			ListView more = (ListView) next(idle(guide)).findViewById(R.id.listAttractions);
			assertTrue(texts(more.getAdapter().getView(0, null, more)).contains("Koloseum"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void cityPhotosOpenFullScreenAndTheGridPagesSortsAndOpensDetails() {
		FragmentActivity guide = guide(1);
		step(guide, 1);
		ViewPager carousel = (ViewPager) guide.findViewById(R.id.viewpagerPhotos);
		// Tapping the first carousel page opens a full-screen viewer whose mImageUrl extra is the
		// first downloaded photo's url.
		carousel.getChildAt(0).findViewById(R.id.imageView).performClick();
		Activity full = next(guide);
		ImageView image = (ImageView) full.findViewById(R.id.fullImage);
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(DataManager.CurrentData.pnpsList.pnps.photos.get(0).url, full.getIntent().getStringExtra("mImageUrl"));

		// The grid starts with 10 cells. "More" brings it to 12 and then hides itself, so the data
		// has no further page.
		FragmentActivity grid = (FragmentActivity) tap(guide, R.id.btn_more_photos);
		assertEquals("Paris photos", text(grid, R.id.textT));
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		assertEquals(10, cells.getAdapter().getCount());
		grid.findViewById(R.id.showMorePhotos).performClick();
		idle(grid);
		assertEquals(12, cells.getAdapter().getCount());
		assertEquals(View.GONE, grid.findViewById(R.id.showMorePhotos).getVisibility());

		// Ticking the second option and pressing OK reloads the grid oldest first. Each grid item
		// is a string containing the photo id.
		DialogFragment sort = sortPicker(grid, "sortphotospicker");
		assertEquals("Oldest first", ((CheckBox) sort.getDialog().findViewById(R.id.option2)).getText().toString());
		((CheckBox) sort.getDialog().findViewById(R.id.option2)).setChecked(true);
		sort.getDialog().findViewById(R.id.tvOk).performClick();
		idle(grid);
		// The data file's oldest Paris photo is 112
		assertEquals("112", DataManager.CurrentData.pnpsListMore.pnps.photos.get(0).photoId);
		assertTrue(((String) cells.getAdapter().getItem(0)).contains("photo_112_"));

		// Clicking cell 0 opens a pager, and its right action-bar button opens the details for
		// that photo. The details must match the first entry of pnpsListMore, the list the grid
		// shows.
		cells.performItemClick(cells.getChildAt(0), 0, 0);
		Activity pager = next(grid);
		ImageView page = (ImageView) ((ViewPager) pager.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.imageView);
		waitFor(() -> page.getDrawable() instanceof BitmapDrawable);
		pager.findViewById(R.id.btn_action_bar_right).performClick();
		Activity details = idle(next(idle(pager)));
		assertEquals(DataManager.CurrentData.pnpsListMore.pnps.photos.get(0).photoTitle,
				text(details, R.id.tvNamePhoto));
	}
}
