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
 * The Photos section: a carousel of the city's photos and one of its 360 panoramas from
 * DataManager.CurrentData.pnpsList, each with a "more" button (ImageGridActivity, ListPanoramas).
 * The data is downloaded only while RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas
 * is false; later views build the carousels from the held list. The pages live in the activity's
 * FragmentManager, so the pagers have ids of their own, apart from RecommendationActivity's header.
 */
public class RecommendationPhotoFragment extends Fragment {

	ViewPager mPagerPhotos;
	ViewPager mPagerPanoramas;
	TextView noData;
	TextView noData2;

	public RecommendationPhotoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommendation_photo, container, false);

		TextView cityPhotos = (TextView) v.findViewById(R.id.cityPhotos);
		cityPhotos.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._photos));
		TextView cityPanoramas = (TextView) v.findViewById(R.id.cityPanoramas);
		cityPanoramas.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._panoramas_360));

		Button btnMorePhotos = (Button) v.findViewById(R.id.btn_more_photos);
		btnMorePhotos.setOnClickListener(onMorePhotosClick);
		Button btnMorePanoramas = (Button) v.findViewById(R.id.btn_more_panoramas);
		btnMorePanoramas.setOnClickListener(onMorePanoramasClick);

		noData = (TextView) v.findViewById(R.id.txtNoData);
		noData2 = (TextView) v.findViewById(R.id.txtNoData2);

		mPagerPhotos = ((PagerContainer) v.findViewById(R.id.pager_container_rec_photos)).getViewPager();
		mPagerPanoramas = ((PagerContainer) v.findViewById(R.id.pager_container_rec_panoramas)).getViewPager();

		if (!RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId",
					String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));
			new DownloadRecommendedPhotosPanoramas(getActivity()).execute(nameValuePairs);
		} else {
			showPhotosPanoramas();
		}

		return v;
	}

	/**
	 * Sizes as in RecommendationActivity: on a 1080x1920 screen the photo pager is 810x768 and the
	 * panorama pager 810x640, and the neighbouring pages show beside them.
	 */
	private void showPhotosPanoramas() {
		FragmentManager fm = getActivity().getSupportFragmentManager();

		mPagerPhotos.setAdapter(new PhotosPagerAdapter(fm,
				DataManager.CurrentData.pnpsList.pnps.photos.size()));
		mPagerPhotos.getLayoutParams().height = (int) Math
				.round((double) DataManager.CurrentData.heightScreen / 2.5);
		mPagerPhotos.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;
		mPagerPhotos.setOffscreenPageLimit(4);
		mPagerPhotos.setPageMargin(15);
		mPagerPhotos.setClipChildren(false);
		if (DataManager.CurrentData.pnpsList.pnps.photos.size() == 0)
			noData.setVisibility(View.VISIBLE);

		mPagerPanoramas.setAdapter(new PanoramasPagerAdapter(fm,
				DataManager.CurrentData.pnpsList.pnps.panoramas.size()));
		mPagerPanoramas.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
		mPagerPanoramas.getLayoutParams().width = DataManager.CurrentData.widthScreen
				- DataManager.CurrentData.widthScreen / 4;
		mPagerPanoramas.setOffscreenPageLimit(4);
		mPagerPanoramas.setPageMargin(15);
		mPagerPanoramas.setClipChildren(false);
		if (DataManager.CurrentData.pnpsList.pnps.panoramas.size() == 0)
			noData2.setVisibility(View.VISIBLE);
	}

	public OnClickListener onMorePhotosClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// ImageGridActivity reads pnpsListMore, so it is pointed at the current list first.
			DataManager.CurrentData.pnpsListMore = DataManager.CurrentData.pnpsList;
			String nameAndCount = DataManager.CurrentData.currentCityShortName
					+ " " + getString(R.string._photos);
			DataManager.CurrentData.isFromMyPhotos = false;
			Intent intent = new Intent(getActivity(), ImageGridActivity.class);
			intent.putExtra("NameAndCount", nameAndCount);
			startActivity(intent);
		}
	};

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
			DataManager.CurrentData.DownloadRecommendedPhotosPanoramas(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// The flag stays false, so the next view creation downloads again.
			Utils.ShowMessage(R.string.nodata);
			noData.setVisibility(View.VISIBLE);
			noData2.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = true;
			showPhotosPanoramas();
		}
	}

	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}

	/**
	 * Photo pages open FullScreen on a tap.
	 */
	private class PhotosPagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public PhotosPagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment2.newInstance(
					DataManager.CurrentData.pnpsList.pnps.photos.get(position).url,
					true);
		}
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
			return ImageDetailFragmentPanoramas.newInstance(
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).thumbnail,
					DataManager.CurrentData.pnpsList.pnps.panoramas.get(position).url);
		}
	}
}
