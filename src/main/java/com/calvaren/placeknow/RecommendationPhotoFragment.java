/*
 * Builds the photos part of the recommendation screen and hands the same view to the parent's
 * setUpPanoramas for the panorama part. showCarousels and showNoData override the parent's
 * versions and end by calling them, so each photo step is followed by the matching panorama step.
 * The photo pager reads DataManager.CurrentData.pnpsList both when its adapter is built and
 * whenever a page is made. The more button hands that same list on to the grid screen through
 * pnpsListMore.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvaren.data.DataManager;

/**
 * The Photos section: a carousel of the city's photos from DataManager.CurrentData.pnpsList with a
 * "more" button to ImageGridActivity, above FragmentPanoramas' panorama carousel, which also
 * downloads the data for both. The pages live in the activity's FragmentManager, so the pagers
 * have ids of their own, apart from RecommendationActivity's header.
 */
public class RecommendationPhotoFragment extends FragmentPanoramas {

	ViewPager mPagerPhotos;
	TextView noDataPhotos;

	public RecommendationPhotoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommendation_photo, container, false);

		TextView cityPhotos = (TextView) v.findViewById(R.id.cityPhotos);
		// The header is the city's short name, a space, then the localized photos word; the more
		// button passes the same text to the grid.
		cityPhotos.setText(DataManager.CurrentData.currentCityShortName + " "
				+ getString(R.string._photos));

		Button btnMorePhotos = (Button) v.findViewById(R.id.btn_more_photos);
		btnMorePhotos.setOnClickListener(onMorePhotosClick);

		noDataPhotos = (TextView) v.findViewById(R.id.txtNoData);
		// The pager used is the one held inside the PagerContainer, not the container view itself.
		mPagerPhotos = ((PagerContainer) v.findViewById(R.id.pager_container_rec_photos)).getViewPager();

		// Called last, so the photo fields are already set when the parent's flow reaches
		// showCarousels or showNoData.
		setUpPanoramas(v);
		return v;
	}

	/**
	 * The photo pager is the screen height / 2.5 high, e.g. 768 on 1080x1920.
	 */
	@Override
	void showCarousels() {
		// The page count is taken once here, while getItem reads the list for each page, so the
		// list must keep at least that many photos while this adapter is in use.
		mPagerPhotos.setAdapter(new PhotosPagerAdapter(getActivity().getSupportFragmentManager(),
				DataManager.CurrentData.pnpsList.pnps.photos.size()));
		// Math.round gives a long, hence the cast; for example, a screen 1280 px high gives 512.
		setUpCarousel(mPagerPhotos, (int) Math
				.round(DataManager.CurrentData.heightScreen / 2.5));
		// With no photos the pager has zero pages and the no-data text shows beside it; the
		// panoramas are still set up by the call below.
		if (DataManager.CurrentData.pnpsList.pnps.photos.size() == 0)
			noDataPhotos.setVisibility(View.VISIBLE);
		super.showCarousels();
	}

	@Override
	void showNoData() {
		noDataPhotos.setVisibility(View.VISIBLE);
		// Calls the parent too, so the panorama part shows its own empty state.
		super.showNoData();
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

	/**
	 * Photo pages open FullScreen on a tap.
	 */
	private class PhotosPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Fixed at construction; getCount never follows later changes to the list.
		 */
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
			// position runs from 0 to mSize - 1 and indexes the live photo list.
			return ImageDetailFragment2.newInstance(
					DataManager.CurrentData.pnpsList.pnps.photos.get(position).url,
					true);
		}
	}
}
