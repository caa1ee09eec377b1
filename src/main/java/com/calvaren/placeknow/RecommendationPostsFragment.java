/*
 * Shows the recommended posts for the current city in a list, with a footer button that loads more
 * posts onto a separate screen. On the first view creation it downloads the posts on a background
 * task through DataManager and binds them once the task succeeds. Later, while
 * RecommendedPlacesActivity's isDownloadedRecommendedPosts flag is true, it rebinds straight from
 * DataManager.CurrentData.postsList with no network call. Both download tasks return null, so the
 * success handlers read DataManager's shared state rather than their result. Analytics start and
 * stop follow the fragment's onStart and onStop.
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
import com.calvaren.data.PostsAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationPostsFragment extends Fragment
{
	ListView listViewPosts;
	PostsAdapter adapterPosts;
	View footerView;
	/**
	 * Only the initial download's failure handler makes this visible, and it hides the list at the
	 * same time.
	 */
	TextView noData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_rec_posts, container, false);

		listViewPosts = (ListView) v.findViewById(R.id.listViewPosts);
		// The footer is inflated with the list as parent but not attached, so it gets the list's
		// layout params; it joins the list only once data is bound.
		footerView = getActivity().getLayoutInflater().inflate(R.layout.row_more, listViewPosts, false);
		Button btnShowMore = (Button) footerView.findViewById(R.id.showMore);
		btnShowMore.setOnClickListener(onBtnMorePosts);

		// RecommendedPlacesActivity.onCreate clears this static flag on a fresh start, and
		// DownloadRecommendedPosts sets it on success. Only view creations between those two
		// points trigger a download.
		if (!RecommendedPlacesActivity.isDownloadedRecommendedPosts)
		{
			MethodManager.CurrentData.checkVisibility(listViewPosts);

			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));

			new DownloadRecommendedPosts(getActivity()).execute(nameValuePairs);
		} else
		{
			adapterPosts = new PostsAdapter(getActivity(), DataManager.CurrentData.postsList.posts);
			// The footer is added before setAdapter, which ListView requires on older platform
			// versions.
			listViewPosts.addFooterView(footerView);
			listViewPosts.setAdapter(adapterPosts);
		}

		// HandleException reads this field, so it has to be set before the task's failure handler
		// runs.
		noData = (TextView) v.findViewById(R.id.txtNoData);

		return v;
	}

	public OnClickListener onBtnMorePosts = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			// The "start" value is "0" on every click, and the downloaded posts go to the
			// ListPosts activity instead of being appended to this list.
			nameValuePairs.add(new BasicNameValuePair("start", "0"));

			new DownloadMorePosts(getActivity()).execute(nameValuePairs);
		}
	};

	class DownloadRecommendedPosts extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadRecommendedPosts(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			// HandleCorrectResult reads DataManager.CurrentData.postsList, which this call is
			// relied on to fill; the null return carries nothing.
			DataManager.CurrentData.DownloadRecommendationPosts(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			Utils.ShowMessage(R.string.nodata);
			// The flag stays false after a failure, so the next view creation tries the download
			// again.
			listViewPosts.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			adapterPosts = new PostsAdapter(getActivity(), DataManager.CurrentData.postsList.posts);
			listViewPosts.addFooterView(footerView);
			listViewPosts.setAdapter(adapterPosts);

			// Set only after binding succeeded, so a recreated view reuses the cached posts.
			RecommendedPlacesActivity.isDownloadedRecommendedPosts = true;
		}

	}

	class DownloadMorePosts extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadMorePosts(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			DataManager.CurrentData.DownloadRecommendationPostsM(params);
			return null;
		}

		@Override
		public void HandleException(Exception e)
		{
			// A failed "more" download only shows a message; the current list and footer are left
			// unchanged.
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			Intent i = new Intent(getActivity(), ListPosts.class);
			startActivity(i);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The tracker context is set to the host activity before each start and stop call.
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
