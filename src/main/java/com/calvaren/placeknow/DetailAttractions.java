/*
 * Shows the attraction held in DataManager.CurrentData.singleAttraction: a swipeable photo pager,
 * an HTML summary, a business section built as HTML, a static map, opinions, and three tabs
 * switched by buttons. Three counter buttons each send a request through a background task when
 * the user is logged in, or otherwise open MustLoginActivity with a loginCode of 15, 33 or 34.
 * When this activity is started with a nonzero loginCode, onCreate calls refreshData, and its
 * DownloadDetailAttractions task rebuilds the buttons and then repeats the matching request. All
 * content is read from static DataManager.CurrentData fields, which onCreate dereferences without
 * null checks, and the image fetcher's cache is opened, flushed and closed along with the activity
 * lifecycle.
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
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.calvaren.data.DataManager;
import com.calvaren.data.Opinion;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.OpinionActionView;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class DetailAttractions  extends BaseActivityWithRestart{
	/**
	 * Intent extra holding the pager index to show first; when it is absent, getIntExtra yields -1
	 * and the pager stays on its first page.
	 */
	public static final String EXTRA_IMAGE = "extra_image";
	/**
	 * Directory name given to ImageCacheParams for the fetcher's cache.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	public ViewPager mPager;
	public ImageLoader imageLoader; 
	/**
	 * Holds the photo ViewPager; it is hidden entirely when the attraction has no photos.
	 */
	PagerContainer mContainer; 
	 
	/**
	 * Tab content layouts: layoutHotel1 starts visible, the other two are made invisible in
	 * onCreate, and layoutHotel2 receives the opinion views.
	 */
	LinearLayout layoutHotel1, layoutHotel2, layoutHotel3;
	Button btnOhotelu, btnUdogodnienia, btnLokalizacja;
	/**
	 * Copied from the attraction in onCreate and reused for the static map URL, the geo intent and
	 * the MapActivity extras.
	 */
	double photoLatitude, photoLongitude;
	/**
	 * Tab indicators, one per tab; each tab click shows only its own indicator.
	 */
	View view22, view23, view24;
	Button btnRight, btnSavePlace, btnBylemTu, btnLubie;
	/**
	 * Action to repeat after a refresh: 0 means none, 15 repeats goToMore, 33 goToLubieTo and 34
	 * goToBylemTu.
	 */
	int loginCode;
	TextView tvTitle;
	Boolean isLocation;

    private ImagePagerAdapter mAdapter;
    /**
     * Created only in onCreate when not restarting; onResume, onPause and onDestroy use the same
     * isRestarting guard before touching it.
     */
    private ImageFetcher mImageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.detail_attractions);
		
		// Everything below, including creation of mImageFetcher, is skipped while the base class
		// reports a restart.
		if (!isRestarting) {
			final Boolean fromGeoMap = getIntent().getBooleanExtra("fromGeoMap", false);
			
			if(fromGeoMap){
				// Copies the attraction's geoname id and address into the current city, so the
				// title bar and the cityId sent by the counter requests refer to this attraction's
				// city.
				DataManager.CurrentData.currentCityId = DataManager.CurrentData.singleAttraction.attraction.geonameId;
				DataManager.CurrentData.currentCityName = DataManager.CurrentData.singleAttraction.attraction.geoAddress;
			}
			
			
			imageLoader=new ImageLoader(getApplicationContext());
			mContainer = (PagerContainer) findViewById(R.id.pager_container);
			       
	        final DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	        int height = displayMetrics.heightPixels;
	        int width = displayMetrics.widthPixels;
	        // Takes the longer screen side and halves it, e.g. 1080x1920 gives 1920 and then
	        // longest = 960, whatever the orientation.
	        if (height < width) {
	        	height = width;
	        }
	        final int longest = height / 2;

	        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
	        // A quarter of the app's memory budget goes to the in-memory image cache.
	        cacheParams.setMemCacheSizePercent(0.25f); 

	        mImageFetcher = new ImageFetcher(this, longest); 
	        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	        mImageFetcher.setImageFadeIn(false);

	        // Set up ViewPager and backing adapter
			if (Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.photos)) {
				// The page count is fixed at the photo count when the adapter is created; getItem
				// indexes the same list.
				mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), DataManager.CurrentData.singleAttraction.attraction.photos.size());
				mPager = mContainer.getViewPager();
				mPager.setAdapter(mAdapter);
				mPager.setOnTouchListener(new View.OnTouchListener() {

			        @Override
			        public boolean onTouch(View v, MotionEvent event) {
			        	// Keep the scrolling parent from stealing swipes meant for the pager
			        	mPager.getParent().requestDisallowInterceptTouchEvent(true);
			            // Returning false lets the pager still consume the touch after telling its
			            // parent not to intercept it.
			            return false;
			        }
			    });
				mPager.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
				// The pager spans a third of the screen height and three quarters of its width,
				// e.g. widthScreen 1080 gives 1080 - 270 = 810.
				mPager.getLayoutParams().width = DataManager.CurrentData.widthScreen - (DataManager.CurrentData.widthScreen / 4);
				// Keeps up to four pages on each side alive, and with child clipping off, adjacent
				// pages can be drawn outside the narrowed pager.
				mPager.setOffscreenPageLimit(4);
				mPager.setPageMargin(15);
				mPager.setClipChildren(false);
		        final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);

		        if (extraCurrentItem != -1) {
		            mPager.setCurrentItem(extraCurrentItem);
		        }
			}
			else{
				// No photos: the pager container is removed from layout and the placeholder image
				// is shown instead.
				mContainer.setVisibility(View.GONE);
				ScalableImageView noPhotoImg = (ScalableImageView) findViewById(R.id.noPhotoImg);
				noPhotoImg.setVisibility(View.VISIBLE);
				String url = "";
				imageLoader.DisplayImage(url, noPhotoImg);
				 
			}
			
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);
			
			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			
			ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
			// Runs on every layout pass until the title wraps; only then does the listener remove
			// itself, ellipsize the title and hide the right action-bar button to free space.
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
			TextView detailHotel = (TextView) findViewById(R.id.detailHotel);
			detailName.setText(DataManager.CurrentData.singleAttraction.attraction.attr_name);
			// The summary is HTML and is rendered through Html.fromHtml; when it is empty, the
			// centred nodata string is shown instead.
			if (Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.attr_summary)) {
				detailHotel.setText(Html.fromHtml(DataManager.CurrentData.singleAttraction.attraction.attr_summary));
			} else {
				detailHotel.setText(R.string.nodata);
				detailHotel.setGravity(Gravity.CENTER);
			}

			TextView tvBiznes = (TextView) findViewById(R.id.tvBiznes);
			// When businessGratis is null, tvBiznes keeps its layout text; otherwise each present
			// section adds a bold heading followed by its lines, in the order offer, prices,
			// inside attractions, address.
			if(DataManager.CurrentData.singleAttraction.attraction.businessGratis != null) {
				String tekstBiznesowy = "";
				if(Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.businessGratis.offer)) {
					String naglowek = "<b>" + getResources().getString(R.string.a_oferta) + "</b><br/>";
					tekstBiznesowy += naglowek + DataManager.CurrentData.singleAttraction.attraction.businessGratis
							.offer + "<br/>";
				}
				if(Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.businessGratis.prices)) {
					String naglowek = "<b>" + getResources().getString(R.string.a_ceny) + "</b><br/>";
					tekstBiznesowy += naglowek + DataManager.CurrentData.singleAttraction.attraction.businessGratis
							.prices + "<br/>";
				}
				if(Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.businessGratis.inside_attr)) {
					String naglowek = "<b>" + getResources().getString(R.string.a_atrakcje) + "</b><br/>";
					String atrakcje = "";
					// Each inside attraction goes on its own line, and an extra blank line
					// separates the heading from the list.
					for(String x : DataManager.CurrentData.singleAttraction.attraction.businessGratis.inside_attr) {
						atrakcje += x + "<br/>";
					}
					tekstBiznesowy += naglowek + "<br/>" + atrakcje + "<br/>";
				}
				if(DataManager.CurrentData.singleAttraction.attraction.businessGratis.address != null) {
					String naglowek = "<b>" + getResources().getString(R.string.a_adres) + "</b><br/>";
					// The address block is two lines of street and city, then phone, email and
					// website, each ending with a line break.
					String kontakt = 	DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.street
							+ " " + DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.street_number
							+ "<br/>"
							+ DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.city + " "
							+ DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.postcode + "<br/>" +
							DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.phone + "<br/>"
							+ DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.email + "<br/>"
							+ DataManager.CurrentData.singleAttraction.attraction.businessGratis.address.website + "<br/>";

					tekstBiznesowy += naglowek + "<br/>" + kontakt;

				}
				tvBiznes.setText(Html.fromHtml(tekstBiznesowy));
			}

			photoLatitude = DataManager.CurrentData.singleAttraction.attraction.attr_lat;
			photoLongitude = DataManager.CurrentData.singleAttraction.attraction.attr_lon;
			 
			Button btnTakeMe = (Button) findViewById(R.id.btnTakeMe);
			btnTakeMe.setOnClickListener(onTakeMeClick);
			
			layoutHotel1 = (LinearLayout) findViewById(R.id.layout_hotel_1);					
			layoutHotel2 = (LinearLayout) findViewById(R.id.layout_hotel_2);
			layoutHotel3 = (LinearLayout) findViewById(R.id.layout_hotel_3);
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
			// A coordinate that is exactly 0 counts as a missing location, so mapImage gets no
			// image, but its click listener is attached either way.
			if (!(photoLatitude == 0) && !(photoLongitude == 0)) {
				// Static Maps request centred on the attraction with a marker at the same point,
				// zoom 12 and a 640x640 image.
				String url = "http://maps.google.com/maps/api/staticmap?center=" + photoLatitude + "," + photoLongitude
						+ "&markers="
						+ "icon:http://tinyurl.com/md77lhp|" + photoLatitude + "," + photoLongitude + 
						"&zoom=12&size=" + 640
						+ "x" + 640
						+ "&sensor=false&key=YOUR_MAPS_API_KEY";
				imageLoader.DisplayImage(url, mapImage);
			}
			mapImage.setOnClickListener(onMapImageClick);
			
			RelativeLayout photoStars = (RelativeLayout) findViewById(R.id.photoStars);
			photoStars.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
			// Each opinion becomes an OpinionActionView appended to layoutHotel2 in list order; an
			// empty list shows txtNoData instead.
			if (Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.opinions)) {
				for (Opinion item : DataManager.CurrentData.singleAttraction.attraction.opinions){
					OpinionActionView opinionView = new OpinionActionView(getApplicationContext());
					opinionView.setAction(item);
					layoutHotel2.addView(opinionView);
				}
			}
			else{
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}			
			
			// Returning from login: reload the details, then repeat the requested action
			loginCode = getIntent().getIntExtra("loginCode", 0);
			if (loginCode != 0) {
				refreshData();
			}
			
			createNewButton();
		}
		  
	} 
	
	/**
	 * Labels each counter button with its text and current count, e.g. a likes value of 12 ends
	 * the label with " (12)"; buttons already clicked get the pressed look and no listener. Called
	 * again after a refresh, which rebinds listeners that the disable methods had cleared.
	 */
	private void createNewButton(){
		btnLubie = (Button) findViewById(R.id.btnLubieTo);
		String textForLubie = getResources().getString(R.string.lubie)+" ("+DataManager.CurrentData.singleAttraction.attraction.likes+")";
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singleAttraction.attraction.likesAlreadyClick) {
			disableBtnLubie();
		} else {
			btnLubie.setOnClickListener(onLubieToClick);
		}		
		
		btnBylemTu = (Button) findViewById(R.id.btnBylemTu);
		String textForBylemTu = getResources().getString(R.string.bylem_tu)+" ("+DataManager.CurrentData.singleAttraction.attraction.hasBeen+")";
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singleAttraction.attraction.hasBeenAlreadyClick) {
			disableBtnBylemTu();
		} else {
			btnBylemTu.setOnClickListener(onBylemTuClick);
		}
		
		btnSavePlace = (Button) findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc)+" ("+DataManager.CurrentData.singleAttraction.attraction.wantToSee+")";
		btnSavePlace.setText(textForChceZobaczyc);
		if (DataManager.CurrentData.singleAttraction.attraction.wantToSeeAlreadyClick) {
			disableBtnSavePlace();
		} else {
			btnSavePlace.setOnClickListener(onSavePlaceClick);
		}
		
	}
	
	/**
	 * Clearing the listener makes further taps do nothing, and the pressed drawable marks the
	 * action as done; the count label is set by the caller.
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
	 * Logged-in users send the request at once; others go to MustLoginActivity with loginCode 33,
	 * which DownloadDetailAttractions maps back to goToLubieTo.
	 */
	private OnClickListener onLubieToClick = new OnClickListener() {  
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToLubieTo();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.attractions));
				intentMustLogin.putExtra("loginCode", 33);
				startActivity(intentMustLogin);
			}
		}
	};
	
	/**
	 * Same flow as onLubieToClick, with loginCode 34 mapped back to goToBylemTu.
	 */
	private OnClickListener onBylemTuClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToBylemTu();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.attractions));
				intentMustLogin.putExtra("loginCode", 34);
				startActivity(intentMustLogin);				
			}
		}
	};
	
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() { 
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Same flow, with loginCode 15 mapped back to goToMore.
	 */
	private OnClickListener onSavePlaceClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged) {
				goToMore();
			} else {
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.attractions));
				intentMustLogin.putExtra("loginCode", 15);
				startActivity(intentMustLogin);				
			}

		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();
		// The tracker's context is set before each start and stop call, so this activity's start
		// and stop are reported as a pair.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this); 
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isRestarting) {
			// Lets the fetcher finish its work again after onPause told it to exit early.
			mImageFetcher.setExitTasksEarly(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isRestarting) {
			// Stops pending fetch work early and flushes the cache while the activity is in the
			// background.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cache opened in onCreate; the guard matches the one that created the fetcher.
		if (!isRestarting)
			mImageFetcher.closeCache();
	}

	/**
	 * Creates one ImageDetailFragment2 per photo on demand; the state adapter may destroy
	 * off-screen fragments and rebuild them later through getItem.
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
            // Reads the URL by position from the shared photo list, so that list must hold at
            // least mSize entries while the pager exists.
            return ImageDetailFragment2.newInstance(DataManager.CurrentData.singleAttraction.attraction.photos.get(
            		position).url);
        }
    }

    /**
     * Returns the fetcher built in onCreate, or null when that setup was skipped during a restart.
     */
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }
	
	private OnClickListener onTakeMeClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String title = getString(R.string.attractions);
			if (Utils.NotEmpty(DataManager.CurrentData.singleAttraction.attraction.attr_name)) {
				title = DataManager.CurrentData.singleAttraction.attraction.attr_name;
			}			

			// A geo URI with a 0,0 centre and a coordinate query, e.g. geo:0,0?q=52.23,21.01, asks
			// a maps app to show that point.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("geo:0,0?q=" + photoLatitude + "," + photoLongitude));
			startActivity(intent);
		}
	};
    
	/**
	 * Each tab handler shows its own layout and indicator, hides the other two, and colours its
	 * button with textColor and the other two with detail.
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
	
	private OnClickListener onMapImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens MapActivity at the attraction's coordinates, with the attraction's name used
			// for both the title and the title-bar extras.
			Intent goToMap = new Intent(DetailAttractions.this, MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", DataManager.CurrentData.singleAttraction.attraction.attr_name);
			goToMap.putExtra("titleBar", DataManager.CurrentData.singleAttraction.attraction.attr_name); 
			startActivity(goToMap);
		}
	};
	
	/**
	 * Sends cityId and objId with type "business", while goToBylemTu and goToMore send type "10";
	 * each request is told apart by the DataManager method its task calls.
	 */
	private void goToLubieTo() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleAttraction.attraction.attr_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "business"));
		
		new LubieTo(DetailAttractions.this).execute(nameValuePairs); 
	}
	
	private void goToBylemTu() {
		
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleAttraction.attraction.attr_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "10"));
		
		new BylemTu(DetailAttractions.this).execute(nameValuePairs);
	}

	private void goToMore() {

		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singleAttraction.attraction.attr_id)));
		nameValuePairs.add(new BasicNameValuePair("type", "10"));
		
		new SavePlace(DetailAttractions.this).execute(nameValuePairs);  
	}   

	/**
	 * Runs DataManager.CurrentData.SavePlace in the background under the base class's waiter and
	 * returns null, so HandleCorrectResult always receives null.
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
			// On failure the nodata message is shown and the button keeps its listener, so the
			// user can tap it again.
			Utils.ShowMessage(R.string.nodata ,Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);
			disableBtnSavePlace();
			// The new count is read from DataManager.CurrentData.savedPlacesCounter rather than
			// from the attraction's wantToSee field.
			String textForChceZobaczyc = getResources().getString(R.string.chce_zobaczyc)+" ("+DataManager.CurrentData.savedPlacesCounter+" )";
			btnSavePlace.setText(textForChceZobaczyc);
		}
	} 
	
	/**
	 * Same pattern as SavePlace, calling DataManager.CurrentData.LubieTo and labelling the button
	 * with likeCounter on success.
	 */
	class LubieTo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public LubieTo(FragmentActivity parent) {
			super(parent);
		} 

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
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
			String textForLubie = getResources().getString(R.string.lubie)+" ("+DataManager.CurrentData.likeCounter+" )";
			btnLubie.setText(textForLubie);
		}
	}
	
	/**
	 * Same pattern, calling DataManager.CurrentData.BylemTu and labelling the button with
	 * hasBeenCounter on success.
	 */
	class BylemTu extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {


		public BylemTu(FragmentActivity parent) {
			super(parent);
		} 

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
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
			String textForBylemTu = getResources().getString(R.string.bylem_tu)+" ("+DataManager.CurrentData.hasBeenCounter+" )";
			btnBylemTu.setText(textForBylemTu);
		}
	}
	
	/**
	 * Requests the attraction details by id with width 300 and the language "pl" or "en", chosen
	 * by the app language reported by MethodManager.
	 */
	public void refreshData() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("id",DataManager.CurrentData.singleAttraction.attraction.attr_id));
		nameValuePairs.add(new BasicNameValuePair("width",String.valueOf(300)));
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			nameValuePairs.add(new BasicNameValuePair("language", "pl"));	
		} else {
			nameValuePairs.add(new BasicNameValuePair("language", "en"));
		}

		new DownloadDetailAttractions(DetailAttractions.this).execute(nameValuePairs);
	}

	class DownloadDetailAttractions extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx; 

		public DownloadDetailAttractions(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadDetailAttractions(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// On failure the exception message is shown, and the action stored in loginCode is not
			// repeated.
			Utils.ShowMessage(e.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Buttons are rebuilt from the refreshed data first; the request for loginCode 15, 33
			// or 34 is then sent, and any other code sends nothing.
			createNewButton();
			if (loginCode == 15) {
				goToMore();
			} else if (loginCode == 33) {
				goToLubieTo();
			} else if (loginCode == 34){
				goToBylemTu();
			}
		}
	} 

}
