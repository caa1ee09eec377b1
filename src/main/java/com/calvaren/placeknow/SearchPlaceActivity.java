/*
 * Shows a search menu whose buttons either open another screen directly or first run a background
 * download and then open a result screen. The location-based buttons read the best current fix
 * from LocationGetter and copy it into the activity's coordinate fields. They send it as latitude
 * and longitude parameters to an inner task, and on success that task opens the next screen. With
 * no fix they show a PickerInfo dialog instead. The two tour-type buttons appear only when the app
 * language is Polish, and they record the chosen type in a field that the download task reads when
 * it finishes.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
import com.test.ar.ArsActivity;

import org.apache.http.message.BasicNameValuePair;

public class SearchPlaceActivity extends BaseActivityWithRestart {
	/**
	 * Coordinates of the last fix a location button used; they stay 0.0 until one finds a fix.
	 * DownloadMyLocation reads them after its download to pass to the map screen, so they must be
	 * set before that task starts.
	 */
	double nLatitude;
	double nLongitude;
	/**
	 * Tour type of the last tour-button press. DownloadMoreQTravel reads it only when it finishes,
	 * not when it starts, so a second press before the first task ends changes what the first task
	 * passes on.
	 */
	String qtravelType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_searchplace);
		// Listeners and visibility are set only when isRestarting is false; otherwise the layout
		// is set again but nothing here is wired.
		if (!isRestarting) {
			View viewActionBar = findViewById(R.id.action_bar);
			
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			TextView tvTitle = (TextView) viewActionBar
					.findViewById(R.id.textT);
			tvTitle.setText(R.string.search_place);

			Button btnSearchCity = (Button) findViewById(R.id.btn_searchCity);
			btnSearchCity.setOnClickListener(onSearchCityClick);

			Button btnNearbyCities = (Button) findViewById(R.id.btn_nearbyCities);
			btnNearbyCities.setOnClickListener(onBtnNearbyCities);

			Button myLocation = (Button) findViewById(R.id.btn_myLocation);
			myLocation.setOnClickListener(onMyLocationClick);

			Button btnCamera = (Button) findViewById(R.id.btn_UseCamera);
			btnCamera.setOnClickListener(onCameraClick);
			
			// The tour buttons and their heading are shown and given listeners only in this
			// branch, so in any other language they keep the layout's visibility and have no click
			// handling.
			if(MethodManager.CurrentData.isPolishLanguageOfApp()){
				Button btnLastMinute = (Button)findViewById(R.id.btnLastMinute);
				btnLastMinute.setVisibility(View.VISIBLE);
				btnLastMinute.setOnClickListener(onLastMinuteClick);
				
				Button btnZeZwiedzaniem = (Button)findViewById(R.id.btnZeZwiedzaniem);
				btnZeZwiedzaniem.setVisibility(View.VISIBLE);
				btnZeZwiedzaniem.setOnClickListener(onZeZwiedzaniemClick);
				
				TextView tvWycieczki = (TextView)findViewById(R.id.tvWycieczki);
				tvWycieczki.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	/**
	 * Asks for page 1 of type "last" and stores the same string, so the list screen receives the
	 * type that was actually requested; the sent value and the stored one must be kept equal.
	 */
	private OnClickListener onLastMinuteClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs=new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("page", "1"));
			nameValuePairs.add(new BasicNameValuePair("type", "last"));
			qtravelType = "last";
			
			new DownloadMoreQTravel(SearchPlaceActivity.this).execute(nameValuePairs);
		}
		
	};
	/**
	 * Same flow as the last-minute button, with the type "zwiedzanie" both sent and stored.
	 */
	private OnClickListener onZeZwiedzaniemClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs=new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("page", "1"));
			nameValuePairs.add(new BasicNameValuePair("type", "zwiedzanie"));
			qtravelType = "zwiedzanie";
			
			new DownloadMoreQTravel(SearchPlaceActivity.this).execute(nameValuePairs);
		}
		
	};
	
	/**
	 * Location gathering is started with the value 100 on every resume, not only on create, so a
	 * fix may be ready when a location button is pressed after coming back to this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LocationGetter.StartGettingLocationForPrecision(getApplicationContext(), 100);
	}
	
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SearchPlaceActivity.this.finish();
		}
	};

	/**
	 * With a fix, its coordinates go to DownloadMyLocation. With none, PickerInfo opens with
	 * action 3, the same code the camera and nearby-cities buttons use when no fix exists.
	 */
	private OnClickListener onMyLocationClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Location l = LocationGetter.GetCurrentBestLocation();
			if (l != null) {
				nLatitude = l.getLatitude();
				nLongitude = l.getLongitude();

				RestInputParams nameValuePairs = new RestInputParams();
				nameValuePairs.add(new BasicNameValuePair("latitude",
						String.valueOf(nLatitude)));
				nameValuePairs.add(new BasicNameValuePair("longitude",
						String.valueOf(nLongitude)));
				new DownloadMyLocation(SearchPlaceActivity.this).execute(nameValuePairs);
			} else {
				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 3);
				newFragment.setArguments(b);
				newFragment.show(SearchPlaceActivity.this
						.getSupportFragmentManager(), "pickerinfo");
			}
		}
	};

	/**
	 * The camera feature is checked first. Without it, PickerInfo opens with action 2 and no
	 * location is read. With it, the flow matches the my-location button but runs DownloadMyAr, so
	 * action 3 still appears when there is no fix.
	 */
	private OnClickListener onCameraClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!getApplicationContext().getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA)) {
				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 2);
				newFragment.setArguments(b);
				newFragment.show(SearchPlaceActivity.this
						.getSupportFragmentManager(), "pickerinfo");
			} else {

				Location l = LocationGetter.GetCurrentBestLocation();
				if (l != null) {
					nLatitude = l.getLatitude();
					nLongitude = l.getLongitude();

					RestInputParams nameValuePairs = new RestInputParams();
					nameValuePairs.add(new BasicNameValuePair("latitude",
							String.valueOf(nLatitude)));
					nameValuePairs.add(new BasicNameValuePair("longitude",
							String.valueOf(nLongitude)));
					new DownloadMyAr(SearchPlaceActivity.this).execute(nameValuePairs);
				} else {
					DialogFragment newFragment = new PickerInfo();
					Bundle b = new Bundle();
					b.putInt("action", 3);
					newFragment.setArguments(b);
					newFragment.show(SearchPlaceActivity.this
							.getSupportFragmentManager(), "pickerinfo");
				}
			}
		}
	};

	/**
	 * Needs no download or location: it opens AddPhotoStep1Activity with isFromSearchPlace set to
	 * true.
	 */
	private OnClickListener onSearchCityClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent s = new Intent(getApplicationContext(),
					AddPhotoStep1Activity.class);
			s.putExtra("isFromSearchPlace", true);
			startActivity(s);
		}
	};

	/**
	 * Sends the current fix to DownloadNearbyCities, or shows PickerInfo action 3 when
	 * LocationGetter has no location yet.
	 */
	private OnClickListener onBtnNearbyCities = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Location l = LocationGetter.GetCurrentBestLocation();
			if (l != null) {
				nLatitude = l.getLatitude();
				nLongitude = l.getLongitude();

				RestInputParams nameValuePairs = new RestInputParams();
				nameValuePairs.add(new BasicNameValuePair("latitude",
						String.valueOf(nLatitude)));
				nameValuePairs.add(new BasicNameValuePair("longitude",
						String.valueOf(nLongitude)));
				new DownloadNearbyCities(SearchPlaceActivity.this).execute(nameValuePairs);
			} else {
				DialogFragment newFragment = new PickerInfo();
				Bundle b = new Bundle();
				b.putInt("action", 3);
				newFragment.setArguments(b);
				newFragment.show(SearchPlaceActivity.this
						.getSupportFragmentManager(), "pickerinfo");
			}
		}
	};

	/**
	 * The analytics start here and the stop in onStop form a pair for each visible period of the
	 * activity.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * DoBackgroundWork hands the parameters to DataManager.CurrentData and returns null, so the
	 * downloaded data reaches the next screen only through that shared object. HandleCorrectResult
	 * ignores its null argument and just opens NearbyCitiesActivity.
	 */
	class DownloadNearbyCities extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadNearbyCities(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadNearbyCities(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			Intent i = new Intent(this.ctx, NearbyCitiesActivity.class);

			startActivity(i);
		}
	}

	/**
	 * Same pattern as DownloadNearbyCities: results go through DataManager.CurrentData, and
	 * success opens ArsActivity with no extras.
	 */
	class DownloadMyAr extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DownloadMyAr(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadPlacesForAugmentedReality(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent s = new Intent(getApplicationContext(), ArsActivity.class);
			startActivity(s);
		}
	}

	/**
	 * On failure it shows the fixed nodata string centred. On success it passes the outer
	 * nLatitude and nLongitude as pLat and pLon, the values set by onMyLocationClick just before
	 * the task started.
	 */
	class DownloadMyLocation extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMyLocation(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadMyLocationMap(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			Intent i = new Intent(ctx, MyLocationMap.class);
			i.putExtra("pLat", nLatitude);
			i.putExtra("pLon", nLongitude);
			startActivity(i);
			
		}
	}
	/**
	 * Results are stored by DataManager.CurrentData. Success opens ListQTravel with
	 * isFromCityBoard set to true and with qtravelType read at that moment.
	 */
	class DownloadMoreQTravel extends
	AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreQTravel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadQTravel(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), ListQTravel.class);
			i.putExtra("isFromCityBoard", true);
			i.putExtra("type", qtravelType);
			startActivity(i);	
		}
	}
}
