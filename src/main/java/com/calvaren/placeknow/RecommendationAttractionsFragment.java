/*
 * Shows a city's recommended attractions in a list, with a footer button that loads the full
 * attraction list and opens it on another screen. On first creation it sends cityId, screen width
 * and language to DownloadRecommendedAttractions. That task's success handler builds the adapter
 * from DataManager.CurrentData.attractionsList rather than from the task result. It then sets a
 * static flag in RecommendedPlacesActivity, so later view creations reuse that cached list instead
 * of downloading again. The footer button runs DownloadMoreAttractions, whose success starts
 * ListAttractions, and onStart and onStop report the host activity to EasyTracker.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.AttractionsAdapter;
import com.calvaren.data.DataManager;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationAttractionsFragment extends Fragment {

	ListView listViewAttractions;
	AttractionsAdapter adapterAttractions;
	View footerView;
	TextView noData;
	
	/**
	 * Asks for attractions of the current city from offset 0, with language "pl" when the app runs
	 * in Polish and "en" otherwise. The start value is fixed, so every tap requests the same first
	 * page.
	 */
	public OnClickListener onBtnMoreAttractions = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}
			new DownloadMoreAttractions(getActivity()).execute(nameValuePairs);
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rec_attractions, container, false);
		listViewAttractions = (ListView)v.findViewById(R.id.listViewAttractions);
		
		// The footer is inflated against the list only for layout parameters (attach is false). It
		// is attached later, once data is ready, either in the cached branch below or in
		// HandleCorrectResult.
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.row_more, listViewAttractions, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMoreAttractions);

		// The static flag becomes true only after a successful download. A failed download leaves
		// it false, so the next onCreateView tries again.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedAttractions) { // download
			MethodManager.CurrentData.checkVisibility(listViewAttractions);

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
					.valueOf(DataManager.CurrentData.currentCityId)));
			// Screen width is sent only with the recommended request, not with the request from
			// the More button.
			nameValuePairs.add(new BasicNameValuePair("width", String
					.valueOf(DataManager.CurrentData.widthScreen)));
			if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("language", "en"));
			}

			new DownloadRecommendedAttractions(getActivity())
					.execute(nameValuePairs);
		} else {
			adapterAttractions = new AttractionsAdapter(getActivity(),
					DataManager.CurrentData.attractionsList.attractions);
			// The footer is added before setAdapter because older ListView versions accept footer
			// views only before an adapter is set.
			listViewAttractions.addFooterView(footerView);
			listViewAttractions.setAdapter(adapterAttractions);
		}
		
		// noData is looked up after the task is started; the failure handler of
		// DownloadRecommendedAttractions uses it to replace the list.
		noData = (TextView) v.findViewById(R.id.txtNoData);
		
		return v;
	}

	/**
	 * Get All attractions
	 */
	class DownloadMoreAttractions extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreAttractions(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// The task returns null, so HandleCorrectResult receives no data; whatever is
			// downloaded is held in DataManager.CurrentData.
			DataManager.CurrentData.DownloadRecommendationAttractionsM(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// On failure only a message appears; the current list stays as it is and no screen
			// opens.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getActivity(), ListAttractions.class);
			startActivity(i);
		}
	}
	
	/**
	 * Recommended Attractions
	 */
	class DownloadRecommendedAttractions
			extends
				AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadRecommendedAttractions(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadRecommendationAttractions(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);
			
			// Hides the list and shows the no-data text in its place; the download flag stays
			// false.
			listViewAttractions.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			// The adapter takes the attractions array straight from the shared attractionsList,
			// since result is always null here.
			adapterAttractions = new AttractionsAdapter(getActivity(),
					DataManager.CurrentData.attractionsList.attractions);
			listViewAttractions.addFooterView(footerView);
			listViewAttractions.setAdapter(adapterAttractions);

			// Set last, after the list is filled, so the cached branch in onCreateView runs only
			// after a download has succeeded.
			RecommendedPlacesActivity.isDownloadedRecommendedAttractions = true;
		}
	}
	
	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// setContext is called before each tracker call so EasyTracker works with this fragment's
		// host activity.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	
}
