/*
 * Drives the app's photo features end to end through Robolectric against the stub server. Each
 * test signs in or starts as a guest, taps through the screens with the shared helpers, and checks
 * the views, intents and toasts that come back. Gallery picks are faked by the Gallery provider,
 * which handBack registers with the picked file's path. Camera shots are faked by writing the JPEG
 * constant to the output file that the camera intent names. Helpers build on each other: takePhoto
 * or handBack lead to step 1, then chooseCity, fill and done run the upload.
 */
package com.calvaren.placeknow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.data.DataManager;
import com.calvaren.stubserver.StubServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The photo jobs from the home screen to the replacement server: adding and uploading a photo, the
 * user's own photos (edit, delete) and another user's photo details.
 */
public class PhotoJobsTest extends AppTestBase {

	/** A real 4x3 JPEG, as the camera or the gallery hands it over. */
	static final byte[] JPEG = jpeg();

	/** The gallery's media store as the app queries it: one picked file, its path in the DATA column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared with handBack, which must set it before the provider is registered and queried;
		 * it carries over between tests until set again.
		 */
		static String path;

		/**
		 * Returning true reports the provider as loaded, so queries reach it.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, selection and order and always answers one row; MatrixCursor.addRow
		 * needs the value array to match the column count, so the query must ask for exactly one
		 * column.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The tests only read from this provider, so writes store nothing and report no rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void galleryPhotoWithTypedCityIsUploadedListedAndShared() throws Exception {
		// tap returns the screen that the click started, here the add-photo chooser.
		MainActivity main = signIn("tom@example.com", "tom12345");
		Activity add = tap(main, R.id.btn_add_photo);
		// The gallery button must start a pick for any image type rather than a camera intent.
		add.findViewById(R.id.btn_addPhoto_bib).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A gallery file carries no position, so step 1 opens with Enter disabled until a city is
		// chosen.
		Activity step1 = handBack(add, pick, file("market.jpg", JPEG));
		assertFalse("no position: the city must be chosen", step1.findViewById(R.id.btnEnter).isEnabled());

		// The first suggestion for "Wars" is taken; the location line shows its full name.
		Activity details = chooseCity(step1, "Wars");
		assertEquals("Location: Warsaw, Poland", text(details, R.id.tvPhotoLocation));
		// Row 3 of the category picker is expected to be Food, as the next line checks.
		fill(details, "Old Town market", 3);
		assertEquals("Food", text(details, R.id.spinnerCategory));
		GoogleMap map = map(details, R.id.map);
		// Before any map tap, the single marker sits on the chosen city's latitude, 52.22977, to
		// within 1e-6.
		assertEquals("a typed city pins its centre", 52.22977, map.getMarkers().get(0).getPosition().latitude, 1e-6);
		// A tap moves the existing marker rather than adding one, so the count stays 1.
		map.performMapClick(new LatLng(52.2497, 21.0122));
		assertEquals(1, map.getMarkers().size());

		Activity upload = done(details);
		assertEquals(main.getString(R.string._100_uploaded), text(upload, R.id.tvProgressBar));
		assertEquals("Old Town market", text(upload, R.id.photoTitle));
		assertEquals("Food", text(upload, R.id.photoCategory));
		assertEquals("Warsaw, Poland", text(upload, R.id.photoLocation));
		upload.findViewById(R.id.mapImage).performClick();
		// The map image sends the tapped latitude 52.2497, not the city centre, so the tapped
		// point is what got uploaded.
		assertEquals(52.2497, shadowOf(upload).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-9);

		Activity share = tap(upload, R.id.btn_action_bar_right);
		String link = text(share, R.id.linkToShare);
		assertTrue(link, link.startsWith("http://newapi.travelapp.example/photo/"));
		share.findViewById(R.id.btnShare).performClick();
		// The share button starts a chooser, which wraps the real send intent in EXTRA_INTENT; it
		// is unwrapped to compare the text.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));

		// The left action bar button opens My photos, where Warsaw now appears first with one
		// photo.
		assertEquals(Arrays.asList("Warsaw 1", "London 1", "Paris 1"), cityRows(tap(upload, R.id.btn_action_bar_left)));
	}

	@Test
	public void cameraPhotoTakesTheCityOfThePosition() throws Exception {
		// takePhoto registers this fix as the last known GPS location before the camera runs.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.06);
		here.setLongitude(19.94);
		here.setAccuracy(20);
		here.setTime(System.currentTimeMillis());
		Activity step1 = takePhoto(here);
		AutoCompleteTextView city = (AutoCompleteTextView) step1.findViewById(R.id.autoCompleteTextView1);
		// The city field fills in the background from the position, so the test waits before
		// reading it.
		waitFor(() -> city.getText().length() > 0);
		assertEquals("Kraków, Poland", city.getText().toString());

		Activity details = tap(step1, R.id.btnEnter);
		// The city id from the lookup is passed to the details screen as a string extra.
		assertEquals("3094802", details.getIntent().getStringExtra("cityId"));
		fill(details, "Wawel at dawn", 0);
		Activity upload = done(details);
		assertEquals(str(R.string._100_uploaded), text(upload, R.id.tvProgressBar));
		assertTrue(cityRows(tap(upload, R.id.btn_action_bar_left)).contains("Kraków 1"));
	}

	@Test
	public void theUploadPreviewAndMyPhotosLoadTheUploadedJpeg() throws Exception {
		// No fix, so the city is typed; "Rom" resolves to Rome.
		Activity details = chooseCity(takePhoto(null), "Rom");
		fill(details, "Tiber at noon", 1);
		Activity upload = done(details);
		// The server must hold exactly the bytes the camera wrote, so the upload neither
		// re-encodes nor truncates them.
		assertArrayEquals(JPEG, served(DataManager.CurrentData.uploadResponseStep3.photoLink));
		ImageView preview = (ImageView) upload.findViewById(R.id.photoImage);
		// The preview loads in the background; its bitmap width of 4 matches the 4x3 JPEG.
		waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
		assertEquals(4, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		Activity mine = tap(upload, R.id.btn_action_bar_left);
		assertEquals("Rome 1", cityRows(mine).get(0));
		((ListView) mine.findViewById(R.id.listViewMyPhotos)).getChildAt(0).findViewById(R.id.row_myPhotos_layout).performClick();
		// started returns the city's photo grid; idle lets its adapter fill before item 0, a URL
		// string, is read.
		GridView grid = (GridView) started(mine).findViewById(R.id.gridView);
		idle();
		assertArrayEquals(JPEG, served((String) grid.getAdapter().getItem(0)));
	}

	@Test
	public void myPhotoIsEditedThenDeleted() {
		MainActivity main = signIn("anna@example.com", "anna1234");
		Activity mine = tap(main, R.id.btn_take_a_tour);
		// The account starts with three cities, Warsaw holding two photos, so deleting one leaves
		// Warsaw 1.
		assertEquals(Arrays.asList("Warsaw 2", "Kraków 1", "Paris 1"), cityRows(mine));
		((ListView) mine.findViewById(R.id.listViewMyPhotos)).getChildAt(0).findViewById(R.id.row_myPhotos_layout).performClick();
		Activity grid = started(mine);
		assertEquals("Warsaw, Poland (2 Photos)", text(grid, R.id.textT));
		assertEquals(2, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());

		// Position 1 is the second photo of the Warsaw grid; the controller is kept so the screen
		// can be paused and resumed.
		ActivityController<?> photo = photoFromGrid(grid, 1);
		Activity details = photo.get();
		assertEquals("Vistula sunset", text(details, R.id.tvNamePhoto));
		assertEquals("Panorama", text(details, R.id.txtPhotoCat));
		assertEquals("Warsaw", text(details, R.id.tvPhotoLoc));

		Activity edit = tap(details, R.id.btnEditPhoto);
		assertEquals("Vistula sunset", text(edit, R.id.tvPhotoName));
		assertEquals("Panorama", text(edit, R.id.spinnerCategory));
		// Row 4 of the category picker is expected to be Night, as checked after reopening.
		fill(edit, "Palace of Culture", 4);
		edit.findViewById(R.id.btn_action_bar_right).performClick();
		// Saving runs in the background; the edit screen finishes only after the server answers.
		waitFor(edit::isFinishing);
		assertEquals(main.getString(R.string.edit_successful), ShadowToast.getTextOfLatestToast());
		// Pausing and resuming makes the details screen show the new title without reopening it.
		photo.pause().resume();
		assertEquals("Palace of Culture", text(details, R.id.tvNamePhoto));

		details.finish();
		// A fresh details screen is needed for the category: the resumed one only refreshed the
		// title.
		details = photoFromGrid(grid, 1).get();
		assertEquals("the changed category shows when the photo is opened again", "Night", text(details, R.id.txtPhotoCat));

		details.findViewById(R.id.btnDeletePhoto).performClick();
		// The delete confirmation is a dialog fragment tagged deletephotopicker; OK deletes and
		// opens the updated list.
		dialog(details, "deletephotopicker").getDialog().findViewById(R.id.tvOk).performClick();
		Activity after = started(details);
		assertEquals(main.getString(R.string.delete_successful), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Warsaw 1", "Kraków 1", "Paris 1"), cityRows(after));
	}

	@Test
	public void anotherUsersPhotoCountsClicksAndLeadsToAuthorMapAndFullScreen() {
		MainActivity main = signIn("tom@example.com", "tom12345");
		Activity details = photoOfParis(0);
		assertEquals("Eiffel Tower at blue hour", text(details, R.id.tvNamePhoto));
		assertEquals("marie_d", text(details, R.id.namePerson));
		assertEquals("Paris", text(details, R.id.hometown));
		assertEquals("Like (20)", text(details, R.id.btnLubieTo));
		// Like, Been here and Want to see each send one vote; once the server answers, the label
		// gets a space before the closing parenthesis and the click listener is removed.
		for (int id : new int[] { R.id.btnLubieTo, R.id.btnBylemTu, R.id.btnSavePlace }) {
			details.findViewById(id).performClick();
			waitFor(() -> text(details, id).endsWith(" )"));
			assertFalse(details.findViewById(id).hasOnClickListeners());
		}
		// Each counter rose by exactly one, e.g. Like from 20 to 21.
		assertEquals(Arrays.asList("Like (21 )", "Been here (9 )", "Want to see (4 )"),
				Arrays.asList(text(details, R.id.btnLubieTo), text(details, R.id.btnBylemTu), text(details, R.id.btnSavePlace)));

		details.findViewById(R.id.mapImage).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(48.88268, map.getDoubleExtra("lat", 0), 1e-9);
		details.findViewById(R.id.btnTakeMe).performClick();
		// Take me there opens a geo URI that queries the photo's coordinates.
		assertEquals("geo:0,0?q=48.88268,2.35975", shadowOf(details).getNextStartedActivity().getDataString());
		// Send message opens the chat screen and records the photo's author as the partner.
		assertEquals(TalkActivity.class.getName(), tap(details, R.id.btnSendMessage).getClass().getName());
		assertEquals(3, DataManager.CurrentData.partnerToTalk);
		details.findViewById(R.id.btnZoomPhoto).performClick();
		// Opened through the full-size pager, zoom finishes the details screen instead of starting
		// FullScreen.
		assertTrue("from the full-size pager, zoom closes the details and goes back to it", details.isFinishing());

		// The photo is now among the saved places, where zoom opens it full screen.
		Activity saved = tap(main, R.id.btn_savedPlaces);
		// Saved places load in the background, so rows are awaited before the first is tapped.
		waitFor(() -> ((ListView) saved.findViewById(R.id.listViewSavedPlaces)).getChildCount() > 0);
		((ListView) saved.findViewById(R.id.listViewSavedPlaces)).getChildAt(0).findViewById(R.id.row_savedPlaces_layout).performClick();
		Activity list = started(saved);
		idle();
		((ListView) list.findViewById(R.id.listViewSavedPlacesListPlaces)).getChildAt(0).findViewById(R.id.row_places_layout).performClick();
		Activity fromSaved = started(list);
		// Read again from the server, the count has no space and no listener, because this user
		// has already liked it.
		assertEquals("Like (21)", text(fromSaved, R.id.btnLubieTo));
		assertFalse(fromSaved.findViewById(R.id.btnLubieTo).hasOnClickListeners());
		Activity full = tap(fromSaved, R.id.btnZoomPhoto);
		assertEquals(FullScreen.class, full.getClass());
		// From saved places, zoom opens FullScreen with the photo's image address as an extra.
		assertEquals("http://newapi.travelapp.example/images/photo_101_eiffel_tower_at_blue_hour.png", full.getIntent().getStringExtra("mImageUrl"));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void noCameraShowsNoticeAndNoPositionLeavesCityToUser() throws Exception {
		MainActivity main = signIn("tom@example.com", "tom12345");
		Activity add = tap(main, R.id.btn_add_photo);
		// The camera feature was never declared in this test, so the camera button shows a notice
		// instead of starting a capture.
		add.findViewById(R.id.btn_addPhoto_aparat).performClick();
		DialogFragment notice = dialog(add, "pickerinfo");
		assertEquals(main.getString(R.string.action_2_t), ((TextView) notice.getDialog().findViewById(R.id.tvTitle)).getText().toString());
		assertNull(shadowOf(add).getNextStartedActivity());

		Activity step1 = takePhoto(null);
		// The default here is true, so the assertion fails if the extra is missing; it must be
		// present and false.
		assertFalse("isLocation without a fix", step1.getIntent().getBooleanExtra("isLocation", true));
		// Waits, then runs queued work, so that a late city lookup would show up before checking
		// that the field stays empty.
		Thread.sleep(300);
		idle();
		assertEquals("", text(step1, R.id.autoCompleteTextView1));
		assertFalse(step1.findViewById(R.id.btnEnter).isEnabled());
	}

	@Test
	public void doneRefusesMissingCategoryAndTitle() throws Exception {
		signIn("tom@example.com", "tom12345");
		// Opens the details screen straight away with the extras step 1 would pass, skipping the
		// photo steps.
		Activity details = open(AddPhotoDetailsActivity.class, new Intent().putExtra("actionBarTitle", "Add photo")
				.putExtra("addresses", "Rome, Italy").putExtra("cityId", "3169070"));
		// With no category and no title, the category is checked first.
		details.findViewById(R.id.btn_action_bar_right).performClick();
		assertEquals(details.getString(R.string.you_must_choose_category), ShadowToast.getTextOfLatestToast());
		// Now with a category but an empty title, the title toast appears; neither attempt starts
		// the upload.
		fill(details, "", 1);
		details.findViewById(R.id.btn_action_bar_right).performClick();
		assertEquals(details.getString(R.string.photo_title), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void guestLikeGoesThroughLoginAndIsThenCounted() {
		guestHome();
		Activity details = photoOfParis(0);
		// A guest's like opens the login gate, which carries a login code so that login can return
		// to this photo.
		Activity mustLogin = tap(details, R.id.btnLubieTo);
		assertEquals(31, mustLogin.getIntent().getIntExtra("loginCode", 0));
		Activity back = logIn(mustLogin, "tom@example.com", "tom12345");
		// After login, the app goes back to the same photo details screen instead of home.
		assertEquals(PhotoDetailsActivity.class, back.getClass());
		// The photo is read again for the user, then the like runs once: 20 becomes 21.
		waitFor(() -> text(back, R.id.btnLubieTo).equals("Like (21 )"));
	}

	@Test
	public void galleryRefusesOtherThanJpgAndUploadServerRefusesNonJpeg() throws Exception {
		MainActivity main = signIn("tom@example.com", "tom12345");
		Activity add = tap(main, R.id.btn_add_photo);
		add.findViewById(R.id.btn_addPhoto_bib).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		// The .png name is refused even though the bytes are JPEG, so the gallery check goes by
		// the file name; no step 1 opens.
		assertNull(handBack(add, pick, file("beach.png", JPEG)));
		assertEquals(main.getString(R.string.only_jpg), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.btn_addPhoto_bib).performClick();
		// A .jpg name with text content passes the gallery check, so only the server can reject
		// it.
		Activity step1 = handBack(add, shadowOf(add).getNextStartedActivity(), file("notes.jpg", "not a picture".getBytes("UTF-8")));
		Activity details = chooseCity(step1, "Rom");
		fill(details, "Forum", 1);
		Activity upload = done(details);
		// On a refused upload, the screen shows the toast, keeps its 35 % progress text and leaves
		// its right button disabled.
		assertEquals(main.getString(R.string.problem_while_upload), ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string._35_uploading_please_wait_), text(upload, R.id.tvProgressBar));
		assertFalse(upload.findViewById(R.id.btn_action_bar_right).isEnabled());
	}

	@Test
	public void noPhotosYetOffersAddPhoto() {
		MainActivity main = signIn("zosia_l@example.com", "travel35");
		Activity mine = tap(main, R.id.btn_take_a_tour);
		Button addPhoto = (Button) mine.findViewById(R.id.btn_addPhoto);
		// For a user with no photos, the list stays empty and the add-photo button appears once
		// the download ends.
		waitFor(addPhoto::isShown);
		assertEquals(main.getString(R.string.not_added_any_phot), ShadowToast.getTextOfLatestToast());
		addPhoto.performClick();
		assertEquals(AddPhotoActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myPhotosCityThatCannotLoadSaysWhy() {
		Activity mine = tap(signIn("anna@example.com", "anna1234"), R.id.btn_take_a_tour);
		// Waits until the rows are loaded, so the reset below hits only the row tap.
		cityRows(mine);
		// Dropping the stub server's state ends the signed-in session, so the next request is
		// refused.
		StubServer.reset(); // the server restarts and forgets the session
		((ListView) mine.findViewById(R.id.listViewMyPhotos)).getChildAt(0).findViewById(R.id.row_myPhotos_layout).performClick();
		// The server's refusal text is shown as a toast, and no grid opens.
		waitFor(() -> "You must be logged in to do this".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ helpers

	static String str(int id) {
		// Reads through the application context, so static helpers can resolve strings without an
		// activity.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Encodes a blank 4x3 RGB image with ImageIO; the checked IOException is wrapped so the method
	 * can initialise a static field.
	 */
	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The bytes that an image address answers with, read as the app's image loader reads them. */
	static byte[] served(String url) throws Exception {
		// Opens the address and reads the whole answer into memory.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static File file(String name, byte[] content) throws Exception {
		// Each call makes a new temporary folder, so files with the same name in different tests
		// never meet; the name's ending is what the gallery check reads.
		File f = new File(Files.createTempDirectory("gallery").toFile(), name);
		Files.write(f.toPath(), content);
		return f;
	}

