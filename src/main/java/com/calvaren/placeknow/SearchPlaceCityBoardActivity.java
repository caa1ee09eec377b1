/*
 * Shows a board of actions for one city, where each button downloads data for the current city and
 * then opens a list, grid, browser or city screen. onCreate takes the city name and id from the
 * intent, or falls back to the shared DataManager.CurrentData values, and writes the chosen values
 * back to that shared state before it wires the buttons. Most listeners build a RestInputParams
 * holding the shared city id, often with a start offset of 0, and run one of the inner tasks. Each
 * task calls a DataManager download method, shows the no-data message if it throws, and on success
 * starts the next screen. The link buttons share the static isDownloadedGoodies and optionGoodies
 * state: the first tap records which link was wanted and downloads the goodies, and the success
 * handler then opens that link.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.LocationGetter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Extends BaseActivityWithRestart, whose isRestarting flag makes onCreate stop right after
 * setContentView.
 */
public class SearchPlaceCityBoardActivity extends BaseActivityWithRestart {

	/**
	 * City display name. It comes from the "addresses" extra, or from
	 * DataManager.CurrentData.currentCityName when that extra is empty, and switchTo passes it on
	 * to CityActivity.
	 */
	String addresses;
	/**
	 * City id as text from the intent. It is parsed into the shared currentCityId only when not
	 * empty, so a missing extra keeps whatever id was shared before.
	 */
	String cityId;
	/**
	 * Title view in the action bar. The layout listener in onCreate ellipsizes it once it wraps
	 * onto more than one line.
	 */
	TextView tvTitle;
	/**
	 * Right action-bar button. It is hidden once the title wraps, which leaves room for the
	 * ellipsized title.
	 */
	Button btnRight;

	/**
	 * Read from the intent in onCreate. 3 resumes the how-to-get path and 4 resumes the
	 * recommendation path; the default 0, or any other value, leaves the board idle.
	 */
	int loginCode;
	/**
	 * Static, so every instance shares it. onCreate resets it to false unless restarting, and
	 * DownloadRecommendedGoodies sets it to true on success, so after one successful download the
	 * link buttons open their URLs without fetching again.
	 */
	public static boolean isDownloadedGoodies;
	// Which goodies link to open once the goodies have been downloaded
	public static int optionGoodies;

