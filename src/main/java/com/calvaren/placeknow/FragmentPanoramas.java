/*
 * Builds the panorama section of the city screen. setUpPanoramas fills the title and button, then
 * either starts DownloadRecommendedPhotosPanoramas or, when the static flag says the data is
 * already held, calls showCarousels at once. The task runs DataManager's request under the waiting
 * popup; success sets the flag and shows the carousel, and failure shows the no-data label.
 * showCarousels gives the pager one page per entry of pnpsList.pnps.panoramas, each made from that
 * entry's thumbnail and url.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * The city's 360 panoramas as a carousel (CityActivity's "mPanoramas"), from
 * DataManager.CurrentData.pnpsList, with a "more" button to ListPanoramas. The data is downloaded
 * only while RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas is false. A page
 * shows the thumbnail and opens the panorama on a tap. RecommendationPhotoFragment adds the photo
 * carousel to this one.
 */
public class FragmentPanoramas extends Fragment {

	ViewPager mPagerPanoramas;
	TextView noDataPanoramas;

	public FragmentPanoramas() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_panoramas, container, false);
		setUpPanoramas(v);
		return v;
	}

	/**
	 * Wires the panorama part of the layout, then builds the carousels from the held data or
	 * downloads it first.
	 */
	void setUpPanoramas(View v) {
		TextView cityPanoramas = (TextView) v.findViewById(R.id.cityPanoramas);
		cityPanoramas.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._panoramas_360));

		Button btnMorePanoramas = (Button) v.findViewById(R.id.btn_more_panoramas);
		btnMorePanoramas.setOnClickListener(onMorePanoramasClick);

		noDataPanoramas = (TextView) v.findViewById(R.id.txtNoData2);
		// PagerContainer wraps the ViewPager; the pager inside it is what gets the adapter and the
		// size.
		mPagerPanoramas = ((PagerContainer) v.findViewById(R.id.pager_container_panoramas)).getViewPager();

		if (!RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas) {
			RestInputParams nameValuePairs = new RestInputParams();
			// cityId is sent as text, and the three paging values all start at zero.
			nameValuePairs.add(new BasicNameValuePair("cityId",
					String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));
			// The task is built on getActivity, so this must run while the fragment is attached;
			// the popup shows over that activity.
			new DownloadRecommendedPhotosPanoramas(getActivity()).execute(nameValuePairs);
		} else {
			showCarousels();
		}
	}

	/**
	 * The panorama pager is a third of the screen high, e.g. 640 on 1080x1920.
	 */
	void showCarousels() {
		// The page count is fixed when the adapter is made, so a later change to the panorama list
		// needs a new adapter.
		mPagerPanoramas.setAdapter(new PanoramasPagerAdapter(getActivity().getSupportFragmentManager(),
				DataManager.CurrentData.pnpsList.pnps.panoramas.size()));
		setUpCarousel(mPagerPanoramas, DataManager.CurrentData.heightScreen / 3);
		// An empty list gives a pager with no pages, and the label fills the blank space.
		if (DataManager.CurrentData.pnpsList.pnps.panoramas.size() == 0)
			noDataPanoramas.setVisibility(View.VISIBLE);
	}

	/**
	 * As in RecommendationActivity: the pager takes three quarters of the screen width, e.g. 810
	 * on 1080, and the neighbouring pages show beside it.
	 */
	static void setUpCarousel(ViewPager pager, int height) {
		pager.getLayoutParams().height = height;
		pager.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;
		// Four pages on each side stay built, and with clipping off the pages beside the current
		// one are drawn outside the pager's width.
		pager.setOffscreenPageLimit(4);
		// Fifteen pixels between neighbouring pages.
		pager.setPageMargin(15);
		pager.setClipChildren(false);
	}

	void showNoData() {
		noDataPanoramas.setVisibility(View.VISIBLE);
	}

	public OnClickListener onMorePanoramasClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The panorama list opens only when there is at least one panorama.
			if (Utils.NotEmpty(DataManager.CurrentData.pnpsList.pnps.panoramas)) {
				Intent intent = new Intent(getActivity(), ListPanoramas.class);
				startActivity(intent);
			}
		}
	};

	class DownloadRecommendedPhotosPanoramas extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DownloadRecommendedPhotosPanoramas(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// The results go into DataManager.CurrentData, where showCarousels reads them; the
			// task itself returns null.
			DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// The flag stays false, so the next view creation downloads again.
			Utils.ShowMessage(R.string.nodata);
			// The pager is left without an adapter, and only the label shows.
			showNoData();
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Static, so later fragments in the same process skip the download and reuse pnpsList.
			RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = true;
			showCarousels();
		}
	}

	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker is given the activity's context before each report.
		EasyTracker.getInstance().setContext(getActivity());
		// Start and stop are reported for the hosting activity, timed by this fragment's own
		// onStart and onStop.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}

	private class PanoramasPagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public PanoramasPagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			// position indexes pnpsList.pnps.panoramas, whose size was fixed in the constructor,
			// so the list must not shrink while this adapter is in use.
			return ImageDetailFragmentPanoramas.newInstance(
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).thumbnail,
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).url);
		}
	}
}