	/** The gallery hands the file back to the pick; returns the next screen, or null when none opened. */
	static Activity handBack(Activity add, Intent pick, File picked) {
		Gallery.path = picked.getAbsolutePath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		// Delivers the pick result that the app waits for, pointing at the gallery row that
		// Gallery answers.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Peeks without consuming, so next can still take the started screen; null means the app
		// refused the file.
		return shadowOf(add).peekNextStartedActivity() == null ? null : next(add);
	}

	/** Home, add photo, camera (with that fix or none): the camera app writes a JPEG; returns step 1. */
	static Activity takePhoto(Location fix) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Without a fix, no last location is set, so the app gets no position.
		if (fix != null)
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(fix.getProvider(), fix);
		// A camera feature and mounted storage are both required for the camera button to start a
		// capture instead of showing the notice.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = signIn("tom@example.com", "tom12345");
		Activity add = tap(main, R.id.btn_add_photo);
		add.findViewById(R.id.btn_addPhoto_aparat).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the JPEG to the file named in EXTRA_OUTPUT, as a camera app would, before
		// reporting success.
		Files.write(new File(out.getPath()).toPath(), JPEG);
		// The result carries no data intent: the photo is found through the output file alone.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		return next(add);
	}

	/** Types into the city field and taps the first GeoNames suggestion; returns the details screen. */
	static Activity chooseCity(Activity step1, String typed) {
		AutoCompleteTextView city = (AutoCompleteTextView) step1.findViewById(R.id.autoCompleteTextView1);
		city.setText(typed);
		// Typing starts a background suggestion lookup; the dropdown can be used only after the
		// adapter has rows.
		waitFor(() -> city.getAdapter().getCount() > 0);
		city.showDropDown();
		idle();
		// Each dropdown step is followed by idle so the popup list exists before the first row is
		// selected and completed.
		city.setListSelection(0);
		idle();
		city.performCompletion();
		return next(step1);
	}

	/** Title, and the category of that row of the category picker. */
	static void fill(Activity details, String title, int categoryRow) {
		((EditText) details.findViewById(R.id.tvPhotoName)).setText(title);
		// The category field opens a picker dialog rather than a spinner list.
		details.findViewById(R.id.spinnerCategory).performClick();
		ListView list = (ListView) dialog(details, "categorypicker").getDialog().findViewById(R.id.listViewOpinions);
		// Rows are picked by child index, so the wanted row must be laid out in the picker's list.
		list.getChildAt(categoryRow).performClick();
	}

	/** Done on the details screen; returns the upload screen once its three steps have ended. */
	static Activity done(Activity details) {
		// Clears earlier toasts so that an old one cannot end the wait below.
		ShadowToast.reset();
		Activity upload = tap(details, R.id.btn_action_bar_right);
		// The wait ends either on success, when the right button is enabled, or on failure, when
		// any toast appears.
		waitFor(() -> upload.findViewById(R.id.btn_action_bar_right).isEnabled() || ShadowToast.getTextOfLatestToast() != null);
		return upload;
	}

	/** "City count" of each row of My photos, once downloaded. */
	static List<String> cityRows(Activity mine) {
		ListView list = (ListView) mine.findViewById(R.id.listViewMyPhotos);
		// Waits for the first row, then reads only the rows currently laid out.
		waitFor(() -> list.getChildCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.row_myPhotos_city)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.row_myPhotos_count)).getText());
		// Each entry is the city and its count joined by a space, e.g. "Warsaw 2".
		return rows;
	}

	static ActivityController<?> photoFromGrid(Activity grid, int position) {
		// idle lets the grid's adapter load before the item click.
		idle();
		shadowOf((GridView) grid.findViewById(R.id.gridView)).performItemClick(position);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		// Builds and sets up the details screen from the clicked intent, returning the controller
		// so the caller can drive its lifecycle.
		return Robolectric.buildActivity(MyPhotoDetailsActivity.class, intent).setup();
	}

	/** The city board of Paris, its photos, and the photo at that place of the grid. */
	static Activity photoOfParis(int position) {
		Activity board = CityBoardSteps.paris();
		idle();
		// Drains any screens the board started while loading, so the later started call sees only
		// the grid's new screen.
		while (shadowOf(board).getNextStartedActivity() != null)
			;
		Activity grid = tap(board, R.id.btnPhoto);
		idle();
		shadowOf((GridView) grid.findViewById(R.id.gridView)).performItemClick(position);
		// The photo opens first in the full-size pager; its right action bar button opens the
		// details.
		Activity pager = started(grid);
		return tap(pager, R.id.btn_action_bar_right);
	}
}
