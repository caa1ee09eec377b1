/*
 * Lets the user choose a place, either for a photo being added or for a city search, by typing
 * into an autocomplete field filled from GeoNames searches. onCreate reads intent extras to pick
 * one of the two modes. In photo mode with a known location, it runs SearchWhereWasTakenPhoto to
 * prefill the field from DataManager.CurrentData.geoCity. Each text change starts a PlacesTask,
 * which refills five static parallel lists that back the dropdown. Picking a suggestion forwards
 * that row's coordinates and geonameId; the Enter button forwards the typed text with the photo's
 * own coordinates and the geoCity id.
 */
package com.calvaren.placeknow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.Utils;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.SharedConnection;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Recycle")
public class AddPhotoStep1Activity extends BaseActivityWithRestart {

	AutoCompleteTextView autoLocation;

	View viewActionBar;
	TextView tvTitle;
	TextView btnEnter;

	/**
	 * Replaced by a new instance each time a PlacesTask finishes, so listeners must read this
	 * field when they run rather than keep an earlier reference.
	 */
	ArrayAdapter<String> adapter;

	// Ustawianie geo danych
	public static ArrayList<String> suggestedArray = new ArrayList<String>();
	/**
	 * The five lists are kept in step, so index i in each describes the same suggestion; being
	 * static, they are shared by every instance of this activity.
	 */
	public static ArrayList<String> suggestedArrayGeonameId = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayCountryCode = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayLat = new ArrayList<String>();
	public static ArrayList<String> suggestedArrayLng = new ArrayList<String>();
	/**
	 * The most recent search, kept so the next keystroke can cancel it before starting another.
	 */
	PlacesTask placesTask;

	/**
	 * Set only in photo mode, and read only there.
	 */
	Boolean isLocation;

	private String filePath;

	private Boolean isFromSearchPlace;
	
