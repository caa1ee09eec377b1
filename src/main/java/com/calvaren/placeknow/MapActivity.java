/*
 * Shows one location on a Google map under a custom action bar. A fresh onCreate reads latitude,
 * longitude, marker title and bar title from the launching Intent and wires the back button. It
 * then calls setUpMapIfNeeded, which fetches the GoogleMap from the fragment and passes it to
 * setUpMap to add a marker and zoom in. If no map comes back, a Google Play services error dialog
 * is shown instead. Analytics tracking runs between onStart and onStop.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;

public class MapActivity extends BaseActivityWithRestart {
	
	/**
	 * Null until setUpMapIfNeeded gets a map from the fragment. Once it is set, later setup calls
	 * do nothing.
	 */
	GoogleMap mMapOther;
	/**
	 * Read from the "lat" extra, which defaults to 0. If either coordinate is exactly 0, setUpMap
	 * adds no marker and does not move the camera.
	 */
	double photoLatitude;
	double photoLongitude;
	MarkerOptions markerOptions;
	String title;
	TextView tvTitle;
	Button btnRight;
	Boolean isLocation;
	
	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_savedplaces_map);
		// isRestarting is inherited from BaseActivityWithRestart. When it is true, no views,
		// listeners or map are set up here, so every field stays at its default.
		if( isRestarting == false )
		{  
			Intent intent = getIntent();
			photoLatitude = intent.getDoubleExtra("lat",0); 
			photoLongitude = intent.getDoubleExtra("lon",0);
			title = intent.getStringExtra("title");
			String titleBar = intent.getStringExtra("titleBar");
		
	    	View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(titleBar);
			
			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
		    
		    // The line count is only known after layout, so a global layout listener checks it. If
		    // the title wraps to two or more lines, the listener removes itself, cuts the end off
		    // with an ellipsis and hides the right button. If the title fits on one line, the
		    // listener stays and runs again on each later layout.
		    ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() { 
		            if(tvTitle.getLineCount()>1){
		            	tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		            	tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		            	btnRight.setVisibility(View.GONE);
		            }
		    }	
		    }); 
			setUpMapIfNeeded();
		}
	}
	
	/**
	 * Calls map setup again. Because of the null check in setUpMapIfNeeded, this does nothing once
	 * the map exists.
	 */
	public void onActivityCreated(Bundle savedInstance)
	{
		
		setUpMapIfNeeded();
		
	}
	
	private void setUpMapIfNeeded() {
	    // Do a null check to confirm that we have not already instantiated the map.
	    if (mMapOther == null) {
	        // Try to obtain the map from the SupportMapFragment.
	    	  mMapOther = ( (SupportMapFragment) getSupportFragmentManager()
		                        .findFragmentById(R.id.map3)).getMap();
	        // Check if we were successful in obtaining the map.
	        if (mMapOther != null) {
	            setUpMap();
	        }
	        else
	        {
	            // Only reached when getMap returned null. The map field stays null, so a later
	            // setup call tries again.
	            final int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapActivity.this);
	            if (googlePlayServicesAvailable != ConnectionResult.SUCCESS)
	            {
	            	// Request code 0 is used. getErrorDialog can return null, so the dialog is
	            	// shown only when one is returned.
	            	Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, MapActivity.this, 0);
	            	if (errorDialog != null)
	            	{
	            		errorDialog.show();
	            	}
	            }

	        }
	    }
	}
	
	private void setUpMap() {
		// Both values must be non-zero. For example, lat 48.85 with lon 0 skips the marker
		// entirely.
		if(photoLatitude!=0 && photoLongitude!=0)
		{
			LatLng latLng = new LatLng(photoLatitude,photoLongitude);
			markerOptions = new MarkerOptions();
			  markerOptions.position(latLng);
			  markerOptions.title(title);
			  // The icon is the drawable resource id held in
			  // DataManager.CurrentData.GoogleMapsMarker.
			  markerOptions.icon(BitmapDescriptorFactory.fromResource(DataManager.CurrentData.GoogleMapsMarker));
			  
	        mMapOther.addMarker(markerOptions);
	        
	        // Animates, rather than jumps, to the marker at zoom level 12.
	        mMapOther.animateCamera( CameraUpdateFactory.newLatLngZoom( latLng, 12.0f) );
		}
    }

	@Override
	public void onStart() {
	    super.onStart();
	    // The context is set before activityStart, and onStop repeats the same pair of calls, so
	    // each start has a matching stop.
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
