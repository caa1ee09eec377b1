/*
 * Builds a swipeable full-size photo viewer over Images.imageUrls. onCreate sizes one ImageFetcher
 * to half the longer screen side and gives it a cache under the "images" name. It then sets up a
 * pager whose pages are built from the URL list and fetch through getImageFetcher(). The details
 * button maps the current page back to the same index in pnpsListMore's photos, downloads that
 * photo's info with GetPhotoInfo and then starts PhotoDetailsActivity. onResume, onPause and
 * onDestroy drive the fetcher's flags and cache, and skip it when isRestarting left it unset.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.Images;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Full-size pager over Images.imageUrls, opened from the city photo grid. Each page is an
 * ImageDetailFragment2, which loads its image through this activity's getImageFetcher(). The
 * optional int extra EXTRA_IMAGE is the page to start on; the right bar button opens the photo's
 * details.
 */
public class ImageDetailActivity2 extends BaseActivityWithRestart {

	/**
	 * Kept apart from the grid's "thumbs" cache, so full-size and thumbnail bitmaps are stored
	 * separately.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Intent key read in onCreate; ImageGridFragment puts the tapped grid position under it.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	private ImageFetcher mImageFetcher;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_detail_2);

		// When isRestarting is set, no view is wired and mImageFetcher and mPager stay null; the
		// lifecycle methods below check for that.
		if (!isRestarting) {
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.photos);
			Button btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.details);
			btnRight.setOnClickListener(onActionBarBtnRightClick);

			// Images are loaded at half the longer screen side, e.g. 1280x720 gives 640.
			final DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final int height = displayMetrics.heightPixels;
			final int width = displayMetrics.widthPixels;
			final int longest = (height > width ? height : width) / 2;

			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

			mImageFetcher = new ImageFetcher(this, longest);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			mImageFetcher.setImageFadeIn(false);

			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), Images.imageUrls.size()));
			mPager.setPageMargin((int) getResources().getDimension(R.dimen.image_detail_pager_margin));
			// Keeps two pages on each side of the current one alive, so their images are fetched
			// before they are swiped into view.
			mPager.setOffscreenPageLimit(2);

			// -1 means no start page was given, and the pager stays on page 0.
			final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
			if (extraCurrentItem != -1) {
				// The index must be below Images.imageUrls.size(); the grid's positions meet this
				// because the list was built from the same photos.
				mPager.setCurrentItem(extraCurrentItem);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isRestarting)
			mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isRestarting) {
			mImageFetcher.setExitTasksEarly(true);
			// Writes out cached data on each pause; the cache stays open until onDestroy.
			mImageFetcher.flushCache();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checked for null because a restarting instance never built the fetcher.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();
	}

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

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens the details of the photo on screen. PhotoDetailsActivity's zoom button closes them and
	 * comes back here.
	 */
	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The page index doubles as the index into pnpsListMore's photos. This holds as long
			// as imageUrls is built from that list in the same order.
			int position = mPager.getCurrentItem();
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id",
					DataManager.CurrentData.pnpsListMore.pnps.photos.get(position).photoId));
			new GetPhotoInfo(ImageDetailActivity2.this).execute(nameValuePairs);
		}
	};

	/**
	 * Downloads the photo's details into singlePhotoList, which PhotoDetailsActivity shows.
	 */
	class GetPhotoInfo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public GetPhotoInfo(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// The downloaded info is kept in DataManager and the null result is never read, which
			// is why HandleCorrectResult only starts the next screen.
			DataManager.CurrentData.GetPhotoInfo(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// On failure the details screen is not opened; only a message is shown.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			startActivity(new Intent(ImageDetailActivity2.this, PhotoDetailsActivity.class));
		}
	}

	/**
	 * Called by the ViewPager child fragments to load images via the one ImageFetcher
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	/**
	 * The count is fixed when the adapter is built; getItem reads Images.imageUrls by position.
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
			// Pages are built from the URL alone, so a page's content depends only on
			// Images.imageUrls at this position.
			return ImageDetailFragment2.newInstance(Images.imageUrls.get(position));
		}
	}
}
