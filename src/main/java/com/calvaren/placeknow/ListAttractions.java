/*
 * Lists the current city's attractions from attractionsListM and grows that list one block at a
 * time. Each request sends the current row count as beginRow, and the background task fills
 * attractionsListMore. On success the block is appended, the adapter is refreshed, and the footer
 * is removed once a short block arrives. An activity started with a non-zero loginCode fetches the
 * next block at once and scrolls to its first row.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.AttractionsAdapter;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows the attractions in attractionsListM and pages through them with beginRow offsets. A second
 * "more" tap requires login. A row tap is handled by AttractionsAdapter, which opens
 * DetailAttractions.
 */
public class ListAttractions extends BaseActivityWithRestart {

	ListView listAttractions;
	AttractionsAdapter adapterAttractions;
	View footerView;
	/**
	 * Counts taps on "more" in this activity instance; it is set to 0 in onCreate, so a fresh
	 * instance gives a guest one free page again.
	 */
	int countClickMore;
	/**
	 * Set from the intent in onCreate; HandleCorrectResult reads it to decide whether to scroll,
	 * and it is cleared after the first scroll so later pages do not jump.
	 */
	int loginCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// On a restart nothing is inflated or wired, and listAttractions stays null.
		if (!isRestarting) {
			setContentView(R.layout.list_attractions);
			countClickMore = 0;

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			if (Utils.NotEmpty(DataManager.CurrentData.attractionsListM.attractions)) {
				listAttractions = (ListView) findViewById(R.id.listAttractions);
				adapterAttractions = new AttractionsAdapter(this, DataManager.CurrentData.attractionsListM.attractions);
				// The "more" footer appears only for a full first page of 10 or more rows.
				if (DataManager.CurrentData.attractionsListM.attractions.size() > 9) {
					// Inflated with the list as parent but not attached, so addFooterView decides
					// where it goes.
					footerView = getLayoutInflater().inflate(R.layout.row_more, listAttractions, false);
					// The footer is added before setAdapter, the order older ListView versions
					// require for a footer to show.
					listAttractions.addFooterView(footerView);
					Button showMoreAttractions = (Button) footerView
							.findViewById(R.id.showMore);
					showMoreAttractions.setOnClickListener(onMoreClick);
				}
				listAttractions.setAdapter(adapterAttractions);
			} else {
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			// Back from the login screen (loginCode 6) the next page is loaded at once, and
			// HandleCorrectResult scrolls to it.
			loginCode = getIntent().getIntExtra("loginCode", 0);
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
		// Detaches the adapter before the activity goes away; the null check covers a restart,
		// where the list was never looked up.
		if (listAttractions != null)
			listAttractions.setAdapter(null);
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
			// The first tap always loads; from the second tap on a guest is sent to log in.
			Boolean mustLogin = !DataManager.CurrentData.isLogged
					& countClickMore > 1;
			// Login opens a new screen on top of this one, and the tap count here is not reset.
			if (mustLogin) {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.attractions));
				intentMustLogin.putExtra("loginCode", 6);
				startActivity(intentMustLogin);
			} else {
				goToMore();
			}
		}
	};

	private void goToMore() {
		// Shared by the footer tap and by the post-login path in onCreate.
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("start", "0"));
		// The offset is the number of rows already held. For example, 10 rows gives beginRow 10.
		nameValuePairs.add(new BasicNameValuePair("beginRow", String.valueOf(DataManager.CurrentData.attractionsListM.attractions.size())));
		// Same language as the first page from the city board.
		if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
			nameValuePairs.add(new BasicNameValuePair("language", "pl"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("language", "en"));
		}
		// Rows are appended only in HandleCorrectResult, so a failed request leaves
		// attractionsListM and the footer as they were.
		new DownloadMoreAttractions(ListAttractions.this).execute(nameValuePairs);
	}

	/**
	 * Downloads the next block into attractionsListMore and then merges it into attractionsListM.
	 */
	class DownloadMoreAttractions
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DownloadMoreAttractions(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(
				RestInputParams... paramseters) throws Exception {

			// The block arrives in attractionsListMore rather than as a return value, so
			// HandleCorrectResult reads it from DataManager.
			DataManager.CurrentData
					.DownloadRecommendationAttractionsMore(paramseters);

			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			// On failure only a message is shown; countClickMore was already incremented, so a
			// guest's retry counts as a second tap.
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The append must come before notifyDataSetChanged so the adapter sees the new rows.
			DataManager.CurrentData.attractionsListM.attractions
					.addAll(DataManager.CurrentData.attractionsListMore.attractions);

			adapterAttractions.notifyDataSetChanged();

			// A block of 9 or fewer rows is the last one, so the "more" footer is dropped.
			if (DataManager.CurrentData.attractionsListMore.attractions
					.size() <= 9)
				listAttractions.removeFooterView(footerView);

			if (loginCode != 0) {

				// First row of the new block. For example, 10 rows plus 10 new gives 20 - 10 = 10.
				int position = DataManager.CurrentData.attractionsListM.attractions
						.size()
						- DataManager.CurrentData.attractionsListMore.attractions
								.size();
				listAttractions.setSelection(position);
				loginCode = 0;
			}
		}
	}
}
