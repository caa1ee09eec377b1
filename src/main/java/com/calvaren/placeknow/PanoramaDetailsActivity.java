/*
 * Shows the details of the panorama held in DataManager.CurrentData.singlePanoList: its thumbnail,
 * name, description, a static map and a "want to see" count. On a fresh start, onCreate reads
 * every value from that shared panorama object and wires the listeners, which open a map, a
 * browser, an external geo intent or a login screen. Saving a place goes through goToMore. It
 * builds request parameters from the current city id and the panorama id and runs SavePlace in the
 * background. On success the save button is disabled and relabelled. Two tab buttons switch which
 * of two layouts and marker views is visible.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class PanoramaDetailsActivity extends BaseActivityWithRestart {
	
	TextView	tvTitle;
	ScalableImageView imgDetails;
	/**
	 * Copied from the panorama in onCreate. A zero in either one skips loading the map image, and
	 * both are passed on to MapActivity.
	 */
	double	photoLatitude;
	double	photoLongitude;
	Button	btnRight;
	public ImageLoader imageLoader;
	Button	btnSavePlace;
	int numberItem;
	Boolean isFromSavedPlaces;
	
	int photoId;
	
	Button	btnOhotelu;
	Button 	btnLokalizacja;
	View	view22, view24;
	LinearLayout layoutHotel1;
	LinearLayout layoutHotel3;
	/**
	 * Read from the launching intent, where 0 is the default when the extra is absent. Any nonzero
	 * value makes onCreate call goToMore right away.
	 */
	int loginCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_panorama_detail);
		
		// when activity is only restarted resources  are cached so don't initialize them once again 
		if (!isRestarting)
		{
			Boolean fromGeoMap = getIntent().getBooleanExtra("fromGeoMap", false);		
			// When opened from the geo map, the current city is taken from the panorama itself, so
			// goToMore later sends that city's id instead of an earlier one.
			if (fromGeoMap)
			{
				DataManager.CurrentData.currentCityId = DataManager.CurrentData.singlePanoList.panorama.geonameId;
				DataManager.CurrentData.currentCityName = DataManager.CurrentData.singlePanoList.panorama.geoAddress;
			}
			
			imageLoader = new ImageLoader(getApplicationContext());
			
			// action bar
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.panoramas_360);
			
			// set one line of text
			btnRight = (Button)viewActionBar.findViewById(R.id.btn_action_bar_right);
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			// The listener stays attached until the title wraps past one line. It then removes
			// itself, ellipsizes the title and hides the right button to give the title room.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1)
					{
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}
				}
			});
			
			// go to web
			Button btnZoom = (Button)findViewById(R.id.btnZoomPhoto);
			btnZoom.setOnClickListener(onBtnZoomClick);
			
			btnSavePlace = (Button)findViewById(R.id.btnSavePlace);
			btnSavePlace.setOnClickListener(onSavePlaceClick);
			
			Button btnTakeMe = (Button)findViewById(R.id.btnTakeMe);
			btnTakeMe.setOnClickListener(onTakeMeClick);
			
			// rest layout
			layoutHotel1 = (LinearLayout)findViewById(R.id.layout_hotel_1);
			layoutHotel3 = (LinearLayout)findViewById(R.id.layout_hotel_3);
			// Starts with the first tab showing. INVISIBLE keeps the hidden layout's space in the
			// layout.
			layoutHotel3.setVisibility(View.INVISIBLE);
			
			view22 = findViewById(R.id.view22);
			view24 = findViewById(R.id.view24);
			
			btnOhotelu = (Button)findViewById(R.id.btnOhotelu);
			btnOhotelu.setOnClickListener(onOhoteluClick);
			
			btnLokalizacja = (Button)findViewById(R.id.btnLokalizacja);
			btnLokalizacja.setOnClickListener(onLokalizacjaClick);
			
			// image
			imgDetails = (ScalableImageView) findViewById(R.id.imgDetails);
			imageLoader.DisplayImage(DataManager.CurrentData.singlePanoList.panorama.thumbnail, imgDetails);
			
			// name
			TextView tvName = (TextView)findViewById(R.id.tvNamePhoto);
			if (Utils.NotEmpty(DataManager.CurrentData.singlePanoList.panorama.name)) {}
			tvName.setText(DataManager.CurrentData.singlePanoList.panorama.name);
			
			// map
			photoLatitude = DataManager.CurrentData.singlePanoList.panorama.latitude;
			photoLongitude = DataManager.CurrentData.singlePanoList.panorama.longitude;
			
			ScalableImageView mapImage = (ScalableImageView)findViewById(R.id.mapImage);
			// Coordinates of 0 are treated as missing. The map view then stays empty but is still
			// clickable and opens MapActivity with zeros.
			if (photoLatitude != 0 && photoLongitude != 0)
			{
				String url = "http://maps.google.com/maps/api/staticmap?center=" + photoLatitude + "," + photoLongitude + "&markers=icon:http://tinyurl.com/md77lhp|" + photoLatitude + "," + photoLongitude + "&zoom=12&size=640x640&sensor=false&key=YOUR_API_KEY";
				imageLoader.DisplayImage(url, mapImage);
			}
			mapImage.setOnClickListener(onMapImageClick);
			
			// description
			TextView opis = (TextView)findViewById(R.id.desc);
			if (Utils.NotEmpty(DataManager.CurrentData.singlePanoList.panorama.description))
				opis.setText(DataManager.CurrentData.singlePanoList.panorama.description);
			else
			{
				opis.setText(R.string.nodata);
				opis.setGravity(Gravity.CENTER);
			}
			
			// if logged then login code will be set and go to more will be invoked 
			loginCode = getIntent().getIntExtra("loginCode", 0);
			if (loginCode != 0)
				goToMore();
			
			// set number of wanto tos and listener - or not if already clicked
			btnSavePlace = (Button)findViewById(R.id.btnSavePlace);
			// Builds a label such as "text (12)" from the panorama's wantToSee count.
			String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.singlePanoList.panorama.wantToSee + ")";
			btnSavePlace.setText(textForChceZobaczyc);
			// An already clicked panorama gets the pressed look and no listener, so it cannot be
			// saved twice from this screen.
			if (DataManager.CurrentData.singlePanoList.panorama.wantToSeeAlreadyClick)
				disableBtnSavePlace();
			else
				btnSavePlace.setOnClickListener(onSavePlaceClick);
		}
		
	}

	/**
	 * Sends the stored coordinates and uses the panorama name both as the title and as the title
	 * bar text.
	 */
	private OnClickListener onMapImageClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent goToMap = new Intent(PanoramaDetailsActivity.this, MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", DataManager.CurrentData.singlePanoList.panorama.name);
			goToMap.putExtra("titleBar", DataManager.CurrentData.singlePanoList.panorama.name);
			startActivity(goToMap);
		}
	};
	
	/**
	 * Clearing the listener makes further taps do nothing. The pressed drawable shows that the
	 * place is already saved.
	 */
	private void disableBtnSavePlace()
	{
		btnSavePlace.setOnClickListener(null);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chce_zobaczyc_pressed));
	}
	
	private OnClickListener onBtnZoomClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String url = DataManager.CurrentData.singlePanoList.panorama.url;
			Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
            i.putExtra("panorama", true);
            i.putExtra("url", url);
            startActivity(i);
		}
	};
	
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PanoramaDetailsActivity.this.finish();
		}
	};
	
	/**
	 * Logged-in users save directly. Others are sent to MustLoginActivity with login code 22 and
	 * the panorama title for its action bar.
	 */
	private OnClickListener onSavePlaceClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged)
				goToMore();
			else
			{
				// go to must login
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.panoramas_360));
				intentMustLogin.putExtra("loginCode", 22);
				startActivity(intentMustLogin);
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The context is set before each start and stop call so the tracker reports this activity.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}
	
	private OnClickListener onTakeMeClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The query URI asks any map app to show the given coordinates, for example
			// geo:0,0?q=52.2,21.0.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
					+ DataManager.CurrentData.singlePanoList.panorama.latitude + "," +  DataManager.CurrentData.singlePanoList.panorama.longitude));
			
			// start navigate
			startActivity(intent);
		}
	};
	
	private void goToMore()
	{
		// A city id of 0 means no city is known. A message is shown and no request is sent.
		if (DataManager.CurrentData.currentCityId == 0)
			Utils.ShowMessage(R.string.badMessageInfo, Gravity.CENTER);
		else
		{
			RestInputParams nameValuePairs = new RestInputParams();
        	nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
        	nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singlePanoList.panorama.pan_id)));
        	// 4  --> 360 panorama
        	nameValuePairs.add((new BasicNameValuePair("type", "4")));
        	
        	// Runs in the background with this activity as its parent. The three pairs above are
        	// the whole request.
        	new SavePlace(this).execute(nameValuePairs);
		}
	}
	
	
	
	/**
	 * DoBackgroundWork hands the parameters to DataManager.CurrentData.SavePlace and returns null.
	 * Because of that, the success handler builds its label from savedPlacesCounter rather than
	 * from a response.
	 */
	class SavePlace extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
		
		public SavePlace(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.SavePlace(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
			
			disableBtnSavePlace();
			
			// Produces a label such as "text (13 )", with a space before the bracket, unlike the
			// label built in onCreate.
			String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.savedPlacesCounter + " )";
			btnSavePlace.setText(textForChceZobaczyc);
			
		}
		
	}
	
	/**
	 * Shows layoutHotel1 and view22 and hides the other pair. It also swaps the two button text
	 * colours so the active tab uses textColor.
	 */
	private OnClickListener onOhoteluClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			
			btnOhotelu.setTextColor(PanoramaDetailsActivity.this.getResources().getColor(R.color.textColor));
			btnLokalizacja.setTextColor(PanoramaDetailsActivity.this.getResources().getColor(R.color.detail));
			
			view22.setVisibility(View.VISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Mirror of onOhoteluClick: it shows layoutHotel3 and view24 and gives btnLokalizacja the
	 * active colour.
	 */
	private OnClickListener onLokalizacjaClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.VISIBLE);
			
			btnOhotelu.setTextColor(PanoramaDetailsActivity.this.getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(PanoramaDetailsActivity.this.getResources().getColor(R.color.textColor));
			
			view22.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.VISIBLE);
		}
	};
}
