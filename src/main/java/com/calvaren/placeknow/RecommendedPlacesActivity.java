/*
 * Hosts the travel recommendation screen, which lists recommendation entries downloaded through
 * DataManager. It also holds twelve static flags that recommendation fragments such as
 * RecommendationPostsFragment read to tell whether their category is already downloaded. On a
 * fresh creation it clears every flag, wires the action bar and downloads the list on a background
 * task. It then binds DataManager.CurrentData.recommendedList.list once that task succeeds. When a
 * restart is reported, none of that runs, so the flags and shared data keep their values.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.RecommendedPlacesAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

public class RecommendedPlacesActivity extends BaseActivityWithRestart
{
	ListView listViewRecommendedPlaces;
	TextView tvTitle;
	Button btnRight;

	/**
	 * Static so each fragment can read and set its own flag without holding this activity; they
	 * outlive any single instance until onCreate clears them.
	 */
	public static boolean isDownloadedRecommendedHotels;
	public static boolean isDownloadedRecommendedRestaurants;
	public static boolean isDownloadedRecommendedPlaces;
	public static boolean isDownloadedRecommendedCommunity;
	public static boolean isDownloadedRecommendedAttractions;
	public static boolean isDownloadedRecommendedHolidayRentals;
	public static boolean isDownloadedRecommendedDeals;
	public static boolean isDownloadedRecommendedGoodies;
	public static boolean isDownloadedRecommendedThingsToDo;
	public static boolean isDownloadedRecommendedPosts;
	public static boolean isDownloadedRecommendedPhotosPanoramas;
	public static boolean isDownloadedRecommendedHowToGet;

	RecommendedPlacesAdapter adapterRecommendedPlaces;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so these two calls
		// cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommended_places);

		// isRestarting comes from BaseActivityWithRestart. When it is true, the whole block is
		// skipped: flag reset, view lookups, listeners and download alike.
		if (!isRestarting)
		{
			// Clearing every flag makes each fragment download its category again instead of
			// reusing DataManager data from an earlier visit.
			isDownloadedRecommendedHotels = false;
			isDownloadedRecommendedAttractions = false;
			isDownloadedRecommendedHolidayRentals = false;
			isDownloadedRecommendedCommunity = false;
			isDownloadedRecommendedPosts = false;
			isDownloadedRecommendedRestaurants = false;
			isDownloadedRecommendedPlaces = false;
			isDownloadedRecommendedThingsToDo = false;
			isDownloadedRecommendedDeals = false;
			isDownloadedRecommendedGoodies = false;
			isDownloadedRecommendedPhotosPanoramas = false;
			isDownloadedRecommendedHowToGet = false;

			listViewRecommendedPlaces = (ListView) findViewById(R.id.listViewRecommendedPlaces);

			View viewActionBar = findViewById(R.id.action_bar);

			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			// Kept as a field because the layout listener hides it later.
			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);

			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(R.string.travel_recommendation);

			// When the title wraps onto more than one line, ellipsize it and hide the right button
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// The listener removes itself only once the title needs more than one line;
					// while the title fits on one line it runs on every layout pass.
					if (tvTitle.getLineCount() > 1)
					{
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}
				}
			});

			// The list request goes out with an empty parameter set, unlike the fragments, which
			// send cityId.
			RestInputParams nameValuePairs = new RestInputParams();
			new DownloadRecommendedPlacesList(this).execute(nameValuePairs);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			RecommendedPlacesActivity.this.finish();
		}
	};

	class DownloadRecommendedPlacesList extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	{

		FragmentActivity ctx;

		public DownloadRecommendedPlacesList(FragmentActivity ctx)
		{
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
		{
			// The downloaded list is left in DataManager's shared state and the task returns null;
			// the success handler reads recommendedList.list from there.
			DataManager.CurrentData.DownloadRecommendationList(params);
			return null;
		}

		/**
		 * On failure the no-data message is shown and the list stays without an adapter.
		 */
		@Override
		public void HandleException(Exception e)
		{
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result)
		{
			// Built with ctx, the activity passed to the task's constructor, rather than a freshly
			// looked-up context.
			adapterRecommendedPlaces = new RecommendedPlacesAdapter(ctx, DataManager.CurrentData.recommendedList.list);
			listViewRecommendedPlaces.setAdapter(adapterRecommendedPlaces);
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The tracker context is reset to this activity before each start and stop call.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

}
