/*
 * Shows the detail screen for the place held in DataManager.CurrentData.singlePlace: a paged photo
 * strip, name, category, description, a static map, an opinions tab and three counter buttons.
 * Every branch picks its fields by place.source, using the entry* fields when source is "1" and
 * the plain fields otherwise. Each counter button either runs a DataManager call in a background
 * task or, when no user is logged in, opens MustLoginActivity with a loginCode. When the screen is
 * later started with that code, onCreate refreshes the place and DownloadDetailPlaces replays the
 * matching action. One ImageFetcher serves the photos, and its cache is paused, flushed and closed
 * by the lifecycle methods.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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
import com.calvaren.connection.ServerException;
import com.calvaren.data.DataManager;
import com.calvaren.data.Opinion;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.OpinionActionView;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * All setup in onCreate and the fetcher calls in onResume, onPause and onDestroy are skipped while
 * isRestarting is true, so views, listeners and the fetcher exist only after a non-restarting
 * onCreate.
 */
public class DetailPlaces extends BaseActivityWithRestart{

	PagerContainer mContainer;

	/**
	 * Intent extra with the page index to open first; when it is absent or -1 the pager stays on
	 * page 0.
	 */
	public static final String EXTRA_IMAGE = "extra_image";
	private ImagePagerAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	/**
	 * Tab bodies; each tab handler leaves exactly one of them visible, and onCreate starts with
	 * only the first one shown.
	 */
	LinearLayout layoutHotel1;
	LinearLayout layoutHotel2;
	LinearLayout layoutHotel3;
	/**
	 * Tab indicators, switched in step with layoutHotel1..3 so the visible indicator matches the
	 * visible body.
	 */
	View view22;
	View view23;
	View view24;
	private static final String IMAGE_CACHE_DIR = "images";
	public ViewPager mPager;
	Button btnRight;
	TextView tvTitle;
	Button btnBylemTu;
	Button btnLubie;
	Button btnOhotelu;
	Button btnUdogodnienia;
	Button btnLokalizacja;
	Button btnSavePlace;
	Boolean isLocation;
	public ImageLoader imageLoader;
	/**
	 * Action code from the starting intent; 0 means none, while 19, 35 and 36 make
	 * DownloadDetailPlaces call goToMore, goToLubieTo and goToBylemTu after the refresh.
	 */
	int loginCode;
	
