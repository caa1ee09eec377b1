/*
 * Shows the details of the one hotel held in DataManager.CurrentData.singleHotel: name, address,
 * price, photo, stars, description, facilities and a static map, split across three panels
 * switched by tab buttons. onCreate fills every view once from that shared state and wires the
 * click listeners. The three action buttons (btnLubie, btnBylemTu, btnSavePlace) run a REST call
 * through an AsyncTaskWithWaiterAndException subclass when the user is logged in, or open
 * MustLoginActivity with a loginCode otherwise. When the activity is started with a nonzero
 * loginCode, refreshData downloads the hotel again, and DownloadDetailHotel rebuilds the buttons
 * and resumes the pending action. Each task's success handler disables its button and relabels it
 * with a counter read back from DataManager.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.Facilities;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * All view setup in onCreate sits inside the check on the inherited isRestarting flag, so when
 * that flag is set none of the view fields below are assigned.
 */
public class DetailHotel extends BaseActivityWithRestart {

	/**
	 * Created in onCreate with the application context; it loads both the hotel photo and the
	 * static map thumbnail into their views.
	 */
	public ImageLoader imageLoader;

	/**
	 * Copied from the hotel in onCreate and shared by the map thumbnail URL, the MapActivity
	 * extras and the geo intent; a value of exactly 0 in either one skips the thumbnail.
	 */
	double photoLatitude;
	double photoLongitude;
	Button btnRight;
	Button btnSavePlace;
	Button btnUdogodnienia;
	Button btnOhotelu;
	Button btnLokalizacja;
	Button btnLubie;
	Button btnBylemTu;
	/**
	 * The three tab panels. Hidden panels are set INVISIBLE rather than GONE, so they keep their
	 * layout space while the chosen one is shown.
	 */
	LinearLayout layoutHotel1;
	LinearLayout layoutHotel2;
	LinearLayout layoutHotel3;
	View view22;
	View view23;
	View view24;

