/*
 * Shows a city's recommendation sections one at a time in one frame, and a left and right bar
 * moves between them, with button labels naming the neighbouring sections in Polish or English.
 * fragmentPosition is the shared cursor. The bar listeners and onBackPressed move it, swap the
 * fragment in frameRSLayout, then call disappearLeftButton and setRecommendedBarNames so the
 * buttons match it. Section 1 (Photos) puts no fragment in the frame. It shows a header view whose
 * two pagers list photos and panoramas, which are downloaded in the background unless a static
 * flag says they already were, and then bound by OdpalajObrazki. One ImageFetcher built in
 * onCreate serves the pager pages and follows the activity's pause, resume and destroy.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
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
import com.calvaren.data.Panoramas;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Every view and listener is set up in onCreate only when isRestarting is false, and onResume and
 * onPause skip the fetcher in that same case.
 */
public class RecommendationActivity extends BaseActivityWithRestart {

	Button btnRight;
	Button btnBarLeft;
	Button btnBarRight;
	TextView tvTitle;
	/**
	 * Each section fragment is created once with the activity and reused every time its section is
	 * shown again.
	 */
	Fragment mRecommendationAbout = new RecommendationAboutFragment();
	Fragment mRecommendationPhoto = new RecommendationPhotoFragment();
	Fragment mRecommendationHowToGet = new RecommendationHowToGetFragment();
	Fragment mRecommendationHotels = new RecommendationHotelsFragment();
	Fragment mRecommendationHolidayRentals = new RecommendationHolidayRentalsFragment();
	Fragment mRecommendationAttractions = new RecommendationAttractionsFragment();
	Fragment mRecommendationPlaces = new RecommendationPlacesFragment();
	Fragment mRecommendationThingsToDo = new RecommendationThingsToDoFragment();
	Fragment mRecommendationRestaurants = new RecommendationRestaurantsFragment();
	Fragment mRecommendationCommunity = new RecommendationCommunityFragment();
	Fragment mRecommendationPosts = new RecommendationPostsFragment();
	Fragment mRecommendationGoodies = new RecommendationGoodiesFragment();
	/**
	 * The index in this array is the fragmentPosition value, and nameTable and plTable hold that
	 * section's label at the same index, so all three keep the same length (12) and order.
	 */
	public Fragment[] fragmentTable = new Fragment[] {
			mRecommendationAbout, mRecommendationPhoto, mRecommendationHowToGet,
			mRecommendationHotels, mRecommendationHolidayRentals,
			mRecommendationAttractions, mRecommendationPlaces,
			mRecommendationThingsToDo, mRecommendationRestaurants,
			mRecommendationCommunity, mRecommendationPosts,
			mRecommendationGoodies };
	/**
	 * Labels used when the app language is not Polish.
	 */
	public String[] nameTable = new String[] { "About city", "Photos",
			"How to Get", "Hotels", "Holiday Rentals", "Attractions", "Places",
			"Tours", "Restaurants", "Community", "Posts", "Goodies" };
	/**
	 * Labels used when isPolishLanguageOfApp returns true.
	 */
	public String[] plTable = new String[] { "O mieście", "Zdjęcia",
			"Jak dojechać?", "Hotele", "Mieszkania wakacyjne", "Atrakcje",
			"Miejsca", "Zwiedzanie", "Restauracje", "Społeczność", "Porady",
			"Dodatki" };
	/**
	 * Between events it ranges from 0 to fragmentTable.length - 1. The right button briefly raises
	 * it to the length before wrapping it to 0.
	 */
	int fragmentPosition;

	/**
	 * Subdirectory name handed to ImageCacheParams for the image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Read by OdpalajObrazki as the starting page of both pagers; when absent the default -1
	 * leaves them on their first page.
	 */
	public static final String EXTRA_IMAGE = "extra_image";

	private ImageFetcher mImageFetcher;
	private ViewPager mPager;

