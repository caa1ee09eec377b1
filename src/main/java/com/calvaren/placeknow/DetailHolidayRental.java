/*
 * Shows the detail screen for the single holiday rental held in
 * DataManager.CurrentData.singleHolidayRentals.rental. The screen has a photo pager, name,
 * address, price, amenities, description, a static map image and three counter buttons. onCreate
 * reads everything from that shared object and builds the views, but only when the base class
 * reports that isRestarting is false. Each counter button runs an AsyncTaskWithWaiterAndException
 * subclass when DataManager.CurrentData.isLogged is true; otherwise it opens MustLoginActivity
 * with a loginCode. When the activity is started with a nonzero loginCode, it downloads the rental
 * again and then replays the matching action. mImageFetcher is created in onCreate and is then
 * paused, flushed and closed by the lifecycle callbacks.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.Amenities;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class DetailHolidayRental extends BaseActivityWithRestart {

	/**
	 * Intent extra key for the photo index to open first; when it is absent, the -1 default leaves
	 * the pager on its first page.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	private ImagePagerAdapter mAdapter;
	/**
	 * Created only in onCreate's setup branch and exposed through getImageFetcher; the lifecycle
	 * callbacks below use it only under the same isRestarting check.
	 */
	private ImageFetcher mImageFetcher;
	PagerContainer mContainer;
	/**
	 * Copied from the rental in onCreate, then used both to build the map image URL and as extras
	 * for MapActivity.
	 */
	double photoLatitude, photoLongitude;
	Button btnSavePlace, btnLubie, btnBylemTu;
	/**
	 * Read from the "loginCode" intent extra. 0 means a normal start, while 17, 29 or 30 select
	 * the action that DownloadDetailHolidayRentals replays after reloading.
	 */
	int loginCode;
	/**
	 * Three panes switched by the tab buttons; after any tab click exactly one of them is visible.
	 */
	LinearLayout layoutHotel1, layoutHotel2, layoutHotel3;
	Button btnOhotelu, btnUdogodnienia, btnLokalizacja;
	/**
	 * Underline views paired in order with the three tab buttons; each is shown only under the
	 * selected tab.
	 */
	View view22, view23, view24;
	private static final String IMAGE_CACHE_DIR = "images";
	public ImageLoader imageLoader;
	public ViewPager mPager;
	Button btnRight;
	Boolean isLocation ;
	TextView tvTitle;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)  {
		
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_holiday_rentals);
		
		// All setup sits inside this branch. On a restart the layout is set, but no view is filled
		// and mImageFetcher stays null.
		if(!isRestarting){
		Boolean fromGeoMap = getIntent().getBooleanExtra("fromGeoMap", false);
		// When opened from the geo map, the current city id and name come from the rental. This
		// way the title and the cityId sent with later requests match this rental.
		if (fromGeoMap) {
			DataManager.CurrentData.currentCityId = DataManager.CurrentData.singleHolidayRentals.rental.geonameId;
			DataManager.CurrentData.currentCityName = DataManager.CurrentData.singleHolidayRentals.rental.geoAddress;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		// Target image size is half the longer screen side; for example, a 1080x1920 display gives
		// 1920 / 2 = 960 pixels.
		int longest = (height > width ? height : width) / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory
		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);


		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		// The page count is taken once from the photo list size, and getItem looks up photos by
		// the same 0-based index.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				DataManager.CurrentData.singleHolidayRentals.rental.photos.size());
		mPager = mContainer.getViewPager();
		mPager.setAdapter(mAdapter);
		// Asking the parent not to intercept keeps the pager's ancestors from taking over the rest
		// of the gesture. Returning false still lets the pager handle the event itself.
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Integer sizes from the shared screen dimensions: a 1080-wide, 1920-tall screen gives a
		// pager 640 pixels tall and 1080 - 270 = 810 pixels wide.
		mPager.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
		mPager.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;

		// The pager is narrower than the screen and its children are not clipped, so neighbouring
		// pages can draw beside the current one. Keeping two pages loaded on each side avoids
		// blank neighbours while swiping.
		mPager.setOffscreenPageLimit(2);
		// Set margin between pages
		mPager.setPageMargin(15);
		mPager.setClipChildren(false);

		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);

		}

		layoutHotel1 = (LinearLayout) findViewById(R.id.layout_hotel_1);
		layoutHotel2 = (LinearLayout) findViewById(R.id.layout_hotel_2);
		layoutHotel3 = (LinearLayout) findViewById(R.id.layout_hotel_3);
		// The first pane keeps its visibility from the layout while the other two are hidden, so
		// the screen opens on the first tab.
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
		// Configure actionBar
		
		
		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		tvTitle = (TextView) viewActionBar
				.findViewById(R.id.textT);
		tvTitle.setText(DataManager.CurrentData.currentCityName);
		btnRight = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_right);
		ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		// Runs after every layout pass. It removes itself only once the title wraps past one line,
		// then ellipsizes the title and hides the right button; a title that fits on one line
		// keeps the listener attached.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {   
		        if (tvTitle.getLineCount() > 1){
		        	tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	 tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		             btnRight.setVisibility(View.GONE);
		        }
		        	
		        }
		    
		});
		TextView detailName = (TextView) findViewById(R.id.detailName);
		TextView detailAddresses = (TextView) findViewById(R.id.detailAddresses);
		TextView detailPrice = (TextView) findViewById(R.id.detailPrice);
		TextView detailHotel = (TextView) findViewById(R.id.detailHotel);
		LinearLayout priceInfo = (LinearLayout) findViewById(R.id.priceinfo);

		detailName.setText(DataManager.CurrentData.singleHolidayRentals.rental.details.name);
		
		
		// Shows address1, falls back to address2, and hides the field when both are empty.
		if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.address.address1))
			detailAddresses.setText(DataManager.CurrentData.singleHolidayRentals.rental.address.address1);
		else if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.address.address2))
			detailAddresses.setText(DataManager.CurrentData.singleHolidayRentals.rental.address.address2);
		else detailAddresses.setVisibility(View.GONE);
		
		// The price row shows only when day_min_rate is non-empty and parses as a nonzero number, with
		// or without decimals. For example, "120" with currency "EUR" shows "120 EUR", while "0" or an
		// empty rate hides the whole row.
		if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.rates.day_min_rate)){
			if(Double.valueOf(DataManager.CurrentData.singleHolidayRentals.rental.rates.day_min_rate) != 0){
			String price = DataManager.CurrentData.singleHolidayRentals.rental.rates.day_min_rate;
			
			// The currency is appended after a space only when it is non-empty; without it the
			// bare rate is shown, for example "120".
			if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.details.currency))
				price = price.concat(" " + DataManager.CurrentData.singleHolidayRentals.rental.details.currency);
			
		detailPrice.setText(price);}
			else priceInfo.setVisibility(View.GONE);
		}
		else priceInfo.setVisibility(View.GONE);
		
		
		// Amenity names are deduplicated through a HashSet, so one TextView is added per distinct
		// site_amenity: Wifi, Pool, Wifi gives two rows. HashSet iteration order is unspecified,
		// so rows need not follow the server order.
		if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.amenities)){
			
			List<String> uniqueListAmenities = new ArrayList<>();  
			for(Amenities item : DataManager.CurrentData.singleHolidayRentals.rental.amenities)
				uniqueListAmenities.add(item.site_amenity);
			
			Set<String> uniqueAmentiesString = new HashSet<>(uniqueListAmenities);
			
			for(String itemAmenties : uniqueAmentiesString)
			{
				android.widget.LinearLayout.LayoutParams lparams = new android.widget.LinearLayout.LayoutParams(
						  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView tv = new TextView(this);
					  tv.setLayoutParams(lparams);
					  tv.setGravity(Gravity.LEFT);
					  tv.setText(itemAmenties);
					 layoutHotel2.addView(tv);
				}
		}
		else {
		
		// This placeholder is made visible only when Utils.NotEmpty reports the amenity list
		// empty.
		TextView noData2 = (TextView) findViewById(R.id.txtNoData2);
		noData2.setVisibility(View.VISIBLE);
		}
		// Only the first entry of descriptions is shown; an empty one shows the nodata string,
		// centred.
		if(Utils.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.descriptions.get(0).description))
			detailHotel.setText(DataManager.CurrentData.singleHolidayRentals.rental.descriptions.get(0).description);
		else
			{ detailHotel.setText(R.string.nodata);
			detailHotel.setGravity(Gravity.CENTER);
			}
		
		photoLatitude = DataManager.CurrentData.singleHolidayRentals.rental.latitude;
		photoLongitude = DataManager.CurrentData.singleHolidayRentals.rental.longitude;
		
		Button btnCheckIn = (Button) findViewById(R.id.btnCheckIn);
		btnCheckIn.setOnClickListener(onCheckInClick);

		imageLoader = new ImageLoader(
				this.getApplicationContext());
		ScalableImageView mapImage = (ScalableImageView) findViewById(R.id.mapImage);
		// A zero in either coordinate counts as no location, and no map image is requested. The
		// click listener below is attached either way.
		if (photoLatitude != 0.0 && photoLongitude != 0.0) {
		// The static map request centres on the rental and places a marker at the same point, at
		// zoom 12 and 640x640 pixels.
		String url = "http://maps.google.com/maps/api/staticmap?center=" + photoLatitude + "," + photoLongitude + "&markers=icon:http://tinyurl.com/md77lhp|"
				+ photoLatitude + "," + photoLongitude + "&zoom=12&size=640x640&sensor=false" + "&key=YOUR_API_KEY";
	
		imageLoader.DisplayImage(url, mapImage);
		}

		mapImage.setOnClickListener(onMapImageClick);

		RelativeLayout photoStars = (RelativeLayout) findViewById(R.id.photoStars);
		photoStars.getLayoutParams().height =  DataManager.CurrentData.heightScreen / 3;

		loginCode = getIntent().getIntExtra("loginCode", 0);

		// A nonzero code triggers a fresh download before the pending action runs. createNewButton
		// still runs now with the current data and runs again after the download succeeds.
		if (loginCode != 0)
			refreshData();
		createNewButton();
		}
	}

	/**
	 * Labels each counter button as its string followed by " (count)" from the rental, so likes =
	 * 5 gives " (5)". Then, depending on the matching already-clicked flag, it either shows the
	 * button as used or attaches its listener.
	 */
	private void createNewButton() {
		btnLubie = (Button) findViewById(R.id.btnLubieTo);
		String textForLubie = getResources().getString(R.string.lubie) + " ("
				+ DataManager.CurrentData.singleHolidayRentals.rental.likes + ")";
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singleHolidayRentals.rental.likesAlreadyClick)
			disableBtnLubie();
		else
			btnLubie.setOnClickListener(onLubieToClick);

		btnBylemTu = (Button) findViewById(R.id.btnBylemTu);
		String textForBylemTu = getResources().getString(R.string.bylem_tu)
				+ " (" + DataManager.CurrentData.singleHolidayRentals.rental.hasBeen + ")";
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singleHolidayRentals.rental.hasBeenAlreadyClick)
			disableBtnBylemTu();
		else
			btnBylemTu.setOnClickListener(onBylemTuClick);

		btnSavePlace = (Button) findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc = getResources().getString(
				R.string.chce_zobaczyc)
				+ " ("
				+ DataManager.CurrentData.singleHolidayRentals.rental.wantToSee
				+ ")";
		btnSavePlace.setText(textForChceZobaczyc);

		if (DataManager.CurrentData.singleHolidayRentals.rental.wantToSeeAlreadyClick)
			disableBtnSavePlace();
		else
			btnSavePlace.setOnClickListener(onSavePlaceClick);
	}

	/**
	 * Clearing the listener and switching to the pressed drawable leaves the button inert on this
	 * screen; the two methods below follow the same pattern.
	 */
	private void disableBtnSavePlace() {
		btnSavePlace.setOnClickListener(null);

		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_chce_zobaczyc_pressed));
	}

	private void disableBtnBylemTu() {
		btnBylemTu.setOnClickListener(null);

		btnBylemTu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_bylem_tu_pressed));
	}

	private void disableBtnLubie() {
		btnLubie.setOnClickListener(null);

		btnLubie.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_lubie_pressed));
	}

	/**
	 * Sends cityId, the rental's fk_id as objId, and type "rental"; LubieTo handles the outcome.
	 */
	private void goToLubieTo() {

		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId",
				String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId",
				String.valueOf(DataManager.CurrentData.singleHolidayRentals.rental.fk_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "rental"));

		new LubieTo(this).execute(nameValuePairs);

	}

	/**
	 * Same parameters as goToLubieTo but with type "7". goToMore sends an identical set and
	 * differs only in the task that runs it.
	 */
	private void goToBylemTu() {

		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId",
				String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId",
				String.valueOf(DataManager.CurrentData.singleHolidayRentals.rental.fk_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "7"));

		new BylemTu(this).execute(nameValuePairs);

	}

	/**
	 * Logged-in users send the request at once. Others go to MustLoginActivity with loginCode 29,
	 * the code DownloadDetailHolidayRentals maps back to goToLubieTo.
	 */
	private View.OnClickListener onLubieToClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToLubieTo();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.holiday_rentals));
				intentMustLogin.putExtra("loginCode",29);
				startActivity(intentMustLogin);
			}
		}
	};

	/**
	 * Same flow as onLubieToClick, using loginCode 30, which maps back to goToBylemTu.
	 */
	private View.OnClickListener onBylemTuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToBylemTu();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.holiday_rentals));
				intentMustLogin.putExtra("loginCode",30);
				startActivity(intentMustLogin);
			}
		}
	};

	/**
	 * Opens MapActivity at the rental's coordinates, passing the rental name as both "title" and
	 * "titleBar".
	 */
	private View.OnClickListener onMapImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent goToMap = new Intent(DetailHolidayRental.this,
					MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", DataManager.CurrentData.singleHolidayRentals.rental.details.name);
			goToMap.putExtra("titleBar", DataManager.CurrentData.singleHolidayRentals.rental.details.name);

			startActivity(goToMap);

		}
	};
	
	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
				finish();
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Report activity start to Analytics
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Report activity stop to Analytics
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mImageFetcher exists only if onCreate ran its setup branch, so every lifecycle use
		// checks isRestarting first.
		if(!isRestarting)
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// On pause, pending image work is told to stop early and the cache is flushed; onResume
		// clears the stop flag again.
		if(!isRestarting){
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the cache is the last use of mImageFetcher, after the flush that onPause already
		// did.
		if(!isRestarting)
		mImageFetcher.closeCache();
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Creates one ImageDetailFragment2 per photo URL. As a FragmentStatePagerAdapter, it keeps
	 * only saved state for pages outside the offscreen limit.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// position runs from 0 to mSize - 1, matching the photos list index.
			return ImageDetailFragment2.newInstance(DataManager.CurrentData.singleHolidayRentals.rental.photos
					.get(position).url);
		}

	}

	// ###########################################################################
	// ASYNCTASK

	class SavePlace extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public SavePlace(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Returns null. HandleCorrectResult ignores its argument and reads the counter from
			// DataManager.CurrentData instead.
			DataManager.CurrentData.SavePlace(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// Any failure shows the generic nodata message; the button keeps its listener, so the
			// user can try again.
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);

			// After success the button is disabled, and its label shows savedPlacesCounter rather
			// than the rental's wantToSee value used by createNewButton.
			disableBtnSavePlace();

			String textForChceZobaczyc = getResources().getString(
					R.string.chce_zobaczyc)
					+ " ("
					+ DataManager.CurrentData.savedPlacesCounter
					+ " )";
			btnSavePlace.setText(textForChceZobaczyc);
		}
	}

	class LubieTo extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public LubieTo(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Like SavePlace, the outcome is read from DataManager.CurrentData rather than from
			// the returned null.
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

			// Success disables the button and relabels it with likeCounter in place of the
			// rental's likes.
			disableBtnLubie();

			String textForLubie = getResources().getString(R.string.lubie)
					+ " (" + DataManager.CurrentData.likeCounter + " )";
			btnLubie.setText(textForLubie);
		}
	}

	class BylemTu extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public BylemTu(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Like SavePlace, the outcome is read from DataManager.CurrentData rather than from
			// the returned null.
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

			// Success disables the button and relabels it with hasBeenCounter in place of the
			// rental's hasBeen.
			disableBtnBylemTu();

			String textForBylemTu = getResources().getString(R.string.bylem_tu)
					+ " (" + DataManager.CurrentData.hasBeenCounter + " )";
			btnBylemTu.setText(textForBylemTu);
		}
	}

	class DownloadDetailHolidayRentals
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadDetailHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// createNewButton reads DataManager.CurrentData after this call, so refreshed counters
			// and already-clicked flags come from the reload.
			DataManager.CurrentData.DownloadDetailHolidayRentals(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// Unlike the other tasks, this one shows the exception's own message instead of the
			// nodata string.
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			createNewButton();

			// Replays the action that was pending when login was required: 17 saves, 29 runs
			// goToLubieTo, 30 runs goToBylemTu. Any other code only rebuilds the buttons.
			if (loginCode == 17)
				goToMore();
			else if (loginCode == 29)
				goToLubieTo();
			else if (loginCode == 30)
				goToBylemTu();
		}
	}

	/**
	 * Requests the rental again by its fk_id, sent as "id"; this runs only on a start with a
	 * nonzero loginCode.
	 */
	public void refreshData() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("id",
				DataManager.CurrentData.singleHolidayRentals.rental.fk_id));
		new DownloadDetailHolidayRentals(this).execute(nameValuePairs);
	}

	private void goToMore() {

		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId",
				String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId",
				String.valueOf(DataManager.CurrentData.singleHolidayRentals.rental.fk_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "7"));

		new SavePlace(this).execute(nameValuePairs);

	}

	/**
	 * When not logged in, loginCode 17 is sent, which DownloadDetailHolidayRentals maps back to
	 * goToMore.
	 */
	private View.OnClickListener onSavePlaceClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToMore();
			} else {
				Intent intentMustLogin = new Intent(
						getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.holiday_rentals));
				intentMustLogin.putExtra("loginCode",17);
				startActivity(intentMustLogin);
			}
		}
	};

	/**
	 * The lower-cased Build.MANUFACTURER selects details.urlManta or details.url. The chosen URL
	 * must be non-empty; otherwise the nodata message shows instead of opening BrowserActivity.
	 */
	private View.OnClickListener onCheckInClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (Build.MANUFACTURER.toLowerCase().contains("manta")) {
				if (Utils
						.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.details.urlManta)) {
					String url = DataManager.CurrentData.singleHolidayRentals.rental.details.urlManta;
					Intent i = new Intent(getApplicationContext(),
							BrowserActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				} else
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
			else{
					if(Utils
							.NotEmpty(DataManager.CurrentData.singleHolidayRentals.rental.details.url)){
						String url = DataManager.CurrentData.singleHolidayRentals.rental.details.url;
					Intent i = new Intent(getApplicationContext(),
							BrowserActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				}
				else Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	};
	
	/**
	 * The selected tab's button gets textColor and the others get detail, and only its underline
	 * view is shown. INVISIBLE keeps the hidden panes' space in the layout.
	 */
	private View.OnClickListener onOhoteluClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(
					R.color.textColor));
			btnUdogodnienia.setTextColor(getResources().getColor(
					R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(
					R.color.detail));
			view22.setVisibility(View.VISIBLE);
			view23.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Second tab, revealing the amenity rows or the placeholder set up in onCreate.
	 */
	private View.OnClickListener onUdogodnieniaClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel2.setVisibility(View.VISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(
					R.color.detail));
			btnUdogodnienia.setTextColor(getResources().getColor(
					R.color.textColor));
			btnLokalizacja.setTextColor(getResources().getColor(
					R.color.detail));
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.VISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Third tab, revealing the pane that holds the map image set up in onCreate.
	 */
	private View.OnClickListener onLokalizacjaClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.VISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(
					R.color.detail));
			btnUdogodnienia.setTextColor(getResources().getColor(
					R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(
					R.color.textColor));
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.VISIBLE);
		}
	};

}