	/**
	 * Picks the number with the same isThatManta, then isThatLark, then fallback order that
	 * onCreate uses to label txtCall, so the number dialed matches the number shown.
	 */
	private OnClickListener onCallClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
			if (MethodManager.CurrentData.isThatManta()) {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneMark, getApplicationContext());
			} else if (MethodManager.CurrentData.isThatLark()) {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneLark, getApplicationContext());
			} else {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneAll, getApplicationContext());
			}
		}
	};
	
	/**
	 * The hotels string titles the login screen's action bar, and code 25 is how this activity
	 * later recognises that the pending action was btnLubie.
	 */
	private OnClickListener onLubieToClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (DataManager.CurrentData.isLogged) {
				goToLubieTo();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.hotels));
				intentMustLogin.putExtra("loginCode", 25);
				startActivity(intentMustLogin);
			}
		}
	};
	
	/**
	 * Same login gate as onLubieToClick, but code 26 marks btnBylemTu as the pending action.
	 */
	private OnClickListener onBylemTuClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (DataManager.CurrentData.isLogged) {
				goToBylemTu();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.hotels));
				intentMustLogin.putExtra("loginCode", 26);
				startActivity(intentMustLogin);
			}
		}
	};
	
	
	/**
	 * Opens MapActivity on the stored coordinates, passing the hotel name as both the marker title
	 * and the bar title. The listener is attached even when the coordinates are 0 and no thumbnail
	 * was loaded.
	 */
	private OnClickListener onMapImageClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent goToMap = new Intent(DetailHotel.this, MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", DataManager.CurrentData.singleHotel.hotel.name);
			goToMap.putExtra("titleBar", DataManager.CurrentData.singleHotel.hotel.name);
			startActivity(goToMap);
		}
	};
	
	/**
	 * Back button in the custom action bar; finish() returns to whichever activity started this
	 * one.
	 */
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	String descMarker = "Hotel";
	/**
	 * Builds a geo URI for any app handling ACTION_VIEW: latitude 52.1 and longitude 21.0 give
	 * geo:0,0?q=52.1,21.0, where the q part carries the real point and the 0,0 part is ignored in
	 * favour of it.
	 */
	private OnClickListener onTakeMeClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.name)) {
				descMarker = DataManager.CurrentData.singleHotel.hotel.name;
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + String.valueOf(photoLatitude)
							+ "," + String.valueOf(photoLongitude)));

			startActivity(intent);
		}
	};
	
	/**
	 * Same login gate as the other action buttons; code 18 marks btnSavePlace as the pending
	 * action.
	 */
	private OnClickListener onSavePlaceClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (DataManager.CurrentData.isLogged) {
				goToSavePlace();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.hotels));
				intentMustLogin.putExtra("loginCode", 18);
				startActivity(intentMustLogin);
			}
		}
	};

	/**
	 * The URL field is chosen from the lowercased Build.MANUFACTURER string: hotelUrlManta when it
	 * contains the tested marker, hotelUrl otherwise. Either URL opens inside BrowserActivity, and
	 * an empty one shows the nodata message instead.
	 */
	private OnClickListener onCheckInClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.hotelUrlManta)) {

					String url = DataManager.CurrentData.singleHotel.hotel.hotelUrlManta;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url",url);
					startActivity(i);

				} else {
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			} else {

				if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.hotelUrl)) {

					String url = DataManager.CurrentData.singleHotel.hotel.hotelUrl;
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url",url);
					startActivity(i);
					
				} else {
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}
		}
	};

	/**
	 * Each tab listener sets all three panels, all three button colours and all three indicator
	 * views, so the result does not depend on which tab was shown before; adding a panel means
	 * updating all three listeners.
	 */
	private OnClickListener onOhoteluClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.textColor));
			btnUdogodnienia.setTextColor(getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(R.color.detail));
			
			view22.setVisibility(View.VISIBLE);
			view23.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener onUdogodnieniaClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel2.setVisibility(View.VISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.detail));
			btnUdogodnienia.setTextColor(getResources().getColor(R.color.textColor));
			btnLokalizacja.setTextColor(getResources().getColor(R.color.detail));
			
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.VISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	};

	private OnClickListener onLokalizacjaClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.VISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.detail));
			btnUdogodnienia.setTextColor(getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(R.color.textColor));
			
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.VISIBLE);
		}
	};
	
	TextView tvTitle;
	/**
	 * Read from the launching intent in onCreate; 0 means no action is waiting to resume after
	 * login.
	 */
	int loginCode;
	Boolean isLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_hotels);
		if (!isRestarting) {
			
			Intent intent = getIntent();
			// When opened from the geo map, the current city is taken from the hotel itself, so
			// the title and the cityId sent by the action requests refer to this hotel's city.
			Boolean fromGeoMap = intent.getBooleanExtra("fromGeoMap", false);
					
			if(fromGeoMap){
				
				DataManager.CurrentData.currentCityId = DataManager.CurrentData.singleHotel.hotel.geonameId;
				DataManager.CurrentData.currentCityName = DataManager.CurrentData.singleHotel.hotel.geoAddress;
				
			}
			
			imageLoader = new ImageLoader(getApplicationContext());
			

			View viewActionBar = findViewById(R.id.action_bar);

			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			
			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			// When the title wraps, ellipsize it and hide the right button
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			// The listener removes itself only once the title has wrapped; if the title never
			// wraps, it stays registered and runs on every global layout.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			    @Override
			    public void onGlobalLayout() {
			        if(tvTitle.getLineCount() > 1) {
			            tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			            btnRight.setVisibility(View.GONE);
			        }
			    }
			});
			
			TextView detailName = (TextView) findViewById(R.id.detailName);
			TextView detailAddresses = (TextView) findViewById(R.id.detailAddresses);
			TextView detailPrice = (TextView) findViewById(R.id.detailPrice);
			ScalableImageView detailPhoto = (ScalableImageView) findViewById(R.id.detailPhoto);
			
			ImageView star1 = (ImageView) findViewById(R.id.star1);
			ImageView star2 = (ImageView) findViewById(R.id.star2);
			ImageView star3 = (ImageView) findViewById(R.id.star3);
			ImageView star4 = (ImageView) findViewById(R.id.star4);
			ImageView star5 = (ImageView) findViewById(R.id.star5);
			
			TextView detailHotel = (TextView) findViewById(R.id.detailHotel);
			
			detailName.setText(DataManager.CurrentData.singleHotel.hotel.name);
			
			if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.address)) {
				detailAddresses.setText(DataManager.CurrentData.singleHotel.hotel.address);
			} else {
				detailAddresses.setVisibility(View.GONE);
			}
			
			// minrate is shown as it is, with the currency code appended after a space when
			// present, so 120 with a code of EUR gives "120 EUR".
			String price = DataManager.CurrentData.singleHotel.hotel.minrate;	
			if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.currencycode)){
				price = price.concat(" " + DataManager.CurrentData.singleHotel.hotel.currencycode);				
			}			
			detailPrice.setText(price);
			
			// Without a photo URL the photo view keeps whatever the layout gives it.
			if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.photoUrl)) {
				imageLoader.DisplayImage(DataManager.CurrentData.singleHotel.hotel.photoUrl, detailPhoto);
			}			

			MethodManager.CurrentData.changeStars(DataManager.CurrentData.singleHotel.hotel.stars, star1, star2, star3, star4, star5, getApplicationContext());

			photoLatitude = DataManager.CurrentData.singleHotel.hotel.latitude;
			photoLongitude = DataManager.CurrentData.singleHotel.hotel.longitude;
						
			// The description falls back in order: the app's language first, then the other
			// language, then the nodata string centred. For an English app with only descPl set,
			// the Polish text is shown.
			if(MethodManager.CurrentData.isPolishLanguageOfApp()){
				if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.descPl)) {
					detailHotel.setText(DataManager.CurrentData.singleHotel.hotel.descPl);
				} else if(Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.descEn)) {
					detailHotel.setText(DataManager.CurrentData.singleHotel.hotel.descEn);
				} else {
					detailHotel.setText(R.string.nodata);
					detailHotel.setGravity(Gravity.CENTER);
				}
			} else {
				if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.descEn)) {
					detailHotel.setText(DataManager.CurrentData.singleHotel.hotel.descEn);
				} else if(Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.descPl)) {
					detailHotel.setText(DataManager.CurrentData.singleHotel.hotel.descPl);
				} else {
					detailHotel.setText(R.string.nodata);
					detailHotel.setGravity(Gravity.CENTER);
				}
			}

			Button btnTakeMe = (Button) findViewById(R.id.btnTakeMe);
			btnTakeMe.setOnClickListener(onTakeMeClick);
			
			Button btnCheckIn = (Button) findViewById(R.id.btnCheckIn);
			btnCheckIn.setOnClickListener(onCheckInClick);
			
			layoutHotel1 = (LinearLayout) findViewById(R.id.layout_hotel_1);
			layoutHotel2 = (LinearLayout) findViewById(R.id.layout_hotel_2);
			layoutHotel3 = (LinearLayout) findViewById(R.id.layout_hotel_3);
			
			// Only the first panel starts visible, matching the panel state that onOhoteluClick
			// sets.
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			
			view22 = findViewById(R.id.view22);
			view23 = findViewById(R.id.view23);
			view24 = findViewById(R.id.view24);
			
			btnOhotelu = (Button) findViewById(R.id.btnOhotelu);
			btnOhotelu.setOnClickListener(onOhoteluClick);
			
			btnUdogodnienia = (Button) findViewById(R.id.btnUdogodnienia);
			btnUdogodnienia.setOnClickListener(onUdogodnieniaClick);
				
			btnLokalizacja = (Button) findViewById(R.id.btnLokalizacja);
			btnLokalizacja.setOnClickListener(onLokalizacjaClick);
			
			
			ScalableImageView mapImage = (ScalableImageView) findViewById(R.id.mapImage);
			// The static map is requested only when both coordinates are nonzero; latitude 0 with
			// longitude 21.0 gets no thumbnail. The URL centres the map and the marker on the same
			// point at zoom 12 and size 640x640.
			if (photoLatitude != 0 && photoLongitude != 0) {
				String url = "http://maps.google.com/maps/api/staticmap?center=" + photoLatitude + "," + photoLongitude + "&markers=icon:http://tinyurl.com/md77lhp|" + photoLatitude + "," + photoLongitude + "&zoom=12&size=640x640&sensor=false&key=YOUR_API_KEY";
				imageLoader.DisplayImage(url, mapImage);
			}	
			mapImage.setOnClickListener(onMapImageClick);
			
			RelativeLayout phLay = (RelativeLayout) findViewById(R.id.photoStars);
			// The photo-and-stars block takes a third of the screen height stored in DataManager;
			// for heightScreen 1920 that is 640 pixels, with integer division dropping any
			// remainder.
			phLay.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
			
			
			// Facility names go through a HashSet, so two facilities with the same name produce
			// one row. HashSet iteration order is unspecified, so the rows need not follow the
			// server's order.
			if (Utils.NotEmpty(DataManager.CurrentData.singleHotel.hotel.facilities)) {
				List<String> uniqueListAmenities = new ArrayList<String>();

				for (Facilities item : DataManager.CurrentData.singleHotel.hotel.facilities) {
					uniqueListAmenities.add(item.facilityName);
				}
				
				Set<String> amentiesList = new HashSet<String>(uniqueListAmenities);

				for (String itemAmenties : amentiesList) {
					LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					TextView tv = new TextView(this);
					tv.setLayoutParams(lparams);
					tv.setGravity(Gravity.LEFT);
					tv.setText(itemAmenties);
					layoutHotel2.addView(tv);
				}			

			} else {
				// txtNoData is only ever made visible here; when facilities exist it keeps its
				// layout visibility.
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}

			// A nonzero code means the user came back from MustLoginActivity; refreshData reloads
			// the hotel so the AlreadyClick flags checked in DownloadDetailHotel are fresh before
			// the action resumes.
			loginCode = getIntent().getIntExtra("loginCode", 0);		
			if (loginCode != 0) {
				refreshData();
			}
			
			// Runs here with the data already held and runs again after a download finishes,
			// because each call re-reads the views and relabels them.
			createNewButton();
			
			// The phone row appears only when isPolishLanguageOfApp is true.
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				RelativeLayout layPhone = (RelativeLayout) findViewById(R.id.layPhone);
				layPhone.setVisibility(View.VISIBLE);
				layPhone.setOnClickListener(onCallClick);
			
				TextView txtCall = (TextView) findViewById(R.id.btnCall);
				if (MethodManager.CurrentData.isThatManta()) {
					txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneMark);
				} else if (MethodManager.CurrentData.isThatLark()) {
					txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneLark);
				} else {
					txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneAll);
				}
			}
			
		}
		
		
		
	}
	
	/**
	 * Labels each action button with its string and the hotel counter in brackets; a likes count
	 * of 12 gives the lubie string followed by " (12 )", since this label alone puts a space
	 * before the closing bracket. A button whose AlreadyClick flag is set is disabled, otherwise
	 * it gets its login-gated listener.
	 */
	private void createNewButton(){
		btnLubie = (Button) findViewById(R.id.btnLubieTo);
		String textForLubie = getResources().getString(R.string.lubie) + " (" + DataManager.CurrentData.singleHotel.hotel.likes + " )";
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singleHotel.hotel.likesAlreadyClick) {
			disableBtnLubie();
		} else {
			btnLubie.setOnClickListener(onLubieToClick);
		}
		
		btnBylemTu = (Button) findViewById(R.id.btnBylemTu);
		String textForBylemTu = getResources().getString(R.string.bylem_tu) + " (" + DataManager.CurrentData.singleHotel.hotel.hasBeen + ")";
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singleHotel.hotel.hasBeenAlreadyClick) {
			disableBtnBylemTu();
		} else {
			btnBylemTu.setOnClickListener(onBylemTuClick);
		}
		
		btnSavePlace = (Button) findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.singleHotel.hotel.wantToSee + ")";
		btnSavePlace.setText(textForChceZobaczyc);
		if (DataManager.CurrentData.singleHotel.hotel.wantToSeeAlreadyClick) {
			disableBtnSavePlace();
		} else {
			btnSavePlace.setOnClickListener(onSavePlaceClick);
		}
	}
	
	/**
	 * Removing the listener is what stops repeat requests; the pressed drawable only shows that
	 * the action is done.
	 */
	private void disableBtnSavePlace(){
		btnSavePlace.setOnClickListener(null);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chce_zobaczyc_pressed));
	}
	
	private void disableBtnBylemTu(){
		btnBylemTu.setOnClickListener(null);
		btnBylemTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bylem_tu_pressed));
	}
	
	private void disableBtnLubie(){
		btnLubie.setOnClickListener(null);
		btnLubie.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_lubie_pressed));
	}
	
	/**
	 * Sends cityId, the hotel id and a type of "hotel" as name-value pairs, then executes a new
	 * LubieTo task with them.
	 */
	private void goToLubieTo() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleHotel.hotel.id)));
		nameValuePairs.add(new BasicNameValuePair("type", "hotel"));
		new LubieTo(DetailHotel.this).execute(nameValuePairs);
	}
	
	/**
	 * Same pairs as goToLubieTo except that type is "2", executed through a BylemTu task.
	 */
	private void goToBylemTu(){
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleHotel.hotel.id)));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		new BylemTu(DetailHotel.this).execute(nameValuePairs);
	}
	
	/**
	 * DoBackgroundWork returns null, so HandleCorrectResult ignores its argument and reads the new
	 * count from DataManager.CurrentData.likeCounter. Any exception goes to HandleException, which
	 * shows nodata and leaves the button enabled for another try.
	 */
	class LubieTo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public LubieTo(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.LubieTo(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);			
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
			disableBtnLubie();
			String textForLubie = getResources().getString(R.string.lubie) + " (" + DataManager.CurrentData.likeCounter + ")";
			btnLubie.setText(textForLubie);
		}
		
	}
	
	/**
	 * Works like LubieTo, but calls DataManager.BylemTu and reads the count from hasBeenCounter;
	 * on failure btnBylemTu stays enabled.
	 */
	class BylemTu extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public BylemTu(FragmentActivity parent) {
			super(parent);
		}
		
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.BylemTu(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
			disableBtnBylemTu();
			String textForBylemTu = getResources().getString(R.string.bylem_tu) + " (" + DataManager.CurrentData.hasBeenCounter + ")";
			btnBylemTu.setText(textForBylemTu);
		}
		
	}
	
	/**
	 * EasyTracker gets this activity as its context on every start and stop, and activityStart and
	 * activityStop are paired for screen tracking.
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
	
	/**
	 * Sends the same cityId, objId and type pairs as goToBylemTu, but through a SavePlace task.
	 */
	private void goToSavePlace() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleHotel.hotel.id)));
		nameValuePairs.add(new BasicNameValuePair("type", "2"));
		new SavePlace(DetailHotel.this).execute(nameValuePairs);
	}

	/**
	 * Same pattern as the other action tasks: success shows place_saved_, disables btnSavePlace
	 * and relabels it from savedPlacesCounter, while failure only shows nodata.
	 */
	class SavePlace extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public SavePlace(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.SavePlace(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
			disableBtnSavePlace();
			String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.savedPlacesCounter + ")";
			btnSavePlace.setText(textForChceZobaczyc);
		}

	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of the given size. The view must already have
	 * layout params with fixed pixel sizes, since layout uses them directly as the right and
	 * bottom edges; any part of the bitmap beyond them stays transparent.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}
	
	/**
	 * Requests the hotel by its id; the downloaded data replaces the shared hotel state that
	 * createNewButton and DownloadDetailHotel read.
	 */
	public void refreshData() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("id", DataManager.CurrentData.singleHotel.hotel.id));
		new DownloadDetailHotel(DetailHotel.this).execute(nameValuePairs);
	}
	
	/**
	 * Unlike the action tasks, a failure here shows the exception's own message instead of the
	 * nodata string.
	 */
	class DownloadDetailHotel extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadDetailHotel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadDetailHotel(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The buttons are rebuilt from the downloaded flags first, so an action already
			// recorded on the server disables its button before the check below.
			createNewButton();
			// The loginCode values 18, 25 and 26 are the ones the save-place, like and been-here
			// listeners hand to MustLoginActivity. This resumes the action the user picked before
			// logging in, unless the fresh hotel shows it done already, so the numbers here and in
			// those listeners must stay in step.
			if (loginCode == 18 && !DataManager.CurrentData.singleHotel.hotel.wantToSeeAlreadyClick) {
				goToSavePlace();
			} else if (loginCode == 25 && !DataManager.CurrentData.singleHotel.hotel.likesAlreadyClick) {
				goToLubieTo();
			} else if (loginCode == 26 && !DataManager.CurrentData.singleHotel.hotel.hasBeenAlreadyClick) {
				goToBylemTu();
			}	
		}

	}
}
