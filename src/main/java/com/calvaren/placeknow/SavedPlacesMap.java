/*
 * Shows each saved item with non-zero coordinates as a marker on a Google map, and opens a detail
 * screen for an item when its info window is tapped. onCreate wires the action bar and calls
 * setUpMapIfNeeded, which gets the map from the fragment or shows the Play Services error dialog.
 * setUpMap then installs the info window adapter and click listener, adds the markers and centres
 * the camera. A marker's snippet carries its index in DataManager.CurrentData.savedItemList.list,
 * so the click handler can read the item's id and type back. DownloadDetailPlaces fetches that
 * item's details through DataManager, then starts the activity that matches its type.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class SavedPlacesMap extends BaseActivityWithRestart {

	/**
	 * Set once setUpMapIfNeeded obtains the map; while it stays null, each call asks the fragment
	 * again.
	 */
	GoogleMap mMapOther;
	/**
	 * Rebuilt for each marker in setUpMap; only the last one built remains here.
	 */
	MarkerOptions  markerOptions;

	/**
	 * Scratch coordinates written by both loops in setUpMap; afterwards they hold the last item
	 * read.
	 */
	double photoLatitude;
	double photoLongitude;
	
	Boolean isLocation;


	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
		
	};

	private View.OnClickListener onActionBarBtnRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), SavedPlacesList.class);
			// CLEAR_TOP with SINGLE_TOP returns to the existing SavedPlacesList, which keeps its
			// "choosenCity", instead of starting another on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_savedplaces_map);
	
		// As on the list screen, the action bar and map are set up only when isRestarting is
		// false.
		if (!isRestarting) {

			View viewActionBar = findViewById(R.id.action_bar);
			
			Button btnLeft = ((Button)viewActionBar.findViewById(R.id.btn_action_bar_left));
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
			textT.setText(R.string.saved_places);
			
			Button btnRight = ((Button)viewActionBar.findViewById(R.id.btn_action_bar_right));
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.list);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			btnRight.setOnClickListener(onActionBarBtnRightClick);

			setUpMapIfNeeded();
		}
	}

	/**
	 * Calls setUpMapIfNeeded, which does nothing once mMapOther is already set.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// getMap returns null when the map cannot be created, for example when Play Services is
		// missing or out of date. The availability code then picks an error dialog, and
		// getErrorDialog returns null for codes it has no dialog for. mMapOther stays null, so a
		// later call tries again.
		if (mMapOther == null) {
			mMapOther = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map3))
					.getMap();
			if (mMapOther != null) { 
				setUpMap();
			}
			else {  
				int resultCode = 
						GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
				if (resultCode != ConnectionResult.SUCCESS) {
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
					if (errorDialog != null) {
						errorDialog.show();
					}
				}
			}
		}

	}

	private void setUpMap() {

		mMapOther.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {

				// Returning null keeps the default info window frame, so the map calls
				// getInfoContents for the inner view.
				return null;

			}

			@Override
			public View getInfoContents(Marker marker) {
				// Getting view from the layout file info_window_layout
				View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

				// Getting reference to the TextView to set the name
				TextView tvName = (TextView) v.findViewById(R.id.tv_name);

				// Only the title is shown, because the snippet holds the list index and not
				// display text.
				tvName.setText(marker.getTitle());

				// Returning the view containing InfoWindow contents
				return v;

			}
		});

		mMapOther.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {

				// The snippet holds the index into the saved item list
				String id = marker.getSnippet();
				// The marker for the third item has snippet "2", so both lookups read entry 2 of
				// savedItemList.list; this relies on the list not changing after the markers were
				// added.
				String idToSend = DataManager.CurrentData.savedItemList.list.get(Integer.parseInt(id)).obj_id;
				
				int type = DataManager.CurrentData.savedItemList.list.get(Integer.parseInt(id)).type;
				// The detail screen's title, as SavedPlacesListAdapter sets it.
				DataManager.CurrentData.currentCityName = marker.getTitle();

                // The "id" pair is always sent; the branches below add at most one more pair.
                RestInputParams nameValuePairs = new RestInputParams();

                nameValuePairs.add(new BasicNameValuePair("id", idToSend));


                // Types 0 and 10 send the app language and types 5 and 8 send a source, while other
                // types send only the id. Types 5 and 8 use the same download and screen, told apart
                // only by source.
                if (type == 0 || type == 10) {

	                // Sends "pl" when the app runs in Polish and "en" otherwise.
	                if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
	
	                    nameValuePairs.add(new BasicNameValuePair("language", "pl"));
	
	                }
	                else {
	
	                    nameValuePairs.add(new BasicNameValuePair("language", "en"));
	
	                }

				}
                else if (type == 5) {

                    nameValuePairs.add(new BasicNameValuePair("source", "1"));

                } else if (type == 8) {
                    nameValuePairs.add(new BasicNameValuePair("source", "2"));

                }
                
                // The type is passed along so that both the background step and the result handler
                // branch on it.
                new DownloadDetailPlaces(SavedPlacesMap.this, type).execute(nameValuePairs);

			}
		});

		// Items whose latitude or longitude is exactly 0 get no marker; each marker's snippet is
		// its loop index i as a string.
		for (int i=0; i < DataManager.CurrentData.savedItemList.list.size(); i++) {

			photoLatitude = DataManager.CurrentData.savedItemList.list.get(i).latitude;
			photoLongitude = DataManager.CurrentData.savedItemList.list.get(i).longitude;

			String name = DataManager.CurrentData.savedItemList.list.get(i).name;

			String id = String.valueOf(i);

			if (photoLatitude != 0 && photoLongitude != 0) {

				LatLng latLng = new LatLng(photoLatitude, photoLongitude);

				markerOptions = new MarkerOptions();

				markerOptions.title(name);
				markerOptions.snippet(id);

				markerOptions.position(latLng);

				// The icon is the bitmap DataManager.CurrentData.GetBitmap returns for the item's
				// icon value.
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(DataManager.CurrentData.GetBitmap(DataManager.CurrentData.savedItemList.list.get(i).icon)));

				mMapOther.addMarker(markerOptions);

			}
		} 

		// Centres at zoom 9 on the first item whose latitude is non-zero, then stops; if every
		// latitude is 0 the camera does not move.
		for (int i=0; i < DataManager.CurrentData.savedItemList.list.size(); i++) {

			if (DataManager.CurrentData.savedItemList.list.get(i).latitude != 0) {

				photoLatitude = DataManager.CurrentData.savedItemList.list.get(i).latitude;
				photoLongitude = DataManager.CurrentData.savedItemList.list.get(i).longitude;

				LatLng latLng = new LatLng(photoLatitude, photoLongitude);

				mMapOther.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng , 9.0f));

				break;
			}

		}

	}

	
	/**
	 * Fetches details for one saved item by type (0 to 8, and 10 for a business attraction) and then
	 * opens the matching screen. Any other type fetches nothing and opens nothing.
	 */
	class DownloadDetailPlaces extends AsyncTaskWithWaiterAndException<RestInputParams,Void,BaseResponse> {
		
		/**
		 * The activity serves as the base class's context and as the starting point for the detail
		 * screens.
		 */
		FragmentActivity ctx;
		int typeOfAction;
		
		public DownloadDetailPlaces(FragmentActivity ctx, int type) {
			super(ctx);
			this.ctx = ctx;
			typeOfAction = type;

		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			
			// Each branch hands the params unchanged to a DataManager download method, and none of
			// their results are returned from here.
			if (typeOfAction == 0 || typeOfAction == 10) {
				
				DataManager.CurrentData.DownloadDetailAttractions(params);
				
			}
			else if (typeOfAction == 1) {
				
				DataManager.CurrentData.GetPhotoInfo(params);
				
			}
			else if (typeOfAction == 2) { 
				
				DataManager.CurrentData.DownloadDetailHotel(params);
				
			}
			else if (typeOfAction == 3) {
				
				DataManager.CurrentData.DownloadDetailRestaurants(params);
				
			}
			else if (typeOfAction == 4) {
				
				DataManager.CurrentData.GetPanoramaInfo(params);
				
			}
			else if (typeOfAction == 5) {
				
				DataManager.CurrentData.DownloadDetailPlaces(params);
				
			}
			else if (typeOfAction == 6) {
				
				DataManager.CurrentData.DownloadDetailDeal(params);
				
			}
			else if (typeOfAction == 7) {
				
				DataManager.CurrentData.DownloadDetailHolidayRentals(params);
				
			}else if (typeOfAction == 8) {

                DataManager.CurrentData.DownloadDetailPlaces(params);

            }

			// Always null, so HandleCorrectResult ignores its argument and chooses the screen from
			// typeOfAction alone.
			return null;
		}
		
		@Override
		public void HandleException(Exception e) {  
			
			// A failed download is reported only by showing the exception's message.
			Utils.ShowMessage(e.getMessage());
			
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {

			if (typeOfAction == 0 || typeOfAction == 10) {
				
				Intent intent = new Intent(ctx, DetailAttractions.class);
				ctx.startActivity(intent);
				
			}
			else if (typeOfAction == 1) {

				Intent photoDetailsIntent=new Intent(ctx, PhotoDetailsActivity.class);
				// Only this branch adds an extra, setting "isFromSavedPlaces" to true for
				// PhotoDetailsActivity.
				photoDetailsIntent.putExtra("isFromSavedPlaces", true);
				ctx.startActivity(photoDetailsIntent);
				
			}
			else if (typeOfAction == 2) {
				
				Intent intent = new Intent(ctx, DetailHotel.class);
				ctx.startActivity(intent);
				
			}
			else if (typeOfAction == 3) {
				
				Intent intent = new Intent(ctx, DetailRestaurants.class);
				ctx.startActivity(intent);	
				
			}
			else if (typeOfAction == 4) {

				Intent photoDetailsIntent=new Intent(ctx, PanoramaDetailsActivity.class);
				ctx.startActivity(photoDetailsIntent);
				
			}        
			else if (typeOfAction == 5) {
				
				Intent intent = new Intent(ctx, DetailPlaces.class);
				ctx.startActivity(intent);	
				
			}				
			else if (typeOfAction == 6) {
				
				Intent intent = new Intent(ctx, DetailDeals.class);
				ctx.startActivity(intent);	
				
			}	
			else if (typeOfAction == 7) {
				
				Intent intent = new Intent(ctx, DetailHolidayRental.class);
				ctx.startActivity(intent);	
				
			}
            else if (typeOfAction == 8) {

                Intent intent = new Intent(ctx, DetailPlaces.class);
                ctx.startActivity(intent);

            }
		}
		
	} 
	
	@Override
	public void onStart() {
		super.onStart();
		// The context is set before each tracker call; activityStart here pairs with activityStop
		// in onStop.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this); 
		EasyTracker.getInstance().activityStop(this); 
	}
	
}
