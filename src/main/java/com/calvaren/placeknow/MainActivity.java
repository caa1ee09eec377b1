/*
 * Builds the start screen, switches it between guest and logged-in modes, and sends each button to
 * its feature screen. onCreate requests GCM registration if the device has none, stores screen
 * sizes and starts connection, utils and location setup. It sets up the buttons from the
 * "isLogged" extra and then launches the StartUp task. onResume reloads saved device data and
 * tries a silent login with the stored credentials, and onPause writes that data back to the same
 * file. The button handlers and both tasks share state through DataManager.CurrentData, and every
 * click handler reads the login flag from there.
 */
package com.calvaren.placeknow;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.calvaren.connection.AsyncTaskWithExceptionHandler;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.SharedConnection;
import com.calvaren.data.DataManager;
import com.calvaren.data.DataManagerToSave;
import com.calvaren.data.StartUpClass;
import com.calvaren.gcm.CommonUtilities;
import com.calvaren.gcm.MyIntentService;
import com.calvaren.tools.AspectRatioImageView;
import com.calvaren.tools.CyclicTransitionDrawable;
import com.calvaren.tools.LocationGetter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.PlaceKnowApplication;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends FragmentActivity {

	/**
	 * Kept as a field because the transition started in onCreate runs on this instance, which
	 * cycles the three start backgrounds.
	 */
	CyclicTransitionDrawable ctd;

	/**
	 * Name of the private preferences file whose username and password keys silentLogin reads.
	 */
	public static final String PREFS_NAME = "MyPrefsFilePlaceKnow";
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PASSWORD = "password";

	/**
	 * Unread-message badge: onCreate and a successful silent login show it for a count above zero,
	 * and onResume hides the frame when the stored count is "0".
	 */
	TextView tvUnRead;
	FrameLayout unread_frame;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		PlaceKnowApplication.setInitialized();

		// GCM
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty id means the device has no GCM registration yet, so registration is requested;
		// with an id already stored, no new request is made.
		String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			// Register with GCM
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}

		// Cleared so the first onResume after creation does not run the extra silent login that
		// this flag triggers.
		DataManager.CurrentData.isFromMore = false;
		String tags = this.getClass().getSimpleName();

		AspectRatioImageView imageAnim= (AspectRatioImageView) findViewById(R.id.photoImage);
		ctd = new CyclicTransitionDrawable(new Drawable[] {
				getResources().getDrawable(R.drawable.start_tlo_1),
				getResources().getDrawable(R.drawable.start_tlo_2),
				getResources().getDrawable(R.drawable.start_tlo_3), });

		// Any app language other than Polish swaps the headline image for the English one; Polish
		// keeps the image set in the layout.
		if (!MethodManager.CurrentData.isPolishLanguageOfApp()) {
			ImageView imgText = (ImageView) findViewById(R.id.photoText);
			imgText.setImageDrawable(getResources().getDrawable(R.drawable.napis_en));
		}
		imageAnim.setImageDrawable(ctd);
		ctd.startTransition(1000, 3000);

		LocationGetter.StartGettingLocationForPrecision(getApplicationContext(), 100);

		// The offline dialog (action 1) does not stop setup, so the rest of onCreate still runs
		// without a network.
		if (!MethodManager.CurrentData.isNetworkAvailable(this.getApplicationContext())) {

			DialogFragment newFragment = new PickerInfo();
			Bundle b = new Bundle();
			b.putInt("action", 1);
			newFragment.setArguments(b);
			newFragment.show(this.getSupportFragmentManager(), "pickerinfo");
		}

		// A launch without the extra gets the guest layout; the boxed field is filled from a
		// primitive here, so it is not null after this line.
		Intent intent = getIntent();
			//If not logged for sure that it would be false
		isLogged = intent.getBooleanExtra("isLogged", false);

		// convert the dps to pixels
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
				getResources().getDisplayMetrics());
		// 200 dp in pixels for this screen's density, e.g. 400 px at density 2.0 or 300 px at 1.5.
		DataManager.CurrentData.height200Screen = Math.round(px);
		// get screen width and height, dest for elements
		Display display = getWindowManager().getDefaultDisplay();
		// Raw display size in pixels, kept in shared DataManager state and not recomputed when
		// onResume runs.
		DataManager.CurrentData.widthScreen = display.getWidth();
		DataManager.CurrentData.heightScreen = display.getHeight();

		DataManager.CurrentData.Initialize(getApplicationContext());
		// The connection is set up before the StartUp task is launched at the end of this method.
		SharedConnection.Connection.Initialize("https://api.example/api/");

		Utils.InitUtils(getApplicationContext(), true);

		// The login tap goes to the relLogin container, not to btnLogin itself, so later rewiring
		// changes relLogin's listener.
		btnLogin = (Button)findViewById(R.id.btn_login);
		relLogin = (RelativeLayout)findViewById(R.id.unre);
		btnRegister = (Button)findViewById(R.id.btn_register);
		unread_frame = (FrameLayout)findViewById(R.id.unread_frame);
		tvUnRead = (TextView) findViewById(R.id.unread_msg);
		btnTakeTour = (Button)findViewById(R.id.btn_take_a_tour);
		// Wired once for both modes because the handler checks the login flag on each click,
		// unlike relLogin and btnRegister, which get new listeners per mode.
		btnTakeTour.setOnClickListener(onBtnTakeTourClick);

		// Logged-in mode reuses the three buttons: login becomes messages, register becomes
		// profile, tour becomes my photos; SilentLoginUser.HandleCorrectResult repeats these
		// steps, so a change here needs the same change there.
		if (isLogged){
			Drawable iconMessages = getResources().getDrawable(R.drawable.icon_messages);
			Drawable iconProfile = getResources().getDrawable(R.drawable.icon_profile);
			DataManager.CurrentData.isLogged = true;
			btnLogin.setText(R.string.messages);
			relLogin.setOnClickListener(onBtnMessageClick);

			btnLogin.setCompoundDrawablesWithIntrinsicBounds(null, iconMessages, null, null);

			// Depends on loginResponse already holding the user when the activity starts logged
			// in. A count of 3 shows the frame with "3"; a count of 0 leaves the frame as the
			// layout sets it.
			if (DataManager.CurrentData.loginResponse.user.unreadMessages > 0){
				unread_frame.setVisibility(View.VISIBLE);
				tvUnRead = (TextView) findViewById(R.id.unread_msg);
				DataManager.CurrentData.unreadMessage = String.valueOf(DataManager.CurrentData.loginResponse.user.unreadMessages);
				tvUnRead.setText(DataManager.CurrentData.unreadMessage);
			}

			btnRegister.setText(R.string.my_profile);
			btnRegister.setOnClickListener(onBtnAccountClick);
			btnRegister.setCompoundDrawablesWithIntrinsicBounds(null, iconProfile, null, null);

			btnTakeTour.setText(R.string.my_photos);
			Drawable iconMyPhotos = getResources().getDrawable(R.drawable.icon_dialog);
			btnTakeTour.setCompoundDrawablesWithIntrinsicBounds(null, null, iconMyPhotos, null);

		}else{
			// Written explicitly so a login flag left in the shared state by an earlier session
			// does not survive a guest launch.
			DataManager.CurrentData.isLogged = false;

			Drawable iconLogin = getResources().getDrawable(R.drawable.icon_login);
			Drawable iconSignUp = getResources().getDrawable(R.drawable.icon_signup);
			relLogin.setOnClickListener(onBtnLoginClick);
			btnLogin.setText(R.string.login);

			btnLogin.setCompoundDrawablesWithIntrinsicBounds(null, iconLogin, null, null);

			btnRegister.setOnClickListener(onBtnRegisterClick);
			btnRegister.setText(R.string.sign_up);
			btnRegister.setCompoundDrawablesWithIntrinsicBounds(null, iconSignUp, null, null);

			btnTakeTour.setText(R.string.take_a_tour);
			Drawable iconTakeTour = getResources().getDrawable(R.drawable.icon_takeatour);
			btnTakeTour.setCompoundDrawablesWithIntrinsicBounds(null, null, iconTakeTour, null);
		}

		Button BtnAddPhoto = (Button) findViewById(R.id.btn_add_photo);
		BtnAddPhoto.setOnClickListener(onAddPhotoClick);

		Button btnSearchPlace = (Button) findViewById(R.id.btn_search_place);
		btnSearchPlace.setOnClickListener(onBtnSearchPlaceClick);

		Button btnTravelRecommendation = (Button) findViewById(R.id.btn_travel_recommendation);
		btnTravelRecommendation.setOnClickListener(onBtnTravelRecommendationClick);

		Button btnSavedPlaces = (Button) findViewById(R.id.btn_savedPlaces);
		btnSavedPlaces.setOnClickListener(onBtnSavedPlacesClick);

		// The Bon button is shown and wired only when isThatManta or isThatLark is true; otherwise
		// it keeps its layout visibility and gets no listener.
		if (MethodManager.CurrentData.isThatManta() || MethodManager.CurrentData.isThatLark()){
			Button btnBon = (Button) findViewById(R.id.btnBierzBon);
			btnBon.setVisibility(View.VISIBLE);
			btnBon.setOnClickListener(onBonClick);
		}

		// StartUp gets an empty parameter list.
		RestInputParams nameValuePairs = new RestInputParams();
		(new StartUp(this)).execute(nameValuePairs);

	}

	private void removeNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(0);
		nm.cancel(MyIntentService.NOTIFICATION_ID);
	}

	Button btnLogin, btnRegister, btnTakeTour;
	RelativeLayout relLogin;
	/**
	 * Set only in onCreate; a later silent login updates DataManager.CurrentData.isLogged and not
	 * this field, which is why the handlers read the shared flag.
	 */
	Boolean isLogged;

	/**
	 * The network check comes first, then the login check; guests go to MustLoginActivity with
	 * this screen's title and loginCode 1, while saved places uses 2.
	 */
	private View.OnClickListener onAddPhotoClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				if (DataManager.CurrentData.isLogged == true){

					Intent intentAddPhoto = new Intent(getApplicationContext(), AddPhotoActivity.class);
					startActivity(intentAddPhoto);

				}else{
					Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
					intentMustLogin.putExtra("actionBarTitle", getString(R.string.add_photo));
					intentMustLogin.putExtra("loginCode", 1);
					startActivity(intentMustLogin);
				}
			}
		}
	};

	/**
	 * The login check comes before the network check here, so a guest opens the tour even offline,
	 * and only the logged-in "my photos" path needs a network.
	 */
	private View.OnClickListener onBtnTakeTourClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (DataManager.CurrentData.isLogged == true){
				if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

					DialogFragment newFragment = new PickerInfo();
					Bundle b = new Bundle();
					b.putInt("action", 1);
					newFragment.setArguments(b);
					newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
				} else {

					Intent SavedPlacesIntent = new Intent(getApplicationContext(), MyPhotoActivity.class);
					startActivity(SavedPlacesIntent);

				}
			}else{

				Intent takeTour = new Intent(getApplicationContext(), TakeTourActivity.class);
				startActivity(takeTour);
			}

		}
	};

	private View.OnClickListener onBtnSavedPlacesClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				if (DataManager.CurrentData.isLogged == true){

					// The flag is reset before opening saved places on every entry from this
					// screen.
					DataManager.CurrentData.isEnterSavedPlace = false;

					Intent SavedPlacesIntent = new Intent(getApplicationContext(), SavedPlacesActivity.class);
					startActivity(SavedPlacesIntent);
				}else{

					Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
					intentMustLogin.putExtra("actionBarTitle", getString(R.string.saved_places));
					intentMustLogin.putExtra("loginCode", 2);
					startActivity(intentMustLogin);
				}
			}
		}
	};

	private View.OnClickListener onBtnLoginClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(loginIntent);
			}
		}
	};

	/**
	 * Attached to relLogin only in logged-in mode, where the login slot shows messages.
	 */
	private View.OnClickListener onBtnMessageClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				Intent loginIntent = new Intent(getApplicationContext(), MessagesActivity.class);
				startActivity(loginIntent);

			}
		}
	};

	/**
	 * Guests get MustLoginRecommended, a separate screen from MustLoginActivity, with no extras.
	 */
	private View.OnClickListener onBtnTravelRecommendationClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				if (DataManager.CurrentData.isLogged == true){

					Intent intent = new Intent(getApplicationContext(), RecommendedPlacesActivity.class);
					startActivity(intent);
				} else{
					Intent intent = new Intent(getApplicationContext(), MustLoginRecommended.class);
					startActivity(intent);
				}

			}
		}
	};

	private View.OnClickListener onBtnSearchPlaceClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				Intent s = new Intent(getApplicationContext(), SearchPlaceActivity.class);
				startActivity(s);

			}
		}
	};

	private View.OnClickListener onBtnRegisterClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(registerIntent);
			}
		}
	};

	/**
	 * Attached to btnRegister only in logged-in mode, where the register slot shows the profile.
	 */
	private View.OnClickListener onBtnAccountClick = new View.OnClickListener() {
		public void onClick(final View v) {

			if (!MethodManager.CurrentData.isNetworkAvailable(getApplicationContext())) {

				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 1);
				newFragment.setArguments(b);
				newFragment.show(MainActivity.this.getSupportFragmentManager(), "pickerinfo");
			} else {

				Intent registerIntent = new Intent(getApplicationContext(), AccountActivity.class);
				startActivity(registerIntent);
			}
		}
	};

	/**
	 * Only the login flag is checked here; no network check is made before opening either screen.
	 */
	private View.OnClickListener onBonClick = new View.OnClickListener() {
		public void onClick(final View v) {
			if (DataManager.CurrentData.isLogged){
				Intent i = new Intent(getApplicationContext(), BonActivity.class);
				startActivity(i);
			}else{
				Intent i = new Intent(MainActivity.this.getApplicationContext(), MustLoginBonActivity.class);
				MainActivity.this.startActivity(i);
			}

		}
	};


	/**
	 * Runs DataManager's start-up request off the UI thread and returns null; the screen is not
	 * changed on success.
	 */
	class StartUp extends AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

		public StartUp(FragmentActivity parent) {
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {

			DataManager.CurrentData.StartUp(params);

			return null;
		};

		@Override
		public void HandleException(Exception e) {
			// On failure the start-up data is replaced by a fresh object with every phone field
			// set to "", so code reading those fields gets empty strings rather than null.
			DataManager.CurrentData.startUp = new StartUpClass();
			DataManager.CurrentData.startUp.hotel_phoneAll = "";
			DataManager.CurrentData.startUp.hotel_phoneLark = "";
			DataManager.CurrentData.startUp.hotel_phoneMark = "";
			DataManager.CurrentData.startUp.qtravel_phoneAll = "";
			DataManager.CurrentData.startUp.qtravel_phoneLark = "";
			DataManager.CurrentData.startUp.qtravel_phoneMark = "";
			DataManager.CurrentData.startUp.ticket_phoneAll = "";
			DataManager.CurrentData.startUp.ticket_phoneLark = "";
			DataManager.CurrentData.startUp.ticket_phoneMark = "";
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker is given this activity's context before each start and stop call.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new start has no registration in memory; the saved one is read back (there is none
		// before the first save).
		if (DataManagerToSave.CurrentData.deviceId == null) {
			DataManagerToSave saved = Utils.LoadObject("PlaceKnowArchiwum.dat", getApplicationContext());
			// If the load returns null, the current object stays in place with deviceId still
			// null, and silentLogin then sends that null device id.
			if (saved != null)
				DataManagerToSave.CurrentData = saved;
		}

		// A guest gets a silent login attempt on every resume while saved credentials exist.
		if (DataManager.CurrentData.isLogged == false) {
			silentLogin();
		}

		// This runs even when already logged in, and the flag is then cleared so it fires once; a
		// guest with the flag set gets two login requests on this resume.
		if (DataManager.CurrentData.isFromMore == true) {
			silentLogin();
			DataManager.CurrentData.isFromMore = false;
		}
		// The count string comes from String.valueOf of an int in this class, so parseInt reads it
		// back; "0" hides the frame, and any other value only updates the text.
		if (DataManager.CurrentData.isLogged) {
			if (Utils.NotEmpty(DataManager.CurrentData.unreadMessage)){
				tvUnRead.setText(DataManager.CurrentData.unreadMessage);
				if (Integer.parseInt(DataManager.CurrentData.unreadMessage) == 0){
					unread_frame.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Fields missing from preferences come back as null. A request is sent when either the
	 * username or the password is non-empty, together with the saved deviceId.
	 */
	private void silentLogin() {
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);

		String username = settings.getString(PREF_USERNAME, null);
		String password = settings.getString(PREF_PASSWORD, null);

		if (Utils.NotEmpty(username) || Utils.NotEmpty(password)) {

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("deviceId",DataManagerToSave.CurrentData.deviceId));
			nameValuePairs.add(new BasicNameValuePair("email", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			(new SilentLoginUser(MainActivity.this)).execute(nameValuePairs);
		}
	}

	@Override
	public void onNewIntent(Intent newintent) {
		// Only an intent carrying isOK=true triggers a silent login; getIntent still returns the
		// intent that created the activity.
		Boolean isOK = newintent.getBooleanExtra("isOK", false);
		if (isOK){
			silentLogin();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes to the same file onResume reads, so the device data survives the process between
		// a pause and the next resume.
		Utils.SaveObject("PlaceKnowArchiwum.dat", DataManagerToSave.CurrentData, getApplicationContext());
	}

		/**
		 * Sends a login request through DataManager in the background and returns null; on success
		 * it switches the screen to logged-in mode.
		 */
		class SilentLoginUser extends AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

			Context ctx;

			public SilentLoginUser(FragmentActivity parent) {
				this.ctx = parent;
			}

			@Override
			public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {

				DataManager.CurrentData.loginUser(params);

				return null;
			};

			@Override
			public void HandleException(Exception e) {
			}

			@Override
			public void HandleCorrectResult(BaseResponse result) {

				Drawable iconMessages = getResources().getDrawable(R.drawable.icon_messages);
				Drawable iconProfile = getResources().getDrawable(R.drawable.icon_profile);
				// Setting the shared flag also stops onResume from retrying the silent login on
				// the next resume.
				DataManager.CurrentData.isLogged = true;
				btnLogin.setText(R.string.messages);
				relLogin.setOnClickListener(onBtnMessageClick);

				btnLogin.setCompoundDrawablesWithIntrinsicBounds(null, iconMessages, null, null);

				// Same badge rule as in onCreate: above zero shows the frame with the count, and
				// zero leaves it unchanged.
				if (DataManager.CurrentData.loginResponse.user.unreadMessages > 0){
					unread_frame.setVisibility(View.VISIBLE);
					tvUnRead = (TextView) findViewById(R.id.unread_msg);
					DataManager.CurrentData.unreadMessage = String.valueOf(DataManager.CurrentData.loginResponse.user.unreadMessages);
					tvUnRead.setText(DataManager.CurrentData.unreadMessage);
				}

				btnRegister.setText(R.string.my_profile);
				btnRegister.setOnClickListener(onBtnAccountClick);
				btnRegister.setCompoundDrawablesWithIntrinsicBounds(null, iconProfile, null, null);

				btnTakeTour.setText(R.string.my_photos);
				Drawable iconMyPhotos = getResources().getDrawable(R.drawable.icon_dialog);
				btnTakeTour.setCompoundDrawablesWithIntrinsicBounds(null, null, iconMyPhotos, null);
			}

		}
	}
