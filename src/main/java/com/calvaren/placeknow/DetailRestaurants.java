/*
 * Shows one restaurant's details, all read from the shared
 * DataManager.CurrentData.singleRestaurant: a photo pager (or a placeholder image), name, address,
 * phone, category, a static map, opinions, and three counter buttons. onCreate builds the whole
 * screen once unless isRestarting is set, and the pause, resume and destroy hooks only touch
 * mImageFetcher in that same case, because it is created only there. Each counter button either
 * sends its request through goToLubieTo, goToBylemTu or goToMore, or opens MustLoginActivity with
 * a loginCode. When this screen is opened with a nonzero loginCode, refreshData downloads the
 * details again, rebuilds the buttons, and then replays the action that matches the code.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.calvaren.data.DataManager;
import com.calvaren.data.Opinion;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.OpinionActionView;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Three tab buttons switch between three stacked layouts. Each tab has its own underline view and
 * a highlighted text color.
 */
public class DetailRestaurants extends BaseActivityWithRestart {

	Button btnLokalizacja;
	Button btnUdogodnienia;
	Button btnOhotelu;
	Button btnRight;
	LinearLayout layoutHotel1;
	LinearLayout layoutHotel2;
	LinearLayout layoutHotel3;
	TextView tvTitle;
	/**
	 * Never read or written in this class.
	 */
	Boolean isLocation;
	View view22;
	View view23;
	View view24;
	/**
	 * Holds the ViewPager. It is hidden when the restaurant has no photos.
	 */
	PagerContainer mContainer;
	Button btnLubie ;
	Button btnBylemTu;
	Button btnSavePlace;
	/**
	 * Copied from the "loginCode" intent extra. After a refresh it is matched against 21, 27 and
	 * 28 to replay the save, like or been-here action.
	 */
	int loginCode;
	/**
	 * Restaurant coordinates. They are used for the static map URL, the map screen extras and the
	 * geo intent. A value of 0 on either axis stops the static map from loading.
	 */
	double photoLatitude;
	double photoLongitude;

	/**
	 * These stay null when the restaurant has no photos. Only the shown-photos branch assigns
	 * them.
	 */
	private ImagePagerAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private static final String IMAGE_CACHE_DIR = "images";
	public static final String EXTRA_IMAGE = "extra_image";

