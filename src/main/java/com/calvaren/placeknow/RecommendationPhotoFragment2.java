/*
 * Combines a screen-sized ImageFetcher, backed by a memory and disk cache, with a
 * FragmentStatePagerAdapter that has one ImageDetailFragment2 page per photo URL in
 * DataManager.CurrentData.pnpsList.pnps.photos. onCreateView sets up the fetcher, labels and
 * buttons, then either starts DownloadRecommendedPhotosPanoramas or calls OdpalajObrazki directly.
 * Both routes end with OdpalajObrazki attaching the adapter. The fetcher follows the fragment
 * lifecycle: tasks resume in onResume, are told to exit early with the cache flushed in onPause,
 * and the cache is closed in onDestroy.
 */
package com.calvaren.placeknow;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows a pager of city photos loaded through ImageFetcher. Photo and panorama data is requested
 * until one download succeeds; the pager is built from that download's success callback, and on
 * later views from the data it left.
 */
public class RecommendationPhotoFragment2 extends Fragment {

	/**
	 * Subdirectory name passed to ImageCache for the on-disk cache.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Key of an int extra read from the host activity's intent to choose the page shown first. A
	 * value of -1, or no extra at all, keeps the first page.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	private ImagePagerAdapter mAdapter;
	/**
	 * Created in onCreateView. The lifecycle callbacks below call it without a null check, so they
	 * rely on onCreateView having run first.
	 */
	private ImageFetcher mImageFetcher;
	public static ViewPager mPagerPhotos;
	public static ViewPager mPagerPanoramas;
	private ViewPager mPager;

	public RecommendationPhotoFragment2() {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rec_photo, container, false);

		mPager = (ViewPager) v.findViewById(R.id.viewpagerPhotos);
		
		// Fetch screen height and width, to use as our max size when loading
		// images
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		final int height = displayMetrics.heightPixels;
		final int width = displayMetrics.widthPixels;
		// Half the longer screen side is the target image size. For example, a 1080x1920 screen
		// gives 1920 / 2 = 960 pixels.
		final int longest = (height > width ? height : width) / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), longest);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		//Photo names
		TextView cityPhotos = (TextView) v.findViewById(R.id.cityPhotos);
		
		cityPhotos.setText(DataManager.CurrentData.currentCityShortName + " photos");
		
		
		TextView cityPanoramas = (TextView) v.findViewById(R.id.cityPanoramas);
		
		cityPanoramas.setText(DataManager.CurrentData.currentCityShortName + " panoramas 360");
		
		
		Button morePhotos = (Button)v.findViewById(R.id.btn_more_photos);
		morePhotos.setOnClickListener(onMorePhotosClick);
		
		Button morePanoramas = (Button)v.findViewById(R.id.btn_more_panoramas);
		morePanoramas.setOnClickListener(onMorePanoramasClick);
		
		// The download fills pnpsList, and on this path the pager is built only from the success
		// callback, so a failed download leaves the pager without an adapter.
		if(!RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas){
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedPhotosPanoramas(getActivity()).execute(nameValuePairs);
		} else {
			OdpalajObrazki();
		}
		
		
		return v;
	}

	   public View.OnClickListener onMorePhotosClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
		
		   public View.OnClickListener onMorePanoramasClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			};

	public void OdpalajObrazki(){
		
		// The page count is captured once from the photo list size. If that list changes later,
		// the adapter must be rebuilt to match.
		mAdapter = new ImagePagerAdapter(getFragmentManager(), DataManager.CurrentData.pnpsList.pnps.photos.size());
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
		// Keeps two pages on each side of the current one alive, so neighbouring images load
		// before the user swipes to them.
		mPager.setOffscreenPageLimit(2);
		  
		  // Set the current item based on the extra passed in to this activity
		  final int extraCurrentItem = getActivity().getIntent().getIntExtra(EXTRA_IMAGE, -1);
		  // Only an explicit index moves the pager, and ViewPager clamps an index past the last
		  // page.
		  if (extraCurrentItem != -1) {
			  mPager.setCurrentItem(extraCurrentItem);
		  }
	}
	
	
	class DownloadRecommendedPhotosPanoramas extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
        FragmentActivity ctx;
        
        public DownloadRecommendedPhotosPanoramas(FragmentActivity context) {
            super(context);
            ctx = context;
        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
        	
            DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(params);
            
            return null;
        };

        @Override
        public void HandleException(Exception ex) {
        }
        
        @Override
        public void HandleCorrectResult(BaseResponse result) {
        	
        	// Set first, so later view creations skip the request and call OdpalajObrazki on the
        	// stored photo list.
        	RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = true;
        	OdpalajObrazki();
        }
    }
	
	
	/**
	 * FragmentStatePagerAdapter saves and drops the state of pages far from the current one, which
	 * keeps memory bounded for a long photo list.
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

			// Looks up the URL by position only when a page is needed, so every position below
			// mSize must still exist in the photo list.
			return ImageDetailFragment2.newInstance(DataManager.CurrentData.pnpsList.pnps.photos.get(position).url);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image loading tasks run again after onPause told them to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// Flushed on pause, so images fetched so far are written out before the fragment may be
		// killed.
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	/**
	 * Returns the ImageFetcher used to load the pager images
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

}
