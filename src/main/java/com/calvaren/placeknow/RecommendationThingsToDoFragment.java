/*
 * Presents recommended things to do for the current city in a list, with a footer button that
 * opens a fuller list in ListThingsToDo. The first view creation fetches the items in the
 * background through DataManager, then binds DataManager.CurrentData.thingsToDoList.things on
 * success. RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo records that the fetch
 * succeeded, so later view creations bind the stored items without a request. Both tasks return
 * null and their handlers rely on DataManager's shared state. Analytics tracking follows onStart
 * and onStop.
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
import com.calvaren.data.ThingsToDoAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationThingsToDoFragment extends Fragment
{
	ListView listViewThingsToDo;
	ThingsToDoAdapter adapterThingsToDo;
	View footerView;
	/**
	 * Shown only by the first download's failure handler, in place of the list.
	 */
	TextView noData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_rec_to_do, container, false);

		listViewThingsToDo = (ListView) v.findViewById(R.id.listViewThingsToDo);
		// The footer gets the list's layout params from this non-attaching inflate; it is attached
		// only once data is bound.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.row_more, listViewThingsToDo, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMoreThingsToDo);

		// Cleared by RecommendedPlacesActivity on a fresh start and set here only after a
		// successful bind. This decides whether a view creation downloads or reuses cached data.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo)
		{
			MethodManager.CurrentData.checkVisibility(listViewThingsToDo);

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedThingsToDo(getActivity()).execute(nameValuePairs);
		} else
		{
			adapterThingsToDo = new ThingsToDoAdapter(getActivity(), DataManager.CurrentData.thingsToDoList.things);
			// The footer has to be added before setAdapter for ListView on older platform
			// versions.
			listViewThingsToDo.addFooterView(footerView);
			listViewThingsToDo.setAdapter(adapterThingsToDo);
		}

		// The failure handler touches this field, so it must be assigned before that handler can
		// run.
		noData = (TextView) v.findViewById(R.id.txtNoData);

		return v;
	}

	public OnClickListener onBtnMoreThingsToDo = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			// "start" is always sent as "0"; the results appear in ListThingsToDo and this list
			// stays as it was.
			nameValuePairs.add(new BasicNameValuePair("start", "0"));

			new DownloadMoreThingsToDo(getActivity()).execute(nameValuePairs);
		}
	};

	class DownloadRecommendedThingsToDo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadRecommendedThingsToDo(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			// DataManager.CurrentData.thingsToDoList is what the success handler binds, so this
			// call is relied on to fill it.
			DataManager.CurrentData.DownloadRecommendationThingsToDo(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			Utils.ShowMessage(R.string.nodata);
			listViewThingsToDo.setVisibility(View.GONE);
			// With the flag still false after a failure, the next view creation downloads again.
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			adapterThingsToDo = new ThingsToDoAdapter(getActivity(), DataManager.CurrentData.thingsToDoList.things);
			listViewThingsToDo.addFooterView(footerView);
			listViewThingsToDo.setAdapter(adapterThingsToDo);

			// Set after binding so that only a successful load is treated as cached.
			RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = true;
		}

	}

	class DownloadMoreThingsToDo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMoreThingsToDo(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			DataManager.CurrentData.DownloadRecommendationThingsToDoM(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			// Only a message is shown; the bound list and footer stay as they are.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			Intent i = new Intent(getActivity(), ListThingsToDo.class);
			startActivity(i);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The tracker is pointed at the host activity before it is started and again before it is
		// stopped.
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