	// === Listeners ===
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes this screen and returns to the activity below it on the back stack.
			finish();
		}
	};

	private OnClickListener onStartRecommendationClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The recommendation download needs a logged-in user. The shared isLogged flag decides
			// between starting it now and asking for login first.
			if (DataManager.CurrentData.isLogged) {
				goToRecommendation();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",getString(R.string.city_board));
				// loginCode 4 matches the value onCreate checks to call goToRecommendation, so a
				// board started with this extra goes on with the recommendation path.
				intentMustLogin.putExtra("loginCode", 4);
				// The request code is also 4, the same number as the loginCode extra.
				startActivityForResult(intentMustLogin, 4);
			}
		}
	};

	/**
	 * Bound to btnVacation in onCreate. In Polish mode it fetches page 1 of the QTravel list for
	 * the current city and opens ListQTravel. In any other mode it skips the download and opens
	 * BrowserActivity on a fixed address.
	 */
	private OnClickListener onQTravelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				RestInputParams nameValuePairs = new RestInputParams();
				// QTravel is paged by a 1-based "page" value instead of the "start" offset of 0
				// that the other lists send.
				nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
				nameValuePairs.add(new BasicNameValuePair("page", "1"));
				new DownloadMoreQTravel(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);	
			} else {
				String uri = "http://www.dpbolvw.net/click-YOUR_PUBLISHER_ID-YOUR_AD_ID";
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);
			}
		}
	};

	/**
	 * Loads the first batch of hotels for the shared city id. ListHotels opens only after
	 * DownloadMoreHotels finishes without an exception.
	 */
	private OnClickListener onHotelsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built fresh on each click from DataManager.CurrentData.currentCityId, so the request
			// always follows the id that onCreate last stored.
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreHotels(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Same login gate as the recommendation button, but with code 3. A board started with
	 * loginCode 3 calls goToHowToGet from onCreate.
	 */
	private OnClickListener onHowToGetClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToHowToGet();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",getString(R.string.city_board));
				intentMustLogin.putExtra("loginCode", 3);
				startActivityForResult(intentMustLogin, 3);
			}
		}
	};

	/**
	 * Sends only the city id, with no offset. The same DataManager call also backs
	 * GoToRecommendation, but here success switches CityActivity to the "mWeather" fragment.
	 */
	private OnClickListener onWeatherClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			new DownloadInfoAboutCity(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests holiday rentals from offset 0. ListHolidayRentals is told by the isFromCityBoard
	 * extra that it was opened from this board.
	 */
	private OnClickListener onHolidayRentalsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreHolidayRentals(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests community entries from offset 0. Unlike most lists, the success handler starts
	 * ListCommunity with no isFromCityBoard extra.
	 */
	private OnClickListener onCommunityClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreCommunity(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests attractions from offset 0 and adds a language code that the other list requests do
	 * not send.
	 */
	private OnClickListener onAttractionsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			// The language code is "pl" when the Polish-language check is true and "en" otherwise,
			// so the server is asked for attractions in the app's language.
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}
			new DownloadMoreAttractions(SearchPlaceCityBoardActivity.this)
					.execute(nameValuePairs);
		}
	};

	/**
	 * Photos need two row cursors besides the offset. All three start at 0, which requests the
	 * first rows of both sets.
	 */
	private OnClickListener onPhotoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));

			// Runs the combined photos-and-panoramas download. Success opens ImageGridActivity.
			new DownloadRecommendedPhotosPanoramas(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests things to do from offset 0. ListThingsToDo is started with the activity as context
	 * and no extra.
	 */
	private OnClickListener onThingsToDoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreThingsToDo(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Sends the same four parameters as the photo button. The task calls the same DataManager
	 * download and differs only in which screen it opens.
	 */
	private OnClickListener onPanoramas360Click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));

			new DownloadRecommendedPanoramas(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests restaurants from offset 0. Success opens ListRestaurants with isFromCityBoard set.
	 */
	private OnClickListener onRestaurantsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreRestaurants(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests places from offset 0. Success opens ListPlaces with isFromCityBoard set.
	 */
	private OnClickListener onPlacesClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMorePlaces(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Goodies pattern with code 4. If the goodies are not yet downloaded, the code is stored and
	 * the download is started, and its success handler opens the vacation link; if they are, the
	 * link opens at once.
	 */
	private OnClickListener onVacationClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// optionGoodies must be set before DownloadedGoodies runs, because HandleCorrectResult
			// reads it to pick the link.
			if (!isDownloadedGoodies) {
				optionGoodies = 4;
				DownloadedGoodies();
			} else {
				openVacation();
			}
		}
	};

	/**
	 * Goodies pattern with code 3, which leads to openRentCar either straight away or after the
	 * download succeeds.
	 */
	private OnClickListener onRentCarClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDownloadedGoodies) {
				optionGoodies = 3;
				DownloadedGoodies();
			} else {
				openRentCar();
			}
		}
	};

	/**
	 * Flight tickets need the device position. The best known location, the city id and both
	 * coordinates are sent, and DownloadTicket then opens the ticket page.
	 */
	private OnClickListener onFlightsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Location location = LocationGetter.GetCurrentBestLocation();
			// With no known location nothing is requested and the no-data message appears, since
			// the request needs both coordinates.
			if (location != null) {
				double nLatitude = location.getLatitude();
				double nLongitude = location.getLongitude();
				RestInputParams nameValuePairs = new RestInputParams();
				// The coordinates are sent as decimal text from String.valueOf, for example 50.06
				// becomes "50.06".
				nameValuePairs.add(new BasicNameValuePair("latitude",String.valueOf(nLatitude)));
				nameValuePairs.add(new BasicNameValuePair("longitude",String.valueOf(nLongitude)));
				nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
				new DownloadTicket(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
			} else {
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}

		}
	};

	/**
	 * Goodies pattern with code 5. It opens the currency-exchange link through openKantor.
	 */
	private OnClickListener onKantorClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDownloadedGoodies) {
				optionGoodies = 5;
				DownloadedGoodies();
			} else {
				openKantor();
			}
		}
	};

	/**
	 * Requests posts from offset 0. ListPosts is opened with isFromCityBoard set.
	 */
	private OnClickListener onPostsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMorePosts(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};

	/**
	 * Requests deals from offset 0. ListDeals is started with the activity as context and no
	 * extra.
	 */
	private OnClickListener onDealsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreDeals(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
		}
	};


	/**
	 * Goodies pattern with code 1, which leads to openTransfer.
	 */
	private OnClickListener onAirportTransferClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDownloadedGoodies) {
				optionGoodies = 1;
				DownloadedGoodies();
			} else {
				openTransfer();
			}
		}
	};

	/**
	 * Goodies pattern with code 2, which leads to openTravelInsurance.
	 */
	private OnClickListener onTravelInsuranceClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDownloadedGoodies) {
				optionGoodies = 2;
				DownloadedGoodies();
			} else {
				openTravelInsurance();
			}
		}
	};

	/**
	 * Goodies pattern with code 6, which leads to openBooks. onCreate only attaches it in Polish
	 * mode.
	 */
	private OnClickListener onBooksClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isDownloadedGoodies) {
				optionGoodies = 6;
				DownloadedGoodies();
			} else {
				openBooks();
			}
		}
	};


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchplace_cityboard);

		// On a restart only the layout is set. No intent values are read, no listeners are
		// attached and no shared state changes, so the rest of onCreate runs only on a normal
		// start.
		if (isRestarting) {
			return;
		}

		Intent intent = getIntent();
		loginCode = intent.getIntExtra("loginCode", 0);
		// The goodies state is cleared on every normal start, so the first link tap on this board
		// downloads the goodies for the city now shown.
		isDownloadedGoodies = false;
		optionGoodies = 0;

		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);

		addresses = intent.getStringExtra("addresses");
		cityId = intent.getStringExtra("cityId");

		// A non-empty "addresses" extra replaces the shared city name. Otherwise the shared name
		// is copied in, and the lastIndexOf call below needs that value to be non-null.
		if (Utils.NotEmpty(addresses))
			DataManager.CurrentData.currentCityName = addresses;
		else
			addresses = DataManager.CurrentData.currentCityName;

		// Integer.parseInt throws NumberFormatException on text that is not a number. An empty
		// extra keeps the previous shared id.
		if (Utils.NotEmpty(cityId))
			DataManager.CurrentData.currentCityId = Integer.parseInt(cityId);

		// The short name is everything before the last comma. "Lyon, France" gives index 4 and
		// "Lyon", "A, B, C" gives "A, B", and a name without a comma gives -1 and is kept whole.
		int commaIndex = addresses.lastIndexOf(',');
		// currentCityShortName is stored in shared state because the photo and panorama tasks
		// build their screen titles from it.
		DataManager.CurrentData.currentCityShortName = commaIndex >= 0 ? addresses.substring(0, commaIndex) : addresses;
		tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(addresses);
		btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
		// A TextView's line count is only known after layout, so the check runs in a global layout
		// callback instead of right after setText.
		ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself only when the title wraps. A title that stays on one
				// line keeps the listener, which checks again on each layout pass.
				if (tvTitle.getLineCount() > 1) {
					tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);	
					tvTitle.setEllipsize(TextUtils.TruncateAt.END);
					btnRight.setVisibility(View.GONE);
				}
			}
		});

		// Each button is looked up in the inflated layout and given its listener. A missing id
		// would make findViewById return null and the setOnClickListener call would throw.
		Button startRecommendation = (Button) findViewById(R.id.btn_startRecommendation);
		startRecommendation.setOnClickListener(onStartRecommendationClick);
		Button btnHotels = (Button) findViewById(R.id.btnHotels);
		btnHotels.setOnClickListener(onHotelsClick);
		Button btnHowToGet = (Button) findViewById(R.id.btnHowToGet);
		btnHowToGet.setOnClickListener(onHowToGetClick);
		Button btnWeather = (Button) findViewById(R.id.btnWeather);
		btnWeather.setOnClickListener(onWeatherClick);
		Button btnHolidayRentals = (Button) findViewById(R.id.btnHolidayRentals);
		btnHolidayRentals.setOnClickListener(onHolidayRentalsClick);
		Button btnCommunity = (Button) findViewById(R.id.btnCommunity);
		btnCommunity.setOnClickListener(onCommunityClick);
		Button btnAttractions = (Button) findViewById(R.id.btnAttractions);
		btnAttractions.setOnClickListener(onAttractionsClick);
		Button btnPhoto = (Button) findViewById(R.id.btnPhoto);
		btnPhoto.setOnClickListener(onPhotoClick);
		Button btnThingsToDo = (Button) findViewById(R.id.btnThingsToDo);
		btnThingsToDo.setOnClickListener(onThingsToDoClick);
		Button btnPanoramas360 = (Button) findViewById(R.id.btnPanoramas360);
		btnPanoramas360.setOnClickListener(onPanoramas360Click);
		Button btnRestaurants = (Button) findViewById(R.id.btnRestaurants);
		btnRestaurants.setOnClickListener(onRestaurantsClick);
		Button btnPlaces = (Button) findViewById(R.id.btnPlaces);
		btnPlaces.setOnClickListener(onPlacesClick);
		Button btnRentCar = (Button) findViewById(R.id.btnRentCar);
		btnRentCar.setOnClickListener(onRentCarClick);
		// The vacation button is given onQTravelClick, so a tap follows the QTravel path described
		// on that listener.
		Button btnVacation = (Button) findViewById(R.id.btnVacation);
		btnVacation.setOnClickListener(onQTravelClick);
		Button btnKantor = (Button) findViewById(R.id.btnKantor);
		btnKantor.setOnClickListener(onKantorClick);
		Button btnFlights = (Button) findViewById(R.id.btnFlights);
		btnFlights.setOnClickListener(onFlightsClick);
		Button btnPosts = (Button) findViewById(R.id.btnPosts);
		btnPosts.setOnClickListener(onPostsClick);
		Button btnDeals = (Button) findViewById(R.id.btnDeals);
		btnDeals.setOnClickListener(onDealsClick);
		Button btnAirportTransfer = (Button) findViewById(R.id.btnAirportTransfer);
		btnAirportTransfer.setOnClickListener(onAirportTransferClick);
		Button btnTravelInsurance = (Button) findViewById(R.id.btnTravelInsurance);
		btnTravelInsurance.setOnClickListener(onTravelInsuranceClick);

		// The books row is shown and wired only in Polish mode. In any other mode btnBooks gets no
		// listener and the row keeps the visibility set in the layout.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			LinearLayout layOfBooks = (LinearLayout) findViewById(R.id.lay_of_books);
			layOfBooks.setVisibility(View.VISIBLE);
			Button btnBooks = (Button) findViewById(R.id.btnBooks);
			btnBooks.setOnClickListener(onBooksClick);
		}
		
		// Resumes the path the user chose before logging in. Only 3 and 4 lead anywhere, and both
		// calls come after all listeners are set.
		if (loginCode > 0) {
			if(loginCode == 3){
				goToHowToGet();
			}
			if(loginCode == 4){
				goToRecommendation();
			}
		}
	}

	/**
	 * Opens CityActivity with the name of the fragment to show and the city display name. The
	 * weather task and goToHowToGet use it.
	 */
	private void switchTo(String fragmentName) {
		Intent intent = new Intent(getApplicationContext(), CityActivity.class);
		intent.putExtra("fragment", fragmentName); 
		intent.putExtra("addresses", addresses);
		startActivity(intent);
	}

	public void onStart() {
		super.onStart();
		// setContext is called before activityStart, and again before activityStop below, so the
		// tracker is pointed at this activity for both events.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Sends only the city id. Which link opens afterwards depends on optionGoodies, which every
	 * caller sets just before this call.
	 */
	protected void DownloadedGoodies() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		new DownloadRecommendedGoodies(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
	}

	private void openBooks() {
		// Passes booksPLUrl to BrowserActivity as it is, with no empty check and no language
		// branch.
		String uri = DataManager.CurrentData.goodies.goodies.booksPLUrl;
		Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
		i.putExtra("url", uri);
		startActivity(i);
	}

	private void openTransfer() {
		// Picks one of three transfer URLs: Polish mode on a device whose lower-cased manufacturer
		// contains the tested substring, any other Polish-mode device, or any non-Polish mode.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			// toLowerCase makes the manufacturer match ignore case.
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				// An empty chosen URL shows the no-data message, and the browser is not opened.
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.transferPLMantaUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.transferPLMantaUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}		
			} else {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.transferPLUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.transferPLUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}
		} else {
			if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.transferENUrl)){
				String uri = DataManager.CurrentData.goodies.goodies.transferENUrl;
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);
			}else{
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	}

	private void openTravelInsurance() {
		// Same three-way choice as openTransfer, applied to the insurance URLs of the downloaded
		// goodies.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.insurancePLMantaUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.insurancePLMantaUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}		
			} else {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.insurancePLUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.insurancePLUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}
		} else {
			if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.insuranceENUrl)){
				String uri = DataManager.CurrentData.goodies.goodies.insuranceENUrl;
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);
			}else{
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	}

	private void openRentCar() {
		// Same three-way choice for the car rental URLs. As in the other openers, an empty URL
		// leads to the no-data message.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.rentCarPLMantaUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.rentCarPLMantaUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}		
			} else {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.rentCarPLUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.rentCarPLUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				} 
			}
		} else {
			if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.rentCarENUrl)){
				String uri = DataManager.CurrentData.goodies.goodies.rentCarENUrl;
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);
			}else{
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	}

	private void openKantor() {
		// Same three-way choice for the currency-exchange URLs, which the kantor button and
		// goodies code 5 lead to.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.currencyExchangePLMantaUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.currencyExchangePLMantaUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}		
			} else {
				if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.currencyExchangePLUrl)){
					String uri = DataManager.CurrentData.goodies.goodies.currencyExchangePLUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", uri);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}
		} else {
			if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.currencyExchangeENUrl)){
				String uri = DataManager.CurrentData.goodies.goodies.currencyExchangeENUrl;
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", uri);
				startActivity(i);
			}else{
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	}

	private void openVacation() {
		// The vacation link has a single URL with no language or manufacturer variant, checked
		// only for being empty.
		if(Utils.NotEmpty(DataManager.CurrentData.goodies.goodies.vacationUrl)){
			String uri = DataManager.CurrentData.goodies.goodies.vacationUrl;
			Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
			i.putExtra("url", uri);
			startActivity(i);
		}else{
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}				
	}

	/**
	 * Starts GoToRecommendation with the city id. That task opens RecommendationActivity whether
	 * its download succeeds or fails.
	 */
	private void goToRecommendation() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		new GoToRecommendation(SearchPlaceCityBoardActivity.this).execute(nameValuePairs);
	}

	private void goToHowToGet() {
		// Clears the how-to-get flag on RecommendedPlacesActivity before CityActivity shows the
		// "mRecommendationHowToGet" fragment, so the flag no longer reports an earlier download.
		RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;
		switchTo("mRecommendationHowToGet");
	}

	/**
	 * Fetches city information for the weather view. DoBackgroundWork returns null because the
	 * data lives in DataManager, so HandleCorrectResult does not read its argument.
	 */
	class DownloadInfoAboutCity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadInfoAboutCity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadInfoAboutCity(params);
			return null;
		}

		/**
		 * Any exception from the download only shows the no-data message, and the user stays on
		 * the board.
		 */
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			switchTo("mWeather");
		}
	}

	/**
	 * Downloads attractions into DataManager. On success it opens ListAttractions with
	 * isFromCityBoard set to true.
	 */
	class DownloadMoreAttractions extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadMoreAttractions(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationAttractionsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListAttractions.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads community entries. On success ListCommunity is started with the outer activity as
	 * context.
	 */
	class DownloadMoreCommunity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadMoreCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationCommunityM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(SearchPlaceCityBoardActivity.this, ListCommunity.class);
			startActivity(i);
		}
	}

	/**
	 * Downloads deals. On success ListDeals is started with the outer activity as context.
	 */
	class DownloadMoreDeals extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadMoreDeals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationDealsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(SearchPlaceCityBoardActivity.this,ListDeals.class);
			startActivity(i);
		}
	}

	/**
	 * Downloads holiday rentals. On success it opens ListHolidayRentals with the isFromCityBoard
	 * flag.
	 */
	class DownloadMoreHolidayRentals extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadMoreHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationHolidayRentalsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListHolidayRentals.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads hotels. On success it opens ListHotels with the isFromCityBoard flag.
	 */
	class DownloadMoreHotels extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadMoreHotels(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationHotelsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListHotels.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads places. On success it opens ListPlaces with the isFromCityBoard flag.
	 */
	class DownloadMorePlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		public DownloadMorePlaces(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationPlacesM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListPlaces.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads posts. On success it opens ListPosts with the isFromCityBoard flag.
	 */
	class DownloadMorePosts extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		public DownloadMorePosts(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationPostsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListPosts.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads the QTravel page. On success it opens ListQTravel with the isFromCityBoard flag.
	 */
	class DownloadMoreQTravel extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		public DownloadMoreQTravel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadQTravel(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListQTravel.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads restaurants. On success it opens ListRestaurants with the isFromCityBoard flag.
	 */
	class DownloadMoreRestaurants extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		public DownloadMoreRestaurants(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationRestaurantsM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListRestaurants.class);
			i.putExtra("isFromCityBoard", true);
			startActivity(i);
		}
	}

	/**
	 * Downloads things to do. On success ListThingsToDo is started with no extras.
	 */
	class DownloadMoreThingsToDo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		public DownloadMoreThingsToDo(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationThingsToDoM(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(SearchPlaceCityBoardActivity.this, ListThingsToDo.class);
			startActivity(i);
		}
	}

	/**
	 * Downloads the goodies URLs into DataManager.CurrentData.goodies, which all the open methods
	 * read from.
	 */
	class DownloadRecommendedGoodies extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadRecommendedGoodies(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendationGoodies(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Marked as downloaded before any link opens. Later taps then skip the download even
			// if the chosen URL turns out empty.
			isDownloadedGoodies = true;

			// Codes 1 to 6 map to transfer, insurance, car rental, vacation, currency exchange and
			// books. Code 0, set by onCreate, matches no branch and opens nothing.
			if (optionGoodies == 1) {
				openTransfer();
			} else if (optionGoodies == 2) {
				openTravelInsurance();
			} else if (optionGoodies == 3) {
				openRentCar();
			} else if (optionGoodies == 4) {
				openVacation();
			} else if (optionGoodies == 5) {
				openKantor();
			} else if (optionGoodies == 6) {
				openBooks();
			}
		}
	}

	/**
	 * Runs the same photos-and-panoramas download as the photo button. Success opens
	 * ListPanoramas.
	 */
	class DownloadRecommendedPanoramas extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadRecommendedPanoramas(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The title is the short city name plus a fixed English suffix, so "Lyon" gives "Lyon
			// panoramas".
			String nameAndCount = DataManager.CurrentData.currentCityShortName + " panoramas";	
			Intent intent = new Intent(getApplicationContext(), ListPanoramas.class);
			intent.putExtra("NameAndCount", nameAndCount);
			startActivity(intent);
		}
	}

	class DownloadRecommendedPhotosPanoramas extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public DownloadRecommendedPhotosPanoramas(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The title uses the localized photos string, so "Lyon" gives "Lyon " followed by that
			// string.
			String nameAndCount = DataManager.CurrentData.currentCityShortName + " " + getString(R.string.photos);	
			// Cleared before ImageGridActivity opens, which marks the grid as showing city photos
			// and not the user's own photos.
			DataManager.CurrentData.isFromMyPhotos = false;
			Intent intent = new Intent (getApplicationContext(), ImageGridActivity.class);				
			intent.putExtra("NameAndCount", nameAndCount);
			startActivity(intent);
		}
	}

	/**
	 * Downloads flight ticket data for the position and city, then opens the matching ticket page
	 * in BrowserActivity.
	 */
	class DownloadTicket extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		/**
		 * Set in HandleCorrectResult and passed on as the "url" extra.
		 */
		String uri;
		FragmentActivity ctx;
		public DownloadTicket(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadTicket(params);
			return null;
		}

		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Same three-way choice as the goodies openers: Polish mode with the tested
			// manufacturer substring, other Polish mode, or non-Polish. No empty check is made
			// before the browser opens.
			if (MethodManager.CurrentData.isPolishLanguageOfApp())
				if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
					uri = DataManager.CurrentData.ticketFlight.flight.butTicketsUrlPLManta;
				}else				
					uri = DataManager.CurrentData.ticketFlight.flight.buyTicketsUrlPL;
			else
				uri = DataManager.CurrentData.ticketFlight.flight.buyTicketsUrlEN;
			Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
			i.putExtra("url", uri);
			// An extra boolean "loty" set to true is passed along with the URL.
			i.putExtra("loty", true);
			startActivity(i);
		}
	}

	/**
	 * Fetches city information, then clears all twelve downloaded flags on
	 * RecommendedPlacesActivity and opens RecommendationActivity.
	 */
	class GoToRecommendation extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		public GoToRecommendation(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)throws Exception {
			DataManager.CurrentData.DownloadInfoAboutCity(params);
			return null;
		}

		/**
		 * On failure it still clears the same flags and opens RecommendationActivity, so a failed
		 * city download does not stop the user from reaching recommendations.
		 */
		public void HandleException(Exception e) {
			RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
			RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
			RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
			RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
			RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
			RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
			RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
			RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
			RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;
			Intent intent = new Intent(ctx, RecommendationActivity.class);
			ctx.startActivity(intent);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Every flag is reset so that no earlier download is reported as done for the city now
			// shown.
			RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
			RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
			RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
			RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
			RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
			RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
			RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
			RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
			RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
			RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;
			Intent intent = new Intent(ctx, RecommendationActivity.class);
			ctx.startActivity(intent);
		}
	}

}