	private ImagePagerAdapter mAdapter;
	private ImagePagerAdapter2 mAdapter2;
	private ViewPager mPager2;
	/**
	 * OdpalajObrazki takes the pagers from these containers, replacing the pagers found earlier by
	 * odpalajPhotos.
	 */
	PagerContainer mContainer;
	PagerContainer mContainer2;
	/**
	 * Holds both pagers and the More buttons. It is shown for the Photos section and hidden when
	 * another section is switched in.
	 */
	View headerView;
	/**
	 * Shown when the photo list (noData) or panorama list (noData2) comes back empty.
	 */
	TextView noData;
	TextView noData2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_recommended);
		if (!isRestarting) {
			final View viewActionBar = findViewById(R.id.action_bar);
			final Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);
			btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			btnBarLeft = (Button) findViewById(R.id.recBarLeft);
			btnBarLeft.setOnClickListener(onBarLeftClick);
			btnBarRight = (Button) findViewById(R.id.recBarRight);
			btnBarRight.setOnClickListener(onBarRightClick);
			// After a layout pass that wraps the title onto more than one line, this ellipsizes
			// the title and hides the right action button to give it room. The listener removes
			// itself only then, so it runs on every layout while the title fits one line.
			final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1) {
						tvTitle.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}
				}
			});
			// fragmentPosition still holds its default 0 here, so the left bar button is hidden.
			// setRecommendedBarNames relies on this, since a visible left button at 0 would read
			// index -1.
			disappearLeftButton();
			// Queues a pop for each back stack entry left over from an earlier state.
			clearBackstack();

			fragmentPosition = 0;
			// The first section is added without a back stack entry, so Back on it finds nothing
			// of this screen to pop.
			switchFragmentFirstTo(mRecommendationAbout);
			setRecommendedBarNames();

			headerView = findViewById(R.id.container_header_lyt);

			// Fetch screen height and width, to use as our max size when
			// loading images

			final DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			final int height = displayMetrics.heightPixels;
			final int width = displayMetrics.widthPixels;
			// Half of the longest side is used to resize our images. As the
			// image scaling ensures the image is larger than this, we should
			// be left with a resolution that is appropriate for both our
			// thumbnail and full sized images.
			final int longest = (height > width ? height : width) / 2;

			final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
					IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to
														// 25% of app memory

			// The ImageFetcher takes care of loading images into our
			// ImageView children asynchronously
			mImageFetcher = new ImageFetcher(this, longest);
			mImageFetcher.addImageCache(getSupportFragmentManager(),
					cacheParams);
			mImageFetcher.setImageFadeIn(false);
		}
	}

	/**
	 * Sets the right button to the next section's name, wrapping to section 0 from the last one.
	 * The left button gets the previous section's name only while it is visible. Example: at 3 the
	 * left button reads "How to Get" and the right one "Holiday Rentals"; at 11 the right one
	 * reads "About city".
	 */
	public void setRecommendedBarNames() {
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			// The left button is visible only when fragmentPosition is above 0, which
			// disappearLeftButton keeps true, so index - 1 never goes negative.
			if (btnBarLeft.getVisibility() == View.VISIBLE)
				btnBarLeft.setText(plTable[fragmentPosition - 1]);
			if (fragmentPosition + 1 != fragmentTable.length)
				btnBarRight.setText(plTable[fragmentPosition + 1]);
			else
				btnBarRight.setText(plTable[0]);
		} else {
			if (btnBarLeft.getVisibility() == View.VISIBLE)
				btnBarLeft.setText(nameTable[fragmentPosition - 1]);
			if (fragmentPosition + 1 != fragmentTable.length)
				btnBarRight.setText(nameTable[fragmentPosition + 1]);
			else
				btnBarRight.setText(nameTable[0]);
		}
	}

	/**
	 * Hides the left bar button on section 0. On any other section it shows the button again with
	 * its listener if it was hidden, and leaves it alone if it is already visible.
	 */
	public void disappearLeftButton() {
		if (fragmentPosition == 0)
			btnBarLeft.setVisibility(View.GONE);
		else if (btnBarLeft.getVisibility() == View.GONE) {
			btnBarLeft.setVisibility(View.VISIBLE);
			btnBarLeft.setOnClickListener(onBarLeftClick);
		}
	}

	@Override
	public void onBackPressed() {
		// super pops the fragment back stack first, or finishes the activity if the stack is
		// empty. The branches below then keep fragmentPosition, the header and the bar labels in
		// step with it.
		// Photos (position 1) has no back stack entry of its own, so Back there is handled below.
		if (fragmentPosition != 1)
			super.onBackPressed();
		Log.d("CDA", "onBackPressed Called");
		// Leaving How to Get for Photos: the fragment is removed explicitly, fetcher tasks are
		// allowed to run again, and the header with the pagers comes back.
		if (fragmentPosition == 2) {
			fragmentPosition--;
			getSupportFragmentManager().beginTransaction()
					.remove(mRecommendationHowToGet).commit();
			disappearLeftButton();
			setRecommendedBarNames();

			resumeThisFetcher();
			headerView.setVisibility(View.VISIBLE);

		} else if (fragmentPosition == 1) {
			fragmentPosition--;
			switchFragmentTo(fragmentTable[fragmentPosition]);
			if (headerView.getVisibility() == View.VISIBLE)
				headerView.setVisibility(View.GONE);
			disappearLeftButton();
			setRecommendedBarNames();
		} else if (fragmentPosition == 0) {
			finish();
		} else {
			// The popped entry was the previous section's.
			fragmentPosition--;
			setRecommendedBarNames();
		}
	}

	/**
	 * Replaces the frame content and tags both the fragment and its back stack entry with the
	 * fragment's simple class name, so Back can pop the section. The commit is asynchronous and
	 * runs on a later pass of the main thread.
	 */
	public void switchFragmentTo(Fragment fragment) {
		final String tag = fragment.getClass().getSimpleName();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameRSLayout, fragment, tag).addToBackStack(tag)
				.commit();
	}

	public void destroyFragment(String tag) {
		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"mapWeatherXCXS");
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.remove(f);
	}

	// for the first fragment
	public void switchFragmentFirstTo(Fragment fragment) {
		// Same replace as switchFragmentTo, but it adds no back stack entry.
		final String tag = fragment.getClass().getSimpleName();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameRSLayout, fragment, tag).commit();
	}

	/**
	 * popBackStack is asynchronous, so the entry count stays the same during the loop, and one pop
	 * is queued for each entry present when the loop started.
	 */
	public void clearBackstack() {
		FragmentManager fm = this.getSupportFragmentManager();
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i)
			fm.popBackStack();
	}

	/**
	 * Pops the top back stack entry without changing fragmentPosition, the header or the bar
	 * labels.
	 */
	public void back(View view) {
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * The action bar's left button closes the activity from any section.
	 */
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Steps one section back. A target other than Photos is switched in with a back stack entry
	 * and the header hidden. For Photos, the How to Get fragment is removed and the header shown,
	 * so this branch expects to be entered from section 2.
	 */
	private OnClickListener onBarLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			fragmentPosition--;
			if (fragmentPosition != 1) {
				switchFragmentTo(fragmentTable[fragmentPosition]);
				if (headerView.getVisibility() == View.VISIBLE)
					headerView.setVisibility(View.GONE);
			} else {
				if (fragmentPosition == 2) {
					resumeThisFetcher();
				} else {
					getSupportFragmentManager().beginTransaction()
							.remove(mRecommendationHowToGet).commit();
				}
				headerView.setVisibility(View.VISIBLE);
			}
			disappearLeftButton();
			setRecommendedBarNames();
		}
	};

	/**
	 * Steps one section forward and wraps after the last one. From section 11 the increment gives
	 * 12, equal to fragmentTable.length, so About is switched back in and fragmentPosition is
	 * reset to 0, which hides the left button.
	 */
	private OnClickListener onBarRightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			fragmentPosition++;
			if (fragmentPosition == fragmentTable.length) {
				destroyFragment("z");
				switchFragmentTo(fragmentTable[0]);
				fragmentPosition = 0;
				disappearLeftButton();
			} else {
				// Position 1 (Photos) is not shown as a fragment in the frame. The About fragment
				// is removed, the header view is shown, and the photo and panorama pagers are
				// filled.
				if (fragmentPosition != 1) {
					switchFragmentTo(fragmentTable[fragmentPosition]);
					headerView.setVisibility(View.GONE);
				} else {
					if (fragmentPosition == 2) {
						destroyThisFetcher();
					} else {
						getSupportFragmentManager().beginTransaction()
								.remove(mRecommendationAbout).commit();
					}
					headerView.setVisibility(View.VISIBLE);
					// Binds the header's views and starts the photo and panorama download if it
					// has not run.
					odpalajPhotos();
				}
				disappearLeftButton();
			}
			// Runs after every step, including the wrap, so both labels always match the new
			// position.
			setRecommendedBarNames();
		}
	};
	/**
	 * Passes the current photo list to ImageGridActivity through DataManager.CurrentData
	 * (pnpsListMore, with isFromMyPhotos cleared). The intent's NameAndCount extra holds the city
	 * short name plus the photos label.
	 */
	public OnClickListener onMorePhotosClick = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			DataManager.CurrentData.pnpsListMore = DataManager.CurrentData.pnpsList;
			final String nameAndCount = DataManager.CurrentData.currentCityShortName
					+ " " + getString(R.string._photos);
			DataManager.CurrentData.isFromMyPhotos = false;
			final Intent intent = new Intent(getApplicationContext(),
					ImageGridActivity.class);
			intent.putExtra("NameAndCount", nameAndCount);
			startActivity(intent);
		}

	};
	/**
	 * Opens ListPanoramas only when Utils.NotEmpty reports a panorama list.
	 */
	public OnClickListener onMorePanoramasClick = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (Utils.NotEmpty(DataManager.CurrentData.pnpsList.pnps.panoramas)) {
				final Intent intent = new Intent(getApplicationContext(),
						ListPanoramas.class);
				startActivity(intent);
			}
		}

	};

	/**
	 * Runs DataManager.CurrentData.DownloadRecommendedPhotosPanoramas off the UI thread. The
	 * results land in DataManager.CurrentData.pnpsList, not in the returned value, which is always
	 * null.
	 */
	class DownloadRecommendedPhotosPanoramas
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadRecommendedPhotosPanoramas(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... lstProperty)
				throws Exception {
			DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(lstProperty);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata,
					Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		@Override
		public void HandleCorrectResult(BaseResponse wr) {

			// A static flag in RecommendedPlacesActivity marks the download done, so odpalajPhotos
			// skips it while the process keeps that value.
			RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = true;
			for (Panoramas rp : DataManager.CurrentData.pnpsList.pnps.panoramas) {
				rp.thumbnail = rp.thumbnail.replace("http", "https");
			}
			OdpalajObrazki();
		}
	}

	/**
	 * Looks up the header's pagers and labels, titles both rows with the city short name, and
	 * wires the two More buttons. The download starts only when the flag says it has not run, and
	 * this method binds no pager content itself.
	 */
	public void odpalajPhotos() {
		mPager = (ViewPager) headerView.findViewById(R.id.viewpagerPhotos);
		mPager2 = (ViewPager) headerView.findViewById(R.id.viewpagerPanoramas);
		noData = (TextView) headerView.findViewById(R.id.txtNoData);
		noData2 = (TextView) headerView.findViewById(R.id.txtNoData2);

		TextView b1 = (TextView) headerView.findViewById(R.id.cityPhotos);
		b1.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._photos));

		TextView b2 = (TextView) headerView.findViewById(R.id.cityPanoramas);
		b2.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._panoramas_360));

		Button btnMorePhotos = (Button) headerView.findViewById(R.id.btn_more_photos);
		btnMorePhotos.setOnClickListener(onMorePhotosClick);
		Button btnMorePanoramas = (Button) headerView
				.findViewById(R.id.btn_more_panoramas);
		btnMorePanoramas.setOnClickListener(onMorePanoramasClick);

		if (!RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas) {
			final RestInputParams nameValuePairs = new RestInputParams();
			// Request parameters: the current city id and zero start offsets.
			nameValuePairs.add(new BasicNameValuePair("cityId",
					String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));
			new DownloadRecommendedPhotosPanoramas(
					this).execute(nameValuePairs);
		}
	}

	/**
	 * Builds both pagers from DataManager.CurrentData.pnpsList, so it must run after a successful
	 * download has filled that list. Each pager is three quarters of the screen width. Example: on
	 * a 1080 x 1920 screen the photo pager is 810 x 768 (1920 / 2.5) and the panorama pager 810 x
	 * 640 (1920 / 3).
	 */
	public void OdpalajObrazki() {
		mContainer = (PagerContainer) findViewById(R.id.pager_container);
		mContainer2 = (PagerContainer) findViewById(R.id.pager_container_2);

		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				DataManager.CurrentData.pnpsList.pnps.photos.size());
		mPager = mContainer.getViewPager();
		mPager.setAdapter(mAdapter);
		mPager.getLayoutParams().height = (int) Math
				.round(DataManager.CurrentData.heightScreen / 2.5);
		mPager.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;
		// Keeps four pages on each side alive. With the 15-pixel margin, clipping off and the
		// three-quarter width, neighbouring pages can draw outside the pager's bounds.
		mPager.setOffscreenPageLimit(4);
		mPager.setPageMargin(15);
		mPager.setClipChildren(false);
		// The label is only ever made visible here, never hidden again.
		if (DataManager.CurrentData.pnpsList.pnps.photos.size() == 0)
			noData.setVisibility(View.VISIBLE);
		final int extraCurrentItem = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem != -1) {
			mPager.setCurrentItem(extraCurrentItem);
		}

		// panoramas pager
		mAdapter2 = new ImagePagerAdapter2(getSupportFragmentManager(),
				DataManager.CurrentData.pnpsList.pnps.panoramas.size());
		mPager2 = mContainer2.getViewPager();
		mPager2.setAdapter(mAdapter2);
		mPager2.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
		mPager2.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;
		mPager2.setOffscreenPageLimit(4);
		mPager2.setPageMargin(15);
		mPager2.setClipChildren(false);
		if (DataManager.CurrentData.pnpsList.pnps.panoramas.size() == 0)
			noData2.setVisibility(View.VISIBLE);
		final int extraCurrentItem2 = getIntent().getIntExtra(EXTRA_IMAGE, -1);
		if (extraCurrentItem2 != -1) {
			mPager2.setCurrentItem(extraCurrentItem2);
		}
	}

	/**
	 * Stops pending image tasks, then flushes and closes the cache. resumeThisFetcher only clears
	 * the exit flag and does not reopen the cache.
	 */
	public void destroyThisFetcher() {
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mImageFetcher.closeCache();
	}

	public void resumeThisFetcher() {
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When isRestarting is true, onCreate built no fetcher, so the fetcher calls here and in
		// onPause are skipped.
		if (!isRestarting)
			mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isRestarting) {
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the restart case, where no fetcher was created.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();
	}

	/**
	 * Called by the ViewPager child fragments to load images via the one
	 * ImageFetcher
	 */
	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}

	public void onStart() {
		super.onStart();
		// Analytics start here is paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * The main adapter that backs the ViewPager. A subclass of
	 * FragmentStatePagerAdapter as there could be a large number of items in
	 * the ViewPager and we don't want to retain them all in memory at once but
	 * create/destroy them on the fly.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The count is fixed at construction, while getItem reads the photo list live, so the list
		 * must hold at least mSize entries while the adapter is in use.
		 */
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
			// Each page is built from its photo's url, with true passed as the second argument.
			return ImageDetailFragment2.newInstance(
					DataManager.CurrentData.pnpsList.pnps.photos.get(position).url,
					true);
		}
	}

	/**
	 * Backs the panorama pager in the same way, giving each page the panorama's thumbnail and its
	 * full url.
	 */
	private class ImagePagerAdapter2 extends FragmentStatePagerAdapter {
		private final int mSize;

		public ImagePagerAdapter2(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragmentPanoramas.newInstance(
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).thumbnail,
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).url);
		}
	}

}
