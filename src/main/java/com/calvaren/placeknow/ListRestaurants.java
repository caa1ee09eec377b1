/*
 * Shows the restaurants in DataManager.CurrentData.restaurantsListM and loads more by offset from
 * a footer button. goToMore sends cityId, start 0 and beginRow equal to the current row count to
 * DownloadMoreRestaurants, which appends restaurantsListMore into restaurantsListM. A batch of 9
 * or fewer rows removes the footer. A user who is not logged in gets one extra batch; the next tap
 * opens MustLoginActivity with loginCode 13, and a start with a nonzero loginCode loads a batch at
 * once and scrolls to it. A layout listener ellipsizes the title and hides the right button when
 * the city name wraps.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.RestaurantsAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListRestaurants extends BaseActivityWithRestart {

	ListView listRestaurants;
	RestaurantsAdapter adapterRestaurants;
	View footerView;
	int countClickMore;
	int loginCode;
	Button btnRight;
	TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// On a restart nothing is set up here, not even the content view.
		if (!isRestarting) {
			setContentView(R.layout.list_restaurants);
			countClickMore = 0;

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);

			// The listener runs after each layout pass and removes itself only once the title
			// wraps, so it stays registered while the title fits on one line.
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override // when title row is more than 1 row, then we must hide right button and ellipsis title text
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1) {
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}

				}
			});

			if (Utils.NotEmpty(DataManager.CurrentData.restaurantsListM.restaurants)) {
				listRestaurants = (ListView) findViewById(R.id.listRestaurants);
				adapterRestaurants = new RestaurantsAdapter(this, DataManager.CurrentData.restaurantsListM.restaurants);
				// The footer is added only when the first batch has more than 9 rows, e.g. 10 rows
				// get a footer and 9 do not; the same threshold ends paging in
				// HandleCorrectResult.
				if (DataManager.CurrentData.restaurantsListM.restaurants.size() > 9) {
					footerView = getLayoutInflater().inflate(R.layout.row_more, listRestaurants, false);
					listRestaurants.addFooterView(footerView);
					Button showMoreRestaurants = (Button) footerView
							.findViewById(R.id.showMore);
					showMoreRestaurants.setOnClickListener(onMoreClick);
				}
				listRestaurants.setAdapter(adapterRestaurants);
			} else {
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			loginCode = getIntent().getIntExtra("loginCode", 0);
			// A start with loginCode loads the next batch right away.
			if (loginCode != 0)
				goToMore();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this); 
	}

	@Override
	public void onDestroy() {
		if (DataManager.CurrentData != null
				&& DataManager.CurrentData.restaurantsListM != null
				&& Utils.NotEmpty(DataManager.CurrentData.restaurantsListM.restaurants)) {
			listRestaurants.setAdapter(null);
		}
		super.onDestroy();
	}

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onMoreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			countClickMore++;
			// The first tap always loads; later taps need isLogged, e.g. count 2 and not logged in
			// → login screen.
			Boolean mustLogin = !DataManager.CurrentData.isLogged
					& countClickMore > 1;
			if (mustLogin) {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.restaurants));
				// Code 13 marks this list when it is started again with it.
				intentMustLogin.putExtra("loginCode", 13);
				startActivity(intentMustLogin);
			} else {
				goToMore();
			}
		}
	};

	private void goToMore() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("start", "0"));
		// The offset is the number of rows already held, e.g. 10 loaded → beginRow 10.
		nameValuePairs.add(new BasicNameValuePair("beginRow", String.valueOf(DataManager.CurrentData.restaurantsListM.restaurants.size())));
		new DownloadMoreRestaurants(ListRestaurants.this).execute(nameValuePairs);
	}

	class DownloadMoreRestaurants
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreRestaurants(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(
				RestInputParams... paramseters) throws Exception {

			DataManager.CurrentData
					.DownloadRecommendationRestaurantsMore(paramseters);

			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			DataManager.CurrentData.restaurantsListM.restaurants
					.addAll(DataManager.CurrentData.restaurantsListMore.restaurants);

			adapterRestaurants.notifyDataSetChanged();

			// A batch of 9 or fewer rows is taken as the last one, so the more button goes away.
			if (DataManager.CurrentData.restaurantsListMore.restaurants
					.size() <= 9)
				listRestaurants.removeFooterView(footerView);

			if (loginCode != 0) {

				// Index of the first row of the new batch, e.g. 15 rows after adding 5 → 10;
				// loginCode is then cleared so later batches do not scroll.
				int position = DataManager.CurrentData.restaurantsListM.restaurants
						.size()
						- DataManager.CurrentData.restaurantsListMore.restaurants
								.size();
				listRestaurants.setSelection(position);
				loginCode = 0;
			}
		}
	}
}
