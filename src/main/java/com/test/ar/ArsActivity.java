/*
 * Shows an augmented-reality view whose markers come from a places download, and lets the user
 * open details for a touched marker. On start, on each location change and on zoom, updateData
 * sends the current latitude and longitude through getData to DownloadMyAr, which runs on a
 * single-thread executor. When that download succeeds, updateMarkers rebuilds the markers from
 * DataManager.CurrentData through LocalDataSource and adds them to ARData. Touching a marker
 * builds request parameters from its id and numeric type and runs DownloadDetailPlaces. That type
 * then picks both the detail download and the detail screen started afterwards.
 */
package com.test.ar;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithExceptionHandler;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.placeknow.DetailAttractions;
import com.calvaren.placeknow.DetailDeals;
import com.calvaren.placeknow.DetailHolidayRental;
import com.calvaren.placeknow.DetailHotel;
import com.calvaren.placeknow.DetailPlaces;
import com.calvaren.placeknow.DetailRestaurants;
import com.calvaren.placeknow.PanoramaDetailsActivity;
import com.calvaren.placeknow.PhotoDetailsActivity;
import com.calvaren.placeknow.R;
import com.calvaren.tools.Utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;

public class ArsActivity extends AugmentedActivity {
	private static final String TAG = "ArsActivity";
	private static final String locale = "en";
	/**
	 * Capacity one: while one task runs and one waits, any further submission is rejected, and
	 * updateData catches that and logs a warning.
	 */
	private static final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(1);
	/**
	 * One core and one maximum thread, so downloads run one at a time; being static, the pool and
	 * queue are shared by every instance of this activity.
	 */
	private static final ThreadPoolExecutor exeService = new ThreadPoolExecutor(1, 1, 20, TimeUnit.SECONDS, queue);
	private static final Map<String, NetworkDataSource> sources = new ConcurrentHashMap<String, NetworkDataSource>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Resources argument is only checked for null; the markers come from whatever
		// DataManager.CurrentData already holds.
		LocalDataSource localData = new LocalDataSource(getResources());
		ARData.addMarkers(localData.getMarkers());

