/*
 * Shows the deal held in DataManager.CurrentData.singleDeal. The screen has a swipeable pager of
 * its photos, the title, address and description, and a map marker at its coordinates. Two tab
 * buttons switch between the description pane and the location pane. The save button sends the
 * city and deal ids to the server on a background task with a waiter. The take-me button opens the
 * point in any app that handles geo URIs. The shared ImageFetcher follows the activity lifecycle:
 * pausing stops tasks early and flushes the cache, resuming lets tasks run again, and destroy
 * closes the cache.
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.ServerException;
import com.calvaren.data.DataManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class DetailDeals extends FragmentActivity

{

  /**
   * Name of the cache directory passed to ImageCacheParams for the photo pages.
   */
  private static final String IMAGE_CACHE_DIR = "images";
  /**
   * Intent extra key for the zero-based index of the photo to show first.
   */
  public static final String EXTRA_IMAGE = "extra_image";

  public ViewPager mPager;
  private ImagePagerAdapter mAdapter;
  private ImageFetcher mImageFetcher;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // trzeba wywolac przed contentView
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.detail_deals);

    // Fetch screen height and width, to use as our max size when loading images
    final DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    final int height = displayMetrics.heightPixels;
    final int width = displayMetrics.widthPixels;
    // Half of the longer screen side, given to the ImageFetcher as its image size. For example, on
    // a 1280x720 screen the value is 640 pixels.
    final int longest = (height > width ? height : width) / 2;

    ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
    cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

    // The ImageFetcher takes care of loading images into our ImageView children asynchronously
    mImageFetcher = new ImageFetcher(this, longest);
    // Registering the cache through the fragment manager must happen before the pager starts
    // asking the fetcher for images.
    mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    mImageFetcher.setImageFadeIn(false);

    // The page count is read once here, so it does not change if the entryPhotos list later grows
    // or shrinks.
    mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),DataManager.CurrentData.singleDeal.deal.entryPhotos.size());
    mPager = (ViewPager)findViewById(R.id.viewpagerDetail);
    mPager.setAdapter(mAdapter);
    mPager.setPageMargin((int)getResources().getDimension(R.dimen.image_detail_pager_margin));
    // Keeps two pages on each side of the current one alive, so a nearby swipe shows an already
    // loaded photo.
    mPager.setOffscreenPageLimit(2);

    // Set the current item based on the extra passed in to this activity
    final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
    // -1 is the default when the extra is absent, and the pager then stays on page 0.
    if (extraCurrentItem != -1)
    {
      mPager.setCurrentItem(extraCurrentItem);
    }
    
 // wlaczenie funkcji zakladajacych klik dla butonuow
 		View viewActionBar = findViewById(R.id.action_bar);
 		// back button
 		Button btnLeft = (Button) viewActionBar
 				.findViewById(R.id.btn_action_bar_left);
 		btnLeft.setVisibility(View.VISIBLE);
 		btnLeft.setOnClickListener(onActionBarBtnLeftClick);

 		// textT

 		TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);

 		tvTitle.setText(DataManager.CurrentData.currentCityName);
    
 		/**
 		 * konfiguracja widoku
 		 */
 		
 		TextView detailName = (TextView)findViewById(R.id.detailName);
 		TextView detailAddresses = (TextView)findViewById(R.id.detailAddresses);
 		TextView detailHotel = (TextView)findViewById(R.id.detailHotel);
 		
 		detailName.setText(DataManager.CurrentData.singleDeal.deal.entryPostTitle);
 		detailAddresses.setText(DataManager.CurrentData.singleDeal.deal.address);
 		
 		// An empty description is replaced by the centred no-data string instead of a blank pane.
 		if(Utils.NotEmpty(DataManager.CurrentData.singleDeal.deal.entryContent))
 		detailHotel.setText(DataManager.CurrentData.singleDeal.deal.entryContent);
 		else
 		{
 			detailHotel.setText(R.string.nodata);
 			detailHotel.setGravity(Gravity.CENTER);
 		}
 		
 		
 		// These fields are also read later by onTakeMeClick to build the geo URI.
 		photoLatitude=	DataManager.CurrentData.singleDeal.deal.lat;
 		photoLongitude= DataManager.CurrentData.singleDeal.deal.lng;
 		
 		Button btnSavePlace = (Button)findViewById(R.id.btnSavePlace);
 		btnSavePlace.setOnClickListener(onSavePlaceClick);
 		
 		Button btnTakeMe = (Button)findViewById(R.id.btnTakeMe);
 		btnTakeMe.setOnClickListener(onTakeMeClick);
 		
 		layoutHotel1 = (LinearLayout)findViewById(R.id.layout_hotel_1);
 		layoutHotel3 = (LinearLayout)findViewById(R.id.layout_hotel_3);
 		// The location pane starts hidden, so the description tab is the one shown first;
 		// INVISIBLE still keeps its layout space.
 		layoutHotel3.setVisibility(View.INVISIBLE);
 		
 		view22=findViewById(R.id.view22);
 		view24=findViewById(R.id.view24);
 		
 		btnOhotelu=(Button)findViewById(R.id.btnOhotelu);
 		btnOhotelu.setOnClickListener(onOhoteluClick);
 		
 		btnLokalizacja=(Button)findViewById(R.id.btnLokalizacja);
 		btnLokalizacja.setOnClickListener(onLokalizacjaClick);
 		
 		
 		
 		// The map comes from the SupportMapFragment declared in the layout under R.id.mapDetail.
 		mMapOther = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapDetail)).getMap();

		// If either coordinate is exactly 0, no marker is added and the camera keeps its default
		// position.
		if (photoLatitude != 0 && photoLongitude != 0)
		{
			LatLng latLng = new LatLng(photoLatitude, photoLongitude);

			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);

			markerOptions.icon(BitmapDescriptorFactory.fromResource(DataManager.CurrentData.GoogleMapsMarker));

			mMapOther.addMarker(markerOptions);
			// Zoom level 12 centred on the deal; the camera move is animated, not instant.
			mMapOther.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
			
		}
    
  }
  
  @Override
  public void onStart() 
  {
   super.onStart(); 
   EasyTracker.getInstance().activityStart(this);
  }
  
  @Override
  public void onStop() 
  {
   super.onStop(); 
   EasyTracker.getInstance().activityStop(this); 
  } 

  @Override
  public void onResume()
  {
    super.onResume();
    // Lets the fetcher's background loads run again after a pause stopped them early.
    mImageFetcher.setExitTasksEarly(false);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // Stops pending image loads early and writes cached images out while the activity is not
    // visible.
    mImageFetcher.setExitTasksEarly(true);
    mImageFetcher.flushCache();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Closes the cache only after super.onDestroy(), once the last pause has flushed it.
    mImageFetcher.closeCache();
  }

  /**
   * Exposes the activity's single fetcher, so every caller shares one cache.
   */
  public ImageFetcher getImageFetcher()
  {
    return mImageFetcher;
  }

  
  /**
   * The main adapter that backs the ViewPager. A subclass of FragmentStatePagerAdapter as there
   * could be a large number of items in the ViewPager and we don't want to retain them all in
   * memory at once but create/destroy them on the fly.
   */
  private class ImagePagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Fixed page count from the constructor, taken from the entryPhotos size.
     */
    private final int mSize;

    public ImagePagerAdapter(FragmentManager fm, int size)
    {
      super(fm);
      mSize = size;
      
 
    }

    @Override
    public int getCount()
    {
      return mSize;
    }

    @Override
    public Fragment getItem(int position)
    {
      // Each page is built from the photo URL at the same index, so position must stay below the
      // list size counted at creation.
      return ImageDetailFragment2.newInstance(DataManager.CurrentData.singleDeal.deal.entryPhotos.get(position).url);
    
    }
  }
  
  
  /**
   * Runs the save on a background thread behind the waiter of AsyncTaskWithWaiterAndException. A
   * thrown exception reaches HandleException, and a normal return reaches HandleCorrectResult.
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
			// The response is never read, so returning null is enough to report success.
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// A refusal by the server, such as a place already saved or a guest's save, shows the
			// server's own message. Any other failure, such as no network, shows the no-data message.
			if (e instanceof ServerException)
				Utils.ShowMessage(e.getMessage(),Gravity.CENTER);
			else
				Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse response) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);	
		}
  }

  
	
	double photoLatitude, photoLongitude;
	
	/**
	 * Description pane (1) and location pane (3), switched by the two tab buttons.
	 */
	LinearLayout layoutHotel1,layoutHotel2,layoutHotel3;
	
	  GoogleMap  mMapOther;
	
	/**
	 * Underline views for the two tabs: view22 under the description tab and view24 under the
	 * location tab.
	 */
	View view22,view23,view24;
	
	MarkerOptions markerOptions;
	
	Button btnOhotelu,btnLokalizacja;
	
	Boolean isLocation;
	
	 private OnClickListener onOhoteluClick = new OnClickListener() 
	 {

		@Override
		public void onClick(View v) {
						
			// Shows the description pane, highlights its tab text and underline, and dims the
			// location tab.
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel3.setVisibility(View.INVISIBLE);
			
			btnOhotelu.setTextColor(getResources().getColor(R.color.textColor));
			btnLokalizacja.setTextColor(getResources().getColor(R.color.detail));
			view22.setVisibility(View.VISIBLE);
			view24.setVisibility(View.INVISIBLE);
		}
	
	
	};
	
	 private OnClickListener onLokalizacjaClick = new OnClickListener() 
	 {

		@Override
		public void onClick(View v) {
						
			// Mirror of onOhoteluClick: the location pane and its tab become active.
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel3.setVisibility(View.VISIBLE);
			
			btnOhotelu.setTextColor(getResources().getColor(R.color.detail));
			btnLokalizacja.setTextColor(getResources().getColor(R.color.textColor));
			view22.setVisibility(View.INVISIBLE);
			view24.setVisibility(View.VISIBLE);

		}
	
	
	};
	
	
	private OnClickListener onSavePlaceClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			RestInputParams nameValuePairs = new RestInputParams();
			// The request carries the city id, the deal's entry id and a type of 6.
			nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("objId",String.valueOf(DataManager.CurrentData.singleDeal.deal.entryId)));
			nameValuePairs.add(new BasicNameValuePair("type",String.valueOf(6)));
			
			new SavePlace(DetailDeals.this).execute(nameValuePairs);
		}
	};
	
	private OnClickListener onTakeMeClick = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			// With a q parameter the 0,0 centre gives way to the query point and the title in
			// brackets labels it. For example, 52.2, 21.0 and "Spa" give geo:0,0?q=52.2,21.0(Spa).
			// Brackets in the title are encoded too, so they do not end the label early.
			Intent intent = new Intent(Intent.ACTION_VIEW,
	                 Uri.parse("geo:0,0?q="+String.valueOf(photoLatitude)+","+String.valueOf(photoLongitude)+"("+Uri.encode(DataManager.CurrentData.singleDeal.deal.entryPostTitle, " ").replace("(", "%28").replace(")", "%29")+")" ));
	  
			
			// This throws ActivityNotFoundException if no installed app handles geo URIs.
			startActivity(intent);
		}
	};
	
	// listener dla btn left w actionbar
		private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Only closes this detail screen.
				finish();

			}
		};
  
}
