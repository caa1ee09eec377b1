/*
 * Lists the recommended restaurants for the current city, with a footer button that opens a longer
 * restaurant list on another screen. The first view creation runs a background download through
 * DataManager and binds DataManager.CurrentData.restaurantsList.restaurants when it succeeds.
 * While RecommendedPlacesActivity.isDownloadedRecommendedRestaurants stays true, later view
 * creations bind that cached list directly. The tasks return null and the handlers work from
 * DataManager's shared state. Analytics tracking is started and stopped with the fragment.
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
import com.calvaren.data.RestaurantsAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationRestaurantsFragment extends Fragment
{
	ListView listViewRestaurants;
	RestaurantsAdapter adapterRestaurants;
	View footerView;
	/**
	 * Made visible only when the initial download fails, replacing the hidden list.
	 */
	TextView noData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_rec_restaurants, container, false);

		listViewRestaurants = (ListView) v.findViewById(R.id.listViewRestaurants);
		// Inflated without attaching, so the footer takes the list's layout params; it is added
		// only when an adapter is set.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.row_more, listViewRestaurants, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMoreRestaurants);

		// The flag is cleared by RecommendedPlacesActivity on a fresh start and set true by
		// DownloadRecommendedRestaurants after binding. A view created in between therefore skips
		// the network and uses DataManager's stored restaurants.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedRestaurants)
		{
			MethodManager.CurrentData.checkVisibility(listViewRestaurants);

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedRestaurants(getActivity()).execute(nameValuePairs);
		} else
		{
			adapterRestaurants = new RestaurantsAdapter(getActivity(), DataManager.CurrentData.restaurantsList.restaurants);
			// Adding the footer before setAdapter keeps this working on older ListView versions,
			// which reject footers added afterwards.
			listViewRestaurants.addFooterView(footerView);
			listViewRestaurants.setAdapter(adapterRestaurants);
		}

		// Looked up after the download starts; the failure handler depends on this field being set
		// by the time it runs.
		noData = (TextView) v.findViewById(R.id.txtNoData);

		return v;
	}

	public OnClickListener onBtnMoreRestaurants = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			// Every click sends "start" as "0"; results are shown by ListRestaurants, not merged
			// into this list.
			nameValuePairs.add(new BasicNameValuePair("start", "0"));

			new DownloadMoreRestaurants(getActivity()).execute(nameValuePairs);
		}
	};

	class DownloadRecommendedRestaurants extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadRecommendedRestaurants(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			// The success handler takes its data from DataManager.CurrentData.restaurantsList,
			// which this call is relied on to populate.
			DataManager.CurrentData.DownloadRecommendationRestaurants(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			Utils.ShowMessage(R.string.nodata);
			// A failed first download hides the list and leaves the flag false, so recreating the
			// view retries.
			listViewRestaurants.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			adapterRestaurants = new RestaurantsAdapter(getActivity(), DataManager.CurrentData.restaurantsList.restaurants);
			listViewRestaurants.addFooterView(footerView);
			listViewRestaurants.setAdapter(adapterRestaurants);

			// Marked only after the adapter is bound, so the flag never claims data that failed to
			// load.
			RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = true;
		}

	}

	class DownloadMoreRestaurants extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreRestaurants(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			DataManager.CurrentData.DownloadRecommendationRestaurantsM(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			// Failure here leaves the current list and footer untouched and only shows a message.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			Intent i = new Intent(getActivity(), ListRestaurants.class);
			startActivity(i);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Each tracker call is preceded by pointing the tracker at the host activity.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}

}