		// The zoom bar starts hidden; the showZoomBar menu item toggles it to visible.
		zoomLayout.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		// Refreshes markers around the last known location each time the activity becomes visible;
		// getCurrentLocation must not return null here.
		Location last = ARData.getCurrentLocation();
		updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());

		EasyTracker.getInstance().activityStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "onOptionsItemSelected() item=" + item);
		// Each toggle flips its flag and relabels the item with the action the next tap performs;
		// true is returned for every item, handled or not.
		switch (item.getItemId()) {
		case R.id.showRadar:
			showRadar = !showRadar;
			item.setTitle((showRadar ? "Hide" : "Show") + " Radar");
			break;
		case R.id.showZoomBar:
			showZoomBar = !showZoomBar;
			item.setTitle((showZoomBar ? "Hide" : "Show") + " Zoom Bar");
			zoomLayout.setVisibility(showZoomBar ? View.VISIBLE : View.GONE);
			break;
		case R.id.exit:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		updateData(location.getLatitude(), location.getLongitude(), location.getAltitude());
	}

	@Override
	protected void markerTouched(Marker marker) {
		// The marker type is a numeric string, e.g. "5" as built by LocalDataSource; a non-numeric
		// type throws NumberFormatException here.
		int type = Integer.valueOf(marker.getType());
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", marker.getId()));
			 
			// Types 5 and 8 add a source value (1 and 2), types 0 and 10 add a type value (normal
			// and business); any other type sends only the id.
			if (type == 5){
				nameValuePairs.add(new BasicNameValuePair("source", "1"));
			} else if (type == 8){
				nameValuePairs.add(new BasicNameValuePair("source", "2"));
			} else if (type == 0){
				nameValuePairs.add(new BasicNameValuePair("type", "normal"));
			} else if (type == 10){
				nameValuePairs.add(new BasicNameValuePair("type", "business"));
			}
			// The type is passed on so the task can pick the matching download and detail screen.
			new DownloadDetailPlaces(this, type).execute(nameValuePairs);
	}

	@Override
	protected void updateDataOnZoom() {
		super.updateDataOnZoom();
		Location last = ARData.getCurrentLocation();
		updateData(last.getLatitude(), last.getLongitude(), last.getAltitude());
	}

	/**
	 * The altitude is accepted but never sent. When the queue is full, executeOnExecutor throws
	 * RejectedExecutionException and this request is dropped rather than retried; the next
	 * location change or zoom tries again.
	 */
	private void updateData(final double lat, final double lon, final double alt) {
		try {
			getData(lat, lon);
		} catch (RejectedExecutionException rej) {
			Log.w(TAG, "Not running new download Runnable, queue is full.");
		} catch (Exception e) {
			Log.e(TAG, "Exception running download Runnable.", e);
		}
	}
	
	public void getData(double lat, double lon) {
		RestInputParams nameValuePairs = new RestInputParams();
	    nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
	    nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(lon)));
		// executeOnExecutor puts the task on the shared one-thread pool instead of the default
		// executor, and that pool is what limits how many downloads run at once.
		new DownloadMyAr().executeOnExecutor(exeService, nameValuePairs);
	}
	
	/**
	 * Reads only DataManager.CurrentData. Returns false without touching ARData if building the
	 * markers throws NullPointerException, and true once the markers are added.
	 */
	private static boolean updateMarkers() {
		LocalDataSource localData = new LocalDataSource();
		List<Marker> markers = null;
		boolean result = false;
		try {
			markers = localData.getMarkers();
		} catch (NullPointerException ex) {
			return result;
		}
		
		ARData.addMarkers(markers);

		result = true;
		return result;
	}

	/**
	 * Fetches details for a touched marker and then opens the matching screen; the activity given
	 * to the constructor goes to the base class.
	 */
	class DownloadDetailPlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		int typeOfAction = 0;
		
		public DownloadDetailPlaces(FragmentActivity ctx, int type) {
			super(ctx);
			typeOfAction = type;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// Types 5 and 8 share DownloadDetailPlaces, and types 0 and 10 share
			// DownloadDetailAttractions; they differ only by the parameters markerTouched added.
			// An unlisted type downloads nothing.
			if(typeOfAction == 0){
				DataManager.CurrentData.DownloadDetailAttractions(params);
			}else if(typeOfAction == 1){
				DataManager.CurrentData.GetPhotoInfo(params);
			}else if(typeOfAction == 2){
				DataManager.CurrentData.DownloadDetailHotel(params);
			}else if(typeOfAction == 3){		
				DataManager.CurrentData.DownloadDetailRestaurants(params);
			}else if(typeOfAction == 4){
				DataManager.CurrentData.GetPanoramaInfo(params);
			}else if(typeOfAction == 5){
				DataManager.CurrentData.DownloadDetailPlaces(params);
			}else if(typeOfAction == 6){
				DataManager.CurrentData.DownloadDetailDeal(params);
			}else if(typeOfAction == 7){
				DataManager.CurrentData.DownloadDetailHolidayRentals(params);
			}else if(typeOfAction == 8){
				DataManager.CurrentData.DownloadDetailPlaces(params);
			} else if(typeOfAction == 10){
				DataManager.CurrentData.DownloadDetailAttractions(params);
			}
			
			// The downloads keep their results in DataManager.CurrentData; null is returned here,
			// and HandleCorrectResult never reads its argument.
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Each branch mirrors the download branch of the same type. Only type 6 starts its
			// screen without the fromGeoMap extra, and type 1 also sets isFromSavedPlaces.
			if(typeOfAction == 0){
				Intent intentAttractions = new Intent(getApplicationContext(), DetailAttractions.class);
				intentAttractions.putExtra("fromGeoMap", true);
				startActivity(intentAttractions);
			}else if(typeOfAction == 1){
				Intent photoDetailsIntent = new Intent(getApplicationContext(), PhotoDetailsActivity.class);
				photoDetailsIntent.putExtra("fromGeoMap", true);
				photoDetailsIntent.putExtra("isFromSavedPlaces", true);
				startActivity(photoDetailsIntent);
			}else if(typeOfAction == 2){
				Intent intentHotel = new Intent(getApplicationContext(), DetailHotel.class);
				intentHotel.putExtra("fromGeoMap", true);
				startActivity(intentHotel);
			}else if(typeOfAction == 3){
				Intent intentRestaurants = new Intent(getApplicationContext(), DetailRestaurants.class);
				intentRestaurants.putExtra("fromGeoMap", true);
				startActivity(intentRestaurants);
			}else if(typeOfAction == 4){
				Intent panoramaDetailsIntent = new Intent(getApplicationContext(), PanoramaDetailsActivity.class);
				panoramaDetailsIntent.putExtra("fromGeoMap", true);
				startActivity(panoramaDetailsIntent);
			}else if(typeOfAction == 5){
				Intent placesDetailsIntent = new Intent(getApplicationContext(), DetailPlaces.class);
				placesDetailsIntent.putExtra("fromGeoMap", true);
				startActivity(placesDetailsIntent);
			}else if(typeOfAction == 6){
				Intent dealDetailsIntent = new Intent(getApplicationContext(), DetailDeals.class);
				startActivity(dealDetailsIntent);
			}else if(typeOfAction == 7){
				Intent hdetailsIntent = new Intent(getApplicationContext(), DetailHolidayRental.class);
				hdetailsIntent.putExtra("fromGeoMap", true);
				startActivity(hdetailsIntent);
			}else if(typeOfAction == 8){
				Intent placesDetailsIntent = new Intent(getApplicationContext(), DetailPlaces.class);
				placesDetailsIntent.putExtra("fromGeoMap", true);
				startActivity(placesDetailsIntent);
			}  else if(typeOfAction == 10){
				Intent intentAttractions = new Intent(getApplicationContext(), DetailAttractions.class);
				intentAttractions.putExtra("fromGeoMap", true);
				startActivity(intentAttractions);
			}
		}
	}
	
	/**
	 * Downloads the places around the given coordinates; on success the markers are rebuilt from
	 * the stored data.
	 */
	class DownloadMyAr extends AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {
		public DownloadMyAr() {

		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {		
			DataManager.CurrentData.DownloadPlacesForAugmentedReality(params);
			return null;
		}

		/**
		 * Failures are swallowed, so ARData keeps whatever markers it already had.
		 */
		@Override
		public void HandleException(Exception e) {
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// updateMarkers reads the downloaded list from DataManager.CurrentData, not from the
			// result argument.
			updateMarkers();
		}
	}
}
