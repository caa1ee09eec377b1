/*
 * Shows a city's recommended community entries in a list, with a footer button that loads the full
 * community list and opens ListCommunity. On first creation only cityId is sent to
 * DownloadRecommendedCommunity. Its success handler reads DataManager.CurrentData.communityList,
 * fills the list and sets the static RecommendedPlacesActivity flag, so later view creations reuse
 * the cached data. onStart and onStop report the host activity to EasyTracker.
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
import com.calvaren.data.CommunityAdapter;
import com.calvaren.data.DataManager;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationCommunityFragment extends Fragment {

	ListView listViewCommunity;
	CommunityAdapter adapterCommunity;
	View footerView;
	TextView noData;
	
	/**
	 * Sends only cityId and start 0, with no language parameter. Because start is fixed, each tap
	 * requests the same first page.
	 */
	public OnClickListener onBtnMoreCommunity = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreCommunity(getActivity()).execute(nameValuePairs);
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rec_community, container, false);
		listViewCommunity = (ListView)v.findViewById(R.id.listViewCommunity);
		
		// Inflated with attach set to false; the footer joins the list only when data is shown.
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.row_more, listViewCommunity, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMoreCommunity);

		// The flag turns true only after a successful download, so after a failure a new view
		// creation downloads again.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedCommunity) { // download
			MethodManager.CurrentData.checkVisibility(listViewCommunity);
			
			RestInputParams nameValuePairs = new RestInputParams();
			// The recommended request carries cityId alone, with no width or language.
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedCommunity(getActivity()).execute(nameValuePairs);		
			
		} else {			
			adapterCommunity = new CommunityAdapter(getActivity(), DataManager.CurrentData.communityList.community);
			// The footer must be added before setAdapter, because older ListView versions reject
			// footers added after an adapter.
			listViewCommunity.addFooterView(footerView);
			listViewCommunity.setAdapter(adapterCommunity);
		}
		
		noData = (TextView) v.findViewById(R.id.txtNoData);
		
		return v;
	}

	/**
	 * Get All community
	 */
	class DownloadMoreCommunity extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Returns null; the downloaded data stays in DataManager.CurrentData rather than
			// passing through result.
			DataManager.CurrentData.DownloadRecommendationCommunityM(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// The failure shows a message and leaves the list untouched; ListCommunity is not
			// opened.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getActivity(), ListCommunity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Recommended community
	 */
	class DownloadRecommendedCommunity
			extends
				AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadRecommendedCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadRecommendationCommunity(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);
			
			// Swaps the list for the no-data text; the flag stays false, so the download is
			// retried on the next view creation.
			listViewCommunity.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			// Builds the adapter from the shared communityList.community array, because result is
			// null.
			adapterCommunity = new CommunityAdapter(getActivity(),
					DataManager.CurrentData.communityList.community);
			listViewCommunity.addFooterView(footerView);
			listViewCommunity.setAdapter(adapterCommunity);

			// Set only after the list is filled, so the cached branch never runs on data from a
			// failed download.
			RecommendedPlacesActivity.isDownloadedRecommendedCommunity = true;
		}
	}
	
	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// The tracker's context is set to the host activity before reporting start.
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