	/**
	 * Coordinates from the intent, 0 when the extra is absent; the Enter button forwards them
	 * unchanged.
	 */
	private double photoLatitude;
	private double photoLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addphoto_step1);
		// When isRestarting is true, only the layout is set and no fields, listeners or requests
		// are set up.
		if (!isRestarting) {
			Intent intent = getIntent();

			isFromSearchPlace = false;
			isFromSearchPlace = intent.getBooleanExtra("isFromSearchPlace",
					false);

			viewActionBar = findViewById(R.id.action_bar);
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			btnEnter = (TextView) findViewById(R.id.btnEnter);

			// In search mode Enter is hidden and disabled, so the user can move on only by picking
			// a suggestion.
			if (isFromSearchPlace) {
				tvTitle.setText(R.string.search_city);
				btnEnter.setVisibility(View.GONE);

				btnEnter.setEnabled(false);
			} else {
				// The shared DataManager, connection and Utils are initialized before
				// SearchWhereWasTakenPhoto below calls into DataManager.
				DataManager.CurrentData
						.Initialize(getApplicationContext());

				SharedConnection.Connection
						.Initialize("https://newapi.example-service.example/api/");

				Utils.InitUtils(this.getApplicationContext(), true);

				btnEnter.setVisibility(View.VISIBLE);

				String titleActionBar = intent.getStringExtra("actionBarTitle");

				tvTitle.setText(titleActionBar);

				filePath = intent.getStringExtra("filePath");

				// The path is kept both here, to be forwarded in extras, and in DataManager.
				DataManager.CurrentData.filePathToUpload = filePath;

				photoLatitude = intent.getDoubleExtra(
						"photoLatitude", 0);
				photoLongitude = intent.getDoubleExtra(
						"photoLongitude", 0);
				isLocation = intent.getBooleanExtra("isLocation",
						false);

				btnEnter.setOnClickListener(onBtnEnterClick);

				// With a known location, the coordinates are sent as strings (52.23 becomes
				// "52.23") and Enter stays enabled; otherwise Enter is disabled, so only a picked
				// suggestion, which carries its own coordinates, leads on.
				if (isLocation) {
					RestInputParams nameValuePairs = new RestInputParams();
					nameValuePairs.add(new BasicNameValuePair("latitude", String
							.valueOf(photoLatitude)));
					nameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(photoLongitude)));

					new SearchWhereWasTakenPhoto(this)
							.execute(nameValuePairs);
				} else {
					btnEnter.setEnabled(false);
				}
			}

			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText(R.string.cancel);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			autoLocation = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

			// The adapter is backed directly by suggestedArray, so filling that list fills the
			// dropdown.
			adapter = new ArrayAdapter<String>(this, R.layout.autolay,
					suggestedArray);
			adapter.setNotifyOnChange(true);

			autoLocation.setAdapter(adapter);

			autoLocation.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// isPerformingCompletion skips the change caused by choosing a suggestion,
					// which would otherwise clear the lists the click handler is about to read;
					// the length test means "Par" starts a search but "Pa" does not.
					if (!autoLocation.isPerformingCompletion()
							&& s.length() > 2) {
						// All five lists are cleared together so their indexes stay aligned.
						adapter.clear();
						suggestedArray.clear();
						suggestedArrayGeonameId.clear();
						suggestedArrayCountryCode.clear();
						suggestedArrayLat.clear();
						suggestedArrayLng.clear();

						// A cancelled AsyncTask does not run onPostExecute, so results from an
						// older, slower query are not appended.
						if (placesTask != null)
							placesTask.cancel(true);
						placesTask = new PlacesTask();
						placesTask.execute(s.toString());

					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}

			});

			autoLocation.setOnItemClickListener(onAutoLocationClick);

			// After 200 ms the field is focused, the soft keyboard is requested, and a synthetic
			// down/up tap at (0,0) is sent to the field.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					autoLocation.requestFocus();
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMgr.showSoftInput(autoLocation,
							InputMethodManager.SHOW_IMPLICIT);

					// Simulated tap so the drop-down reacts to the focused field
					autoLocation.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(), SystemClock
									.uptimeMillis(), MotionEvent.ACTION_DOWN,
							0, 0, 0));
					autoLocation.dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_UP, 0, 0, 0));

				}
			}, 200);
		}
	}
	
	/**
	 * The analytics tracker is started and stopped in step with the activity's visibility.
	 */
	@Override
	public void onStart() {
		super.onStart();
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

	}

	private AdapterView.OnItemClickListener onAutoLocationClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Utils.HideKeyboard(AddPhotoStep1Activity.this);

			String addresses = (String) parent.getAdapter()
					.getItem(position);
			// The typed text may have narrowed the dropdown; the parallel lists are indexed by the
			// picked text.
			position = suggestedArray.indexOf(addresses);

			// Search mode forwards the display text and geonameId; photo mode parses the row's
			// coordinate strings, so "50.06" becomes 50.06.
			if (isFromSearchPlace) {
				Intent intent = new Intent(getApplicationContext(),
						SearchPlaceCityBoardActivity.class);

				intent.putExtra("addresses", addresses);
				intent.putExtra("cityId",
						suggestedArrayGeonameId.get(position));

				startActivity(intent);
			} else {
				Intent step2intent = new Intent(getApplicationContext(),
						AddPhotoDetailsActivity.class);

				double latitude = Double
						.parseDouble(suggestedArrayLat.get(position));

				step2intent.putExtra("photoLatitude", latitude);

				double longitude = Double
						.parseDouble(suggestedArrayLng.get(position));

				step2intent.putExtra("photoLongitude", longitude);

				step2intent.putExtra("actionBarTitle",
						getString(R.string.add_photo));

				step2intent.putExtra("filePath", filePath);

				// ustawienia geo danych
				step2intent.putExtra("addresses", addresses);

				step2intent.putExtra("cityId",
						suggestedArrayGeonameId.get(position));

				startActivity(step2intent);
			}

		}
	};

	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();

		}
	};

	/**
	 * The network read runs in doInBackground, and the parsing into the shared lists runs in
	 * onPostExecute on the UI thread, where the adapter backed by those lists is used.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String> {

		JSONArray ja;

		@Override
		protected String doInBackground(String... place) {
			try {
				// Limits results to populated-place feature codes and 10 rows, and URL-encodes the
				// prefix, so "São" is sent as "S%C3%A3o".
				URL geonamesUrl = new URL(
						"http://api.geonames.org/searchJSON?featureCode=PPLC&featureCode=PPLA&featureCode=PPLA2&featureCode=PPLA3&featureCode=PPLA4&featureCode=PPL&username=YOUR_GEONAMES_USERNAME&maxRows=10&name_startsWith="
								+ URLEncoder.encode(place[0], "UTF-8"));

				URLConnection tc = geonamesUrl.openConnection();

				String line;
				StringBuffer sb = new StringBuffer();

				// The reader, and with it the connection's stream, is closed also when a read fails.
				try (BufferedReader in = new BufferedReader(new InputStreamReader(
						tc.getInputStream()))) {
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
				}

				// The parsed array is kept in ja; doInBackground always returns null, so
				// onPostExecute reads ja instead of its argument.
				JSONObject jObject = new JSONObject(sb.toString());
				ja = new JSONArray(jObject.getString("geonames"));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {

				e.printStackTrace();
			}
			// On any error ja stays null and the loop in onPostExecute runs zero times.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Each row appends to all five lists in the same order; the display text is "name,
				// countryName", as in "Paris, France". A JSONException stops the loop, and the
				// finally block still rebinds.
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject jo = (JSONObject) ja.get(i);
					String data = jo.getString("name") + ", "
							+ jo.getString("countryName");
					suggestedArray.add(data);

					String dataGeonameId = jo.getString("geonameId");
					suggestedArrayGeonameId.add(dataGeonameId);

					String dataCountryCode = jo.getString("countryCode");
					suggestedArrayCountryCode.add(dataCountryCode);

					String dataLat = jo.getString("lat");
					suggestedArrayLat.add(dataLat);

					String dataLng = jo.getString("lng");
					suggestedArrayLng.add(dataLng);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Setting a new adapter over the same list makes the field show the refreshed
				// dropdown.
				adapter = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.autolay, suggestedArray);
				autoLocation.setAdapter(adapter);

				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Klasa uruchamiana na czas wywolywania
	 * SearchWhereWasTakenPhoto()
	 */
	class SearchWhereWasTakenPhoto
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		/**
		 * The background call stores its answer in DataManager.CurrentData.geoCity rather than
		 * returning it, so DoBackgroundWork returns null and HandleCorrectResult reads the shared
		 * state.
		 */
		public SearchWhereWasTakenPhoto(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... nameValuePairs)
				throws Exception {
			DataManager.CurrentData
					.SearchWhereWasTakenPhoto(nameValuePairs);
			return null;
		}

		/**
		 * Empty, so a failed lookup leaves the field as it was and the user types a place instead.
		 */
		@Override
		public void HandleException(Exception e) {

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Zmiana adresowa na podstawsie GPS
			String location = DataManager.CurrentData.geoCity.position.name
					+ ", " + DataManager.CurrentData.geoCity.position.countryName;
			// setText is not a completion, so text longer than two characters also starts a
			// PlacesTask.
			autoLocation.setText(location);
		}
	}

	private View.OnClickListener onBtnEnterClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isFromSearchPlace) {
				Intent intent = new Intent(getApplicationContext(),
						SearchPlaceCityBoardActivity.class);

				intent.putExtra("addresses", autoLocation.getText().toString());

				startActivity(intent);
			} else {
				Intent step2intent = new Intent(getApplicationContext(),
						AddPhotoDetailsActivity.class);

				// isLocation is forwarded only when true.
				if (isLocation) {
					step2intent.putExtra("isLocation", true);
				}

				step2intent.putExtra("actionBarTitle",
						getString(R.string.add_photo));

				step2intent.putExtra("filePath", filePath);

				step2intent.putExtra("photoLatitude", photoLatitude);
				step2intent.putExtra("photoLongitude", photoLongitude);

				// ustawienia geo danych
				step2intent.putExtra("addresses", autoLocation.getText()
						.toString());

				// The id comes from the geoCity set by SearchWhereWasTakenPhoto, not from the
				// suggestion lists; the typed text is not matched against them.
				step2intent.putExtra("cityId", String.valueOf(DataManager.CurrentData.geoCity.position.geonameId));

				startActivity(step2intent);
			}
		}
	};

}
