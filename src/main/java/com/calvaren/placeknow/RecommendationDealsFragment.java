/*
 * Shows a city's recommended deals in a list and a More button that loads all deals and opens
 * ListDeals. On first creation cityId goes to DownloadRecommendedDeals. Its success handler fills
 * the list from DataManager.CurrentData.dealsList and sets the static RecommendedPlacesActivity
 * flag, so later view creations skip the download. Unlike the other lists, the More button lives
 * in the fragment layout rather than in a list footer. onStart and onStop report the host activity
 * to EasyTracker.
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
import com.calvaren.data.DataManager;
import com.calvaren.data.DealsAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationDealsFragment extends Fragment {

	ListView listViewDeals;
	DealsAdapter adapterDeals;
	TextView noData;
	
	/**
	 * Sends cityId and a fixed start of 0, so each tap requests the same first page of deals.
	 */
	public OnClickListener onBtnMoreDeals = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreDeals(getActivity()).execute(nameValuePairs);
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rec_deals, container, false);		
		listViewDeals = (ListView)v.findViewById(R.id.listViewDeals);
		
		// The flag is set only after a successful download; while it is false, every view creation
		// downloads again.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedDeals) { // download
			MethodManager.CurrentData.checkVisibility(listViewDeals);

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
					.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedDeals(getActivity())
					.execute(nameValuePairs);
		} else {
			adapterDeals = new DealsAdapter(getActivity(),
					DataManager.CurrentData.dealsList.deals);
			// No footer view is added here; the More button is part of the fragment layout
			// instead.
			listViewDeals.setAdapter(adapterDeals);
		}
		// Wired after the branch, so the button works whether the list came from the cache or is
		// still downloading.
		Button btnShowMore = (Button) v.findViewById(R.id.btn_more_deals);
		btnShowMore.setOnClickListener(onBtnMoreDeals);
		
		noData = (TextView) v.findViewById(R.id.txtNoData);
		
		return v;
	}


	/**
	 * Get All deals
	 */
	class DownloadMoreDeals extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreDeals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Returns null, so the downloaded deals are available only through
			// DataManager.CurrentData.
			DataManager.CurrentData.DownloadRecommendationDealsM(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// On failure only a message appears and ListDeals is not opened.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getActivity(), ListDeals.class);
			startActivity(i);
		}
	}
	
	/**
	 * Recommended deals
	 */
	class DownloadRecommendedDeals
			extends
				AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadRecommendedDeals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadRecommendationDeals(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);
			
			// The list is hidden and the no-data text shown; the flag stays false for a later
			// retry.
			listViewDeals.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Reads dealsList.deals from shared data, since result is null.
			adapterDeals = new DealsAdapter(getActivity(),
					DataManager.CurrentData.dealsList.deals);
			listViewDeals.setAdapter(adapterDeals);

			// Set last, so a cached view is built only from a completed download.
			RecommendedPlacesActivity.isDownloadedRecommendedDeals = true;
		}
	}
	
	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// Reports the host activity's start to EasyTracker without calling setContext first.
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
}