	/**
	 * Chosen once in onCreate from entry or plain coordinates, then read by the map request, the
	 * map click and the navigation intent.
	 */
	double photoLatitude;
	double photoLongitude;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_places);
		
		if (!isRestarting) {

		// Coming from the geo map, the current city is replaced by the place's own geoname id and
		// address, so the title set below and the cityId sent by every action refer to the place's
		// city.
		Boolean fromGeoMap = getIntent().getBooleanExtra("fromGeoMap", false);
		
		if (fromGeoMap) {
			DataManager.CurrentData.currentCityId = DataManager.CurrentData.singlePlace.place.geonameId;	
			DataManager.CurrentData.currentCityName = DataManager.CurrentData.singlePlace.place.geoAddress;	
		}

		

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;

		// Uses the longer screen side so the fetch size does not depend on orientation: 720x1280
		// and 1280x720 both give height 1280 and imageWidth 640.
		if (height <= width) {
			height = width;
		}

		int imageWidth = height / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		// Lets the memory cache take a quarter of the memory the cache parameters budget against.
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(this, imageWidth);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		mContainer = (PagerContainer) findViewById(R.id.pager_container);

		// The page count is fixed here; ImagePagerAdapter.getItem must index the same list, so
		// both use the same source test.
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
					DataManager.CurrentData.singlePlace.place.entryPhotos.size());
		} else {
			mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
					DataManager.CurrentData.singlePlace.place.photos.size());
		}

		mPager = mContainer.getViewPager();
		mPager.setAdapter(mAdapter);
		mPager.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Stops ancestors from taking over the gesture so horizontal swipes stay with the
				// pager; returning false still lets the pager handle the event itself.
				mPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Narrows the pager to three quarters of the screen with integer division, e.g.
		// widthScreen 720 gives 720 - 180 = 540.
		mPager.getLayoutParams().width = (DataManager.CurrentData.widthScreen - (DataManager.CurrentData.widthScreen / 4));
		mPager.setOffscreenPageLimit(4);
		mPager.setPageMargin(15);
		// With four pages kept alive on each side, a 15 px gap and clipping off, neighbouring
		// pages can draw outside the narrowed pager.
		mPager.setClipChildren(false);

		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);
		}

		View viewActionBar = findViewById(R.id.action_bar);

		Button btnLeft = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);

		tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(DataManager.CurrentData.currentCityName);

		btnRight = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_right);
		

		ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself only once the title wraps; until then it runs on
				// every layout pass. A wrapped title is ellipsized and the right action-bar button
				// is hidden to give it room.
				if (tvTitle.getLineCount() > 1) {
					tvTitle.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					tvTitle.setEllipsize(TruncateAt.END);
					btnRight.setVisibility(View.GONE);
				}
			}
		});

		TextView detailName = (TextView) findViewById(R.id.detailName);
		TextView addresses1TXT = (TextView) findViewById(R.id.detailA1);
		TextView categoryTXT = (TextView) findViewById(R.id.detailB1);
		TextView descTXT = (TextView) findViewById(R.id.detailC1);
		LinearLayout source = (LinearLayout) findViewById(R.id.lineD);
		
		// Entry places hide the lineD row and leave the address field unset; other places fill
		// name, address and category.
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			source.setVisibility(View.GONE);
			detailName.setText(DataManager.CurrentData.singlePlace.place.entryName);
			descTXT.setText(DataManager.CurrentData.singlePlace.place.entryContent);
			categoryTXT.setText(DataManager.CurrentData.singlePlace.place.catName);
		} else {
			detailName.setText(DataManager.CurrentData.singlePlace.place.name);
			descTXT.setText(DataManager.CurrentData.singlePlace.place.name);
			addresses1TXT.setText(DataManager.CurrentData.singlePlace.place.address);
			categoryTXT.setText(DataManager.CurrentData.singlePlace.place.catName);
		}

		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			photoLatitude = DataManager.CurrentData.singlePlace.place.entryLat;
			photoLongitude = DataManager.CurrentData.singlePlace.place.entryLot;
		} else {
			photoLatitude = DataManager.CurrentData.singlePlace.place.lat;
			photoLongitude = DataManager.CurrentData.singlePlace.place.lng;
		}

		Button btnTakeMe = (Button) findViewById(R.id.btnTakeMe);
		btnTakeMe.setOnClickListener(onTakeMeClick);

		layoutHotel1 = (LinearLayout) findViewById(R.id.layout_hotel_1);
		layoutHotel2 = (LinearLayout) findViewById(R.id.layout_hotel_2);
		layoutHotel3 = (LinearLayout) findViewById(R.id.layout_hotel_3);
		// Only the first tab is shown at start, matching the initial indicator state.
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

		// LazyList Library
		imageLoader = new ImageLoader(getApplicationContext());

		ScalableImageView mapImage = (ScalableImageView) findViewById(R.id.mapImage);
		
		// A coordinate of exactly zero in either axis counts as no location, so no map image is
		// requested and mapImage keeps whatever it showed before.
		if ((photoLatitude != 0) && (photoLongitude != 0)) {

			String url = "http://maps.google.com/maps/api/staticmap?center="
					+ photoLatitude + "," + photoLongitude
					+ "&markers=icon:http://tinyurl.com/md77lhp|" + photoLatitude + ","
					+ photoLongitude + "&zoom=12&size=640x640&sensor=false"
					+ "&key=YOUR_GOOGLE_MAPS_API_KEY";

			imageLoader.DisplayImage(url, mapImage);
		}
		

		mapImage.setOnClickListener(onMapImageClick);

		// Each opinion becomes one OpinionActionView inside the second tab; with no opinions the
		// no-data text is shown instead.
		if (Utils.NotEmpty(DataManager.CurrentData.singlePlace.place.opinions)) {
			for (Opinion item : DataManager.CurrentData.singlePlace.place.opinions) {
				OpinionActionView c = new OpinionActionView(getApplicationContext());
				c.setAction(item);
				layoutHotel2.addView(c);
			}
		} else {
			TextView noData = (TextView) findViewById(R.id.txtNoData);
			noData.setVisibility(View.VISIBLE);
		}

		RelativeLayout photoStars = (RelativeLayout) findViewById(R.id.photoStars);
		LayoutParams params = photoStars.getLayoutParams();
		// Sets the photo area to a third of the screen height, e.g. heightScreen 1280 gives 426.
		params.height = DataManager.CurrentData.heightScreen / 3;
		
		loginCode = getIntent().getIntExtra("loginCode", 0);
		
		// refreshData only starts an asynchronous download, so createNewButton below first shows
		// the pre-refresh counts and runs again when DownloadDetailPlaces succeeds.
		if (loginCode != 0) {
			refreshData();
		}
		createNewButton();
		}
	}
	
	/**
	 * Labels each counter button as text plus the count in brackets, e.g. likes 12 gives "<lubie
	 * text> (12)". A set alreadyClick flag disables the button; otherwise its listener is
	 * attached. It re-finds the views and replaces listeners, so it can run again after a refresh.
	 */
	private void createNewButton () {
		btnLubie = (Button) findViewById(R.id.btnLubieTo);
		String textForLubie = (getResources().getString(R.string.lubie) + " (" + DataManager.CurrentData.singlePlace.place.likes + ")");
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singlePlace.place.likesAlreadyClick) {
			disableBtnLubie();
		} else {
			btnLubie.setOnClickListener(onLubieToClick);
		}
		
		btnBylemTu = (Button) findViewById(R.id.btnBylemTu);
		String textForBylemTu = (getResources().getString(R.string.bylem_tu) + " (" + DataManager.CurrentData.singlePlace.place.hasBeen + ")");
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singlePlace.place.hasBeenAlreadyClick) {
			disableBtnBylemTu();
		} else {
			btnBylemTu.setOnClickListener(onBylemTuClick);
		}
		
		btnSavePlace = (Button) findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc = (getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.singlePlace.place.wantToSee + ")");
		btnSavePlace.setText(textForChceZobaczyc);
		if ( DataManager.CurrentData.singlePlace.place.wantToSeeAlreadyClick ) {
			disableBtnSavePlace();
		} else {
			btnSavePlace.setOnClickListener(onSavePlaceClick);
		}
	}
	
	/**
	 * Logged-in users act at once; others go to the login screen with code 35, which
	 * DownloadDetailPlaces maps back to goToLubieTo.
	 */
	private OnClickListener onLubieToClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (DataManager.CurrentData.isLogged) {
				goToLubieTo();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.places));
				intentMustLogin.putExtra("loginCode", 35);
				startActivity(intentMustLogin);
			}
		}
	};
	
	/**
	 * The background call returns null, so HandleCorrectResult ignores its argument and takes the
	 * new count from DataManager.CurrentData.likeCounter.
	 */
	class LubieTo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public LubieTo(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... args)
				throws Exception {

			DataManager.CurrentData.LubieTo(args);
			 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// Any failure gives the same generic message and leaves the button enabled, so the
			// user can try again.
			Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);
			// Disabling before relabelling keeps a second tap from sending the action again.
			disableBtnLubie();
			String textForLubie = (getResources().getString(R.string.lubie) + " (" + DataManager.CurrentData.likeCounter + " )");
			btnLubie.setText(textForLubie);
		}
	}
	
	/**
	 * Not-logged-in users are sent to login with code 36, which later replays goToBylemTu.
	 */
	private OnClickListener onBylemTuClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (DataManager.CurrentData.isLogged) {
				goToBylemTu();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.places));
				intentMustLogin.putExtra("loginCode", 36);
				startActivity(intentMustLogin);
			}
		}
	};
	
	/**
	 * Same shape as LubieTo, but the count shown afterwards comes from
	 * DataManager.CurrentData.hasBeenCounter.
	 */
	class BylemTu extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public BylemTu(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... args)
				throws Exception {

			DataManager.CurrentData.BylemTu(args);
			 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);
			disableBtnBylemTu();
			String textForBylemTu = (getResources().getString(R.string.bylem_tu) + " (" + DataManager.CurrentData.hasBeenCounter + " )");
			btnBylemTu.setText(textForBylemTu);
		}
	}
	
	/**
	 * Passes the coordinates chosen in onCreate and the source-specific name as both marker title
	 * and screen title.
	 */
	private OnClickListener onMapImageClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String name = "";
			if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
				name = DataManager.CurrentData.singlePlace.place.entryName;
			} else {
				name = DataManager.CurrentData.singlePlace.place.name;
			}
			Intent goToMap = new Intent(DetailPlaces.this, MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title",name);
			goToMap.putExtra("titleBar",name);
			startActivity(goToMap);
		}
	};

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		public void onClick(View v) {
			DetailPlaces.this.finish();
		}
	};

	/**
	 * Not-logged-in users are sent to login with code 19, which later replays goToMore.
	 */
	private OnClickListener onSavePlaceClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (DataManager.CurrentData.isLogged) {
				goToMore();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.places));
				intentMustLogin.putExtra("loginCode", 19);
				startActivity(intentMustLogin);
			}
		}
	};
	/**
	 * Written by onTakeMeClick with the source-specific name before the navigation intent is
	 * built.
	 */
	String name = "";
	private OnClickListener onTakeMeClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
				name = DataManager.CurrentData.singlePlace.place.entryName;
			} else {
				name = DataManager.CurrentData.singlePlace.place.name;
			}
			// Builds a geo URI whose query holds the coordinates, e.g. 52.1 and 21.0 give
			// "geo:0,0?q=52.1,21.0".
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("geo:0,0?q=" + photoLatitude + "," + photoLongitude));
			startActivity(intent);
		}
	};

	/**
	 * Each tab handler shows its own body and indicator, hides the other two, and gives its button
	 * textColor while the others get the detail colour.
	 */
	private OnClickListener onOhoteluClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.textColor));
			btnUdogodnienia
					.setTextColor(getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(getResources()
					.getColor(R.color.detail));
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
			btnUdogodnienia.setTextColor(getResources().getColor(
					R.color.textColor));
			btnLokalizacja.setTextColor(getResources()
					.getColor(R.color.detail));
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
			btnUdogodnienia
					.setTextColor(getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(
					R.color.textColor));
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.VISIBLE);

		}
	};
	
	/**
	 * Each disable helper drops the click listener and shows the pressed background;
	 * createNewButton and the successful tasks rely on them.
	 */
	private void disableBtnSavePlace() {
		btnSavePlace.setOnClickListener(null);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chce_zobaczyc_pressed));
	}
	
	private void disableBtnBylemTu() {
		btnBylemTu.setOnClickListener(null);
		btnBylemTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bylem_tu_pressed));
	}
	
	private void disableBtnLubie() {
		btnLubie.setOnClickListener(null);
		btnLubie.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_lubie_pressed));
	}
	
	/**
	 * Sends cityId plus objId and type, where an entry place uses entryId with "entry" and any
	 * other uses id with "place4sqr".
	 */
	private void goToLubieTo() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.entryId));
			nameValuePairs.add(new BasicNameValuePair("type", "entry"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.id));
			nameValuePairs.add(new BasicNameValuePair("type", "place4sqr"));
		}
		new LubieTo(this).execute(nameValuePairs);
	}
	
	/**
	 * goToMore builds exactly the same parameters; the two differ only in the task and DataManager
	 * call they run.
	 */
	private void goToBylemTu() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.entryId));
			nameValuePairs.add(new BasicNameValuePair("type", "5"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.id));
			nameValuePairs.add(new BasicNameValuePair("type", "8"));
		}
		new BylemTu(this).execute(nameValuePairs);
	}
	

	@Override
	public void onStart() {
		super.onStart();

		// The context is set before each start or stop call, and onStart and onStop always report
		// in pairs.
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
	 * Unlike the other action tasks, a ServerException shows the server's own message; any other
	 * failure shows the generic one.
	 */
	class SavePlace extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public SavePlace(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... args)
				throws Exception {

			DataManager.CurrentData.SavePlace(args);
			
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			if (e instanceof ServerException)
				Utils.ShowMessage(e.getMessage(),Gravity.CENTER);
			else
				Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);
			disableBtnSavePlace();
			// The new count is read from DataManager.CurrentData.savedPlacesCounter because the
			// task result is null.
			String textForChceZobaczyc = (getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.savedPlacesCounter + " )");
			btnSavePlace.setText(textForChceZobaczyc);
		}
	}
	
	private void goToMore() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.entryId));
			nameValuePairs.add(new BasicNameValuePair("type", "5"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singlePlace.place.id));
			nameValuePairs.add(new BasicNameValuePair("type", "8"));
		}
		new SavePlace(this).execute(nameValuePairs);
	}

	/**
	 * Pairs with onPause: loading resumes on return and is told to stop early while the screen is
	 * paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isRestarting) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isRestarting) {
			mImageFetcher.setExitTasksEarly(true);
			// Flushing on each pause pushes pending cache writes out before the activity may be
			// stopped.
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing happens once, on final teardown, and only if onCreate built the fetcher.
		if (!isRestarting)
			mImageFetcher.closeCache();
	}

	/**
	 * A state adapter, so pages outside the offscreen limit can be destroyed and rebuilt from
	 * getItem.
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

		/**
		 * Builds a fresh fragment from the photo at this index, using url for entry photos and
		 * photoUrl for the others, so position must stay below the size passed in.
		 */
		@Override
		public Fragment getItem(int position) {
			return DataManager.CurrentData.singlePlace.place.source.equals("1") ? ImageDetailFragment2
					.newInstance(DataManager.CurrentData.singlePlace.place.entryPhotos
							.get(position).url)
					: ImageDetailFragment2
							.newInstance(DataManager.CurrentData.singlePlace.place.photos
									.get(position).photoUrl);
		}
	}

	/**
	 * Returns the fetcher built in onCreate; it is null when onCreate skipped setup while
	 * restarting.
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * Requests the current place by id and source, using entryId for source "1" and id otherwise.
	 */
	public void refreshData() {
		RestInputParams nameValuePairs = new RestInputParams();
		if (DataManager.CurrentData.singlePlace.place.source.equals("1")) {
			nameValuePairs.add(new BasicNameValuePair("id", DataManager.CurrentData.singlePlace.place.entryId));
			nameValuePairs.add(new BasicNameValuePair("source", DataManager.CurrentData.singlePlace.place.source));
		} else {
			nameValuePairs.add(new BasicNameValuePair("id", DataManager.CurrentData.singlePlace.place.id));
			nameValuePairs.add(new BasicNameValuePair("source", DataManager.CurrentData.singlePlace.place.source));
		}
		new DownloadDetailPlaces(this).execute(nameValuePairs);
	}

	class DownloadDetailPlaces
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadDetailPlaces(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... args)
				throws Exception {

			// DataManager stores the downloaded details in shared state; the null return means
			// HandleCorrectResult works only from that state.
			DataManager.CurrentData.DownloadDetailPlaces(args);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// Shows the exception's own message, whatever its type.
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Relabels the buttons from the refreshed place first, then replays the action that
			// required login; a loginCode that matches none of 19, 35 or 36 only relabels.
			createNewButton();
			if (loginCode == 19) {
				goToMore();
			} else if (loginCode == 35) {
				goToLubieTo();
			} else if (loginCode == 36) {
				goToBylemTu();
			}
		}
	}

}