	public ViewPager mPager;
	public ImageLoader imageLoader ;




	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_restaurants);

				// When isRestarting is set, no view is bound and no fetcher is created. The
				// lifecycle methods below check the same flag before they use mImageFetcher.
				if (!isRestarting)
				{
				Boolean fromGeoMap = getIntent().getBooleanExtra("fromGeoMap",false);
				// If this screen was opened from the geo map, the current city is taken from the
				// restaurant itself. The title and the cityId sent with each counter request then
				// match the restaurant.
				if (fromGeoMap)
				{
					DataManager.CurrentData.currentCityId = DataManager.CurrentData.singleRestaurant.restaurant.geonameId;
					DataManager.CurrentData.currentCityName = DataManager.CurrentData.singleRestaurant.restaurant.geoAddress;
				}
				imageLoader=new ImageLoader(getApplicationContext());


				mContainer=(PagerContainer)findViewById(R.id.pager_container);
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

				int imageThumbSize=0;
				// The thumbnail size is half the larger screen side. For example, a 720x1280
				// portrait screen gives 1280/2 = 640. The same 640 comes out in landscape through
				// the else branch, which also covers square screens.
				if (displaymetrics.heightPixels > displaymetrics.widthPixels )
				{
					imageThumbSize=displaymetrics.heightPixels/2;
				}
				else
				{
					imageThumbSize=displaymetrics.widthPixels/2;
				}

						ImageCache.ImageCacheParams cacheParams =
								new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);

						// The float is a fraction, so 0.25f means a quarter.
						cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

						// The ImageFetcher takes care of loading images into our ImageView children asynchronously
						mImageFetcher = new ImageFetcher(this, imageThumbSize);
						// The cache is attached through the support FragmentManager, which is why
						// this uses getSupportFragmentManager rather than the platform manager.
						mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
						mImageFetcher.setImageFadeIn(false);

						// The photo list decides between the swipeable pager and the single
						// placeholder image. The adapter's page count is fixed here, at the list
						// size.
						if (Utils.NotEmpty(DataManager.CurrentData.singleRestaurant.restaurant.photos))
						{
							mAdapter = new ImagePagerAdapter(
									getSupportFragmentManager(), DataManager.CurrentData.singleRestaurant.restaurant.photos.size());
							mPager = mContainer.getViewPager();
							mPager.setAdapter(mAdapter);
							// This stops the parent view from taking over the pager's swipe
							// gestures. Returning false still lets the pager handle the event
							// itself.
							mPager.setOnTouchListener(new View.OnTouchListener() {

								@Override
								public boolean onTouch(View v, MotionEvent event) {
									mPager.getParent().requestDisallowInterceptTouchEvent(true);
									return false;
								}
							});
							// Sizes come from the screen sizes stored in DataManager, with integer
							// division. For example, widthScreen 1080 gives 1080 - 270 = 810 px
							// wide, and heightScreen 1920 gives 640 px high. photoStars later uses
							// the same height.
							mPager.getLayoutParams().width = DataManager.CurrentData.widthScreen - DataManager.CurrentData.widthScreen/4;
							mPager.getLayoutParams().height = DataManager.CurrentData.heightScreen /3;
							// Up to four pages on each side stay attached. With clipChildren off
							// and a 15 px margin, the neighbouring photos show at the pager's
							// edges.
							mPager.setOffscreenPageLimit(4);
							mPager.setPageMargin(15);
							mPager.setClipChildren(false);

									// -1 is the "not given" default, and in that case the pager
									// opens on page 0.
									final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
									if (extraCurrentItem != -1) {
										mPager.setCurrentItem(extraCurrentItem);
									}
								}
								else
								{
									mContainer.setVisibility(View.GONE);
									ScalableImageView noPhotoImg = (ScalableImageView)findViewById(R.id.noPhotoImg);
									noPhotoImg.setVisibility(View.VISIBLE);
									String url ="";
									imageLoader.DisplayImage(url, noPhotoImg);
								}


						View viewActionBar = findViewById(R.id.action_bar);
						Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
						btnLeft.setVisibility(View.VISIBLE);
						btnLeft.setOnClickListener(onActionBarBtnLeftClick);
						tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
						tvTitle.setText(DataManager.CurrentData.currentCityName);
						btnRight = (Button)viewActionBar.findViewById(R.id.btn_action_bar_right);

						// The title only knows its line count after layout. If the city name
						// wraps, the title is ellipsized and the right action button is hidden to
						// give it room. The listener removes itself only in that case, so it runs
						// again on every layout pass until the title wraps.
						ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
						vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() { 

							public void onGlobalLayout() { 
								if (tvTitle.getLineCount() > 1)
								{
									tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									tvTitle.setEllipsize(TextUtils.TruncateAt.END);
									btnRight.setVisibility(View.GONE);
								}
							} 
						});

						TextView detailName= (TextView) findViewById(R.id.detailName);
						TextView detailAddresses= (TextView) findViewById(R.id.detailAddresses);

						detailName.setText(DataManager.CurrentData.singleRestaurant.restaurant.name);
						// If the address is empty, its header line is hidden. The detail row below
						// still receives the same value.
						if (Utils.NotEmpty(DataManager.CurrentData.singleRestaurant.restaurant.address))
						{	
							detailAddresses.setText(DataManager.CurrentData.singleRestaurant.restaurant.address);
						}
						else
						{
							detailAddresses.setVisibility(View.GONE);
						}

						String addres =DataManager.CurrentData.singleRestaurant.restaurant.address;
						String phone = DataManager.CurrentData.singleRestaurant.restaurant.phone;
						String kuchnia = DataManager.CurrentData.singleRestaurant.restaurant.cat_name;


						TextView addresTXT = (TextView) findViewById(R.id.detailA1);
						addresTXT.setText(addres);

						TextView phoneTXT = (TextView) findViewById(R.id.detailB1);
						phoneTXT.setText(phone);

						TextView kuchniaTXT = (TextView) findViewById(R.id.detailC1);
						kuchniaTXT.setText(kuchnia);


						photoLatitude = DataManager.CurrentData.singleRestaurant.restaurant.lat;
						photoLongitude = DataManager.CurrentData.singleRestaurant.restaurant.lng;



						Button btnTakeMe = (Button)findViewById(R.id.btnTakeMe);
						btnTakeMe.setOnClickListener(onTakeMeClick);


						layoutHotel1 = (LinearLayout)findViewById(R.id.layout_hotel_1);
						layoutHotel2 = (LinearLayout)findViewById(R.id.layout_hotel_2);
						layoutHotel3 = (LinearLayout)findViewById(R.id.layout_hotel_3);

						// Tab 1 starts visible. INVISIBLE rather than GONE keeps the other two
						// layouts taking their space, so switching tabs does not change the page
						// height.
						layoutHotel2.setVisibility(View.INVISIBLE);
						layoutHotel3.setVisibility(View.INVISIBLE);

						view22 = findViewById(R.id.view22);
						view23 = findViewById(R.id.view23);
						view24 = findViewById(R.id.view24);


						btnOhotelu = (Button)findViewById(R.id.btnOhotelu);
						btnOhotelu.setOnClickListener(onOhoteluClick);

						btnUdogodnienia = (Button)findViewById(R.id.btnUdogodnienia);
						btnUdogodnienia.setOnClickListener(onUdogodnieniaClick);

						btnLokalizacja = (Button)findViewById(R.id.btnLokalizacja);
						btnLokalizacja.setOnClickListener(onLokalizacjaClick);

						ScalableImageView mapImage = (ScalableImageView)findViewById(R.id.mapImage);

						// The static map loads only when both coordinates are non-zero. The tap
						// listener is attached either way, so the map screen can still open with
						// zero coordinates.
						if((photoLatitude != 0)&&(photoLongitude != 0))
						{
							String mapUrl = "http://maps.google.com/maps/api/staticmap?center=" +photoLatitude + "," + photoLongitude 
								+ "&markers=icon:http://tinyurl.com/md77lhp|"+  photoLatitude + "," + photoLongitude 
								+"&zoom=12&size=640x640&sensor=false" + "&key=YOUR_MAPS_API_KEY";

						imageLoader.DisplayImage(mapUrl, mapImage);

					}
					mapImage.setOnClickListener(onMapImageClick);

					// Each opinion becomes its own view in the second tab. With no opinions, the
					// "no data" text is shown instead.
					if (Utils.NotEmpty(DataManager.CurrentData.singleRestaurant.restaurant.opinions))
					{
						for (Opinion item : DataManager.CurrentData.singleRestaurant.restaurant.opinions) 
						{
							OpinionActionView opinionView = new OpinionActionView(getApplicationContext());
							opinionView.setAction(item);
							layoutHotel2.addView(opinionView);
						}
					}
					else
					{
						TextView noData = (TextView)findViewById(R.id.txtNoData);
						noData.setVisibility(View.VISIBLE);
					}

					RelativeLayout photoStars = (RelativeLayout)findViewById(R.id.photoStars);
					photoStars.getLayoutParams().height = DataManager.CurrentData.heightScreen /3;

					// A nonzero code triggers a reload of the restaurant. createNewButton still
					// runs right away with the current data, and it runs again once the reload
					// succeeds.
					loginCode = getIntent().getIntExtra("loginCode",0);
					if (loginCode != 0)
					{
						refreshData();
					}

					createNewButton();
				}

	}
	/**
	 * Sets each counter button's label to "text (count)" from the restaurant data. It disables a
	 * button whose action was already clicked, and otherwise attaches its click listener. It is
	 * safe to call again after a refresh because it rebinds all three buttons from the current
	 * data.
	 */
	private void createNewButton()
	{
		btnLubie = (Button)findViewById(R.id.btnLubieTo);
		String textForLubie = getResources().getString(R.string.lubie) + " (" + 
				DataManager.CurrentData.singleRestaurant.restaurant.likes + ")";
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singleRestaurant.restaurant.likesAlreadyClick)
			disableBtnLubie();
		else
			btnLubie.setOnClickListener(onLubieToClick);

		btnBylemTu = (Button)findViewById(R.id.btnBylemTu);
		String textForBylemTu =  getResources().getString(R.string.bylem_tu) + " (" + 
				DataManager.CurrentData.singleRestaurant.restaurant.hasBeen +")";
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singleRestaurant.restaurant.hasBeenAlreadyClick)
			disableBtnBylemTu();
		else
			btnBylemTu.setOnClickListener(onBylemTuClick);

		btnSavePlace = (Button)findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc =   getResources().getString(R.string.chce_zobaczyc) + " (" +
				DataManager.CurrentData.singleRestaurant.restaurant.wantToSee +")" ;
		btnSavePlace.setText(textForChceZobaczyc);
		if (DataManager.CurrentData.singleRestaurant.restaurant.wantToSeeAlreadyClick)
			disableBtnSavePlace();
		else
			btnSavePlace.setOnClickListener(onSavePlaceClick);
	}

	/**
	 * The three disable helpers remove the listener so the action cannot repeat, and they switch
	 * to the pressed drawable to show it is done.
	 */
	private void disableBtnSavePlace()
	{
		btnSavePlace.setOnClickListener(null);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chce_zobaczyc_pressed));
	}
	private void disableBtnBylemTu()
	{
		btnBylemTu.setOnClickListener(null);
		btnBylemTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bylem_tu_pressed));
	}

	private void disableBtnLubie()
	{
		btnLubie.setOnClickListener(null);
		btnLubie.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_lubie_pressed));
	}

	/**
	 * Analytics start and stop are paired with the activity's visible lifetime.
	 */
	@Override
	public void onStart() 
	{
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
		// Resumes the fetcher's work after onPause told it to exit early.
		super.onResume();
		if (!isRestarting)
		{
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	@Override
	protected void onPause() {
		// This stops pending image work early and writes the cache out while the screen is not in
		// the foreground.
		super.onPause();
		if (!isRestarting)
		{
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isRestarting)
			mImageFetcher.closeCache();
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}


	/**
	 * Builds one fragment per photo URL on demand. The count is frozen at construction, while each
	 * URL is read from DataManager when the page is built. The state adapter lets off-screen
	 * fragments be destroyed and recreated later.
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
		public Fragment getItem(int position) 
		{
			return ImageDetailFragment2.newInstance(DataManager.CurrentData.singleRestaurant.restaurant.photos.get(position).imageUrl);
		}
	}


	/**
	 * Logged-in users send the like at once. Otherwise the login screen opens with loginCode 27,
	 * which DownloadDetailRestaurant later maps back to goToLubieTo.
	 */
	private OnClickListener onLubieToClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged)
			{
				goToLubieTo();
			}
			else 
			{
				final Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.restaurants));
				intentMustLogin.putExtra("loginCode", 27);
				startActivity(intentMustLogin);
			}
		}

	};
	/**
	 * Same flow as the like button, but with loginCode 28, which is replayed as goToBylemTu.
	 */
	private OnClickListener onBylemTuClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged)
			{
				goToBylemTu();
			}
			else 
			{
				final Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.restaurants));
				intentMustLogin.putExtra("loginCode", 28);
				startActivity(intentMustLogin);
			}
		}

	};
	private OnClickListener onMapImageClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			Intent goToMap = new Intent(DetailRestaurants.this,MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", DataManager.CurrentData.singleRestaurant.restaurant.name);
			goToMap.putExtra("titleBar",DataManager.CurrentData.singleRestaurant.restaurant.name);
			startActivity(goToMap);

		}

	};


	/**
	 * The left action bar button just closes this screen.
	 */
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			finish();
		}
	};

	/**
	 * Same flow with loginCode 21, which is replayed as goToMore, the save-place request.
	 */
	private OnClickListener onSavePlaceClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged)
			{
				goToMore();
			}
			else 
			{
				final Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.restaurants));
				intentMustLogin.putExtra("loginCode", 21);
				startActivity(intentMustLogin);
			}
		}

	};

	/**
	 * Opens any app that handles geo URIs, with the coordinates as the query. For example, 52.2
	 * and 21.0 give "geo:0,0?q=52.2,21.0".
	 */
	private OnClickListener onTakeMeClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) {
			String site = getString(R.string.restaurants);
			if (Utils.NotEmpty(DataManager.CurrentData.singleRestaurant.restaurant.name))
			{
				site = DataManager.CurrentData.singleRestaurant.restaurant.name;
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
					Uri.parse("geo:0,0?q=" + String.valueOf(photoLatitude) + "," + String.valueOf(photoLongitude)   ) );
			startActivity(intent);
		}
	};

	/**
	 * Each tab listener sets exactly one layout, one underline view and one highlighted label. A
	 * new tab must update all three groups in every listener.
	 */
	private OnClickListener onOhoteluClick = new OnClickListener()
	{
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

	private OnClickListener onUdogodnieniaClick = new OnClickListener()
	{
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

	private OnClickListener onLokalizacjaClick = new OnClickListener()
	{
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

	/**
	 * Each counter task runs its DataManager call in the background and returns null. On success
	 * it reads the new count from a DataManager counter field, not from the result. On failure it
	 * shows a generic no-data message and leaves the button enabled.
	 */
	class LubieTo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
		public LubieTo(FragmentActivity parent) {
			super(parent);
		}
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams ... params) throws Exception {

			// The params are the cityId, objId and type pairs built by goToLubieTo.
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
			// The count is DataManager.CurrentData.likeCounter, not the restaurant's likes field
			// that createNewButton uses.
			String textForLubie = getResources().getString(R.string.lubie) + " (" + DataManager.CurrentData.likeCounter + " )";
			btnLubie.setText(textForLubie);		
		}
	}


	class BylemTu extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
		public BylemTu(FragmentActivity parent) {
			super(parent);
		}
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams ... params) throws Exception {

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
			// The count is DataManager.CurrentData.hasBeenCounter.
			String textForBylemTu = getResources().getString(R.string.bylem_tu) + " (" + DataManager.CurrentData.hasBeenCounter + " )";
			btnBylemTu.setText(textForBylemTu);		
		}
	}



	class SavePlace extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
		public SavePlace(FragmentActivity parent) {
			super(parent);
		}
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams ... params) throws Exception {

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
			// The count is DataManager.CurrentData.savedPlacesCounter.
			String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc) + " (" + DataManager.CurrentData.savedPlacesCounter + " )";
			btnSavePlace.setText(textForChceZobaczyc);
		}
	}

	/**
	 * Reloads the restaurant by id, then rebuilds the buttons so they reflect the fresh counts and
	 * clicked flags. It then replays the pending action picked by loginCode. Any other nonzero
	 * code only refreshes. Failures show the exception's own message rather than the generic one.
	 */
	class DownloadDetailRestaurant extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{
		FragmentActivity ctx;
		public DownloadDetailRestaurant(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams ... params) throws Exception {

			DataManager.CurrentData.DownloadDetailRestaurants(params);
			return null;
		}
		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(e.getMessage());
		}
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Buttons must be rebuilt before the replay. Otherwise the replayed task's success
			// handler could be followed by a rebuild from older data.
			createNewButton();
			if (loginCode == 21)
			{
				goToMore();
			}
			else if (loginCode == 27)
			{
				goToLubieTo();
			}
			else if (loginCode == 28)
			{
				goToBylemTu();
			}
		}

	}

	/**
	 * All three request builders send cityId from the current city and objId from the restaurant.
	 * Only the type value and the task class differ between them.
	 */
	private void goToLubieTo() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singleRestaurant.restaurant.id));
		nameValuePairs.add(new BasicNameValuePair("type", "restaurants"));
		new LubieTo(this).execute(nameValuePairs);	
	}

	private void goToBylemTu() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singleRestaurant.restaurant.id));
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		new BylemTu(this).execute(nameValuePairs);	
	}

	private void goToMore() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", DataManager.CurrentData.singleRestaurant.restaurant.id));
		nameValuePairs.add(new BasicNameValuePair("type", "3"));
		new SavePlace(this).execute(nameValuePairs);	
	}

	/**
	 * Only the restaurant id is sent. The downloaded details are read afterwards through
	 * DataManager.CurrentData.
	 */
	public void refreshData() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("id", DataManager.CurrentData.singleRestaurant.restaurant.id));
		new DownloadDetailRestaurant(this).execute(nameValuePairs);
	}
}
