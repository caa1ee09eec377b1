/*
 * Shows a city's recommended holiday rentals in a list, with a footer button that loads all
 * rentals and opens ListHolidayRentals. On first creation cityId is sent to
 * DownloadRecommendedHolidayRentals. Its success handler fills the list from
 * DataManager.CurrentData.holidayRentalsList.rentals and sets the static RecommendedPlacesActivity
 * flag, so a recreated view shows the cached data without a new request. onStart and onStop report
 * the host activity to EasyTracker.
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
import com.calvaren.data.HolidayRentalAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationHolidayRentalsFragment extends Fragment {

	ListView listViewHolidayRentals;
	HolidayRentalAdapter adapterHolidayRentals;
	View footerView;
	TextView noData;
	
	/**
	 * Sends cityId and start 0 only; the fixed start means each tap asks for the same first page
	 * of rentals.
	 */
	public OnClickListener onBtnMoreHolidayRentals = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			new DownloadMoreHolidayRentals(getActivity()).execute(nameValuePairs);
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_rec_holiday_rentals, container, false);
		listViewHolidayRentals = (ListView)v.findViewById(R.id.listViewHolidayRentals);
		
		// Inflated with attach set to false; the footer is attached only once rentals are shown,
		// on the cached path or after a successful download.
		footerView = getActivity().getLayoutInflater().inflate(
				R.layout.row_more, listViewHolidayRentals, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMoreHolidayRentals);
		
		// The flag turns true only in the success handler, so a failed download is retried the
		// next time the view is created.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals) { // download
			MethodManager.CurrentData.checkVisibility(listViewHolidayRentals);
			
			RestInputParams nameValuePairs = new RestInputParams();
			// Only cityId is sent for recommended rentals, with no width or language.
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedHolidayRentals(getActivity()).execute(nameValuePairs);		
			
		} else {			
			adapterHolidayRentals = new HolidayRentalAdapter(getActivity(), DataManager.CurrentData.holidayRentalsList.rentals);
			// The footer is added before setAdapter because older ListView versions accept footers
			// only before an adapter is set.
			listViewHolidayRentals.addFooterView(footerView);
			listViewHolidayRentals.setAdapter(adapterHolidayRentals);
		}
		
		// Looked up after the task is started; the failure handler of
		// DownloadRecommendedHolidayRentals shows this view.
		noData = (TextView) v.findViewById(R.id.txtNoData);
		
		return v;
	}

	/**
	 * Get All HolidayRentals
	 */
	class DownloadMoreHolidayRentals extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Returns null, so the result handler gets no data; the downloaded rentals remain in
			// DataManager.CurrentData.
			DataManager.CurrentData.DownloadRecommendationHolidayRentalsM(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// A failure shows a message only; the list keeps its content and ListHolidayRentals is
			// not opened.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getActivity(), ListHolidayRentals.class);
			startActivity(i);
		}
	}
	
	/**
	 * Recommended HolidayRentals
	 */
	class DownloadRecommendedHolidayRentals
			extends
				AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadRecommendedHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.DownloadRecommendationHolidayRentals(params); 
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);
			
			// Replaces the list with the no-data text, and the flag stays false so the download is
			// retried on the next view creation.
			listViewHolidayRentals.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			// The adapter is built from the shared holidayRentalsList.rentals array, because
			// result is always null.
			adapterHolidayRentals = new HolidayRentalAdapter(getActivity(),
					DataManager.CurrentData.holidayRentalsList.rentals);
			listViewHolidayRentals.addFooterView(footerView);
			listViewHolidayRentals.setAdapter(adapterHolidayRentals);

			// Set after the list is filled, so the cached branch in onCreateView relies only on a
			// completed download.
			RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = true;
		}
	}
	
	// GoogleAnalytics
	@Override
	public void onStart() {
		super.onStart();
		// setContext points the tracker at the host activity before start is reported.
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
