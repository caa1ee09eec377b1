/*
 * Shows the current city's holiday rentals and pages in more from the server. onCreate binds a
 * HolidayRentalAdapter to the shared DataManager.CurrentData.holidayRentalsListM.rentals list. It
 * adds a "more" footer only when at least ten rentals are shown. Footer clicks, or a nonzero
 * loginCode extra at launch, call goToMore. DownloadMoreHolidayRentals fetches a page in the
 * background, appends it to the shared list, refreshes the adapter and removes the footer once a
 * page comes back with nine or fewer rows.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.HolidayRentalAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListHolidayRentals extends BaseActivityWithRestart {
	ListView listHolidayRentals;
	HolidayRentalAdapter adapterHolidayRentals;
	/**
	 * Counts footer clicks since creation; from the second click on, a user who is not logged in
	 * goes to the login screen instead.
	 */
	int countClickMore;
	/**
	 * Stays null when fewer than ten rentals are shown, since the footer is only inflated then.
	 */
	View footerView;

	int loginCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_holiday_rentals);
		if (!isRestarting) {
			countClickMore = 0;
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			if (Utils.NotEmpty(DataManager.CurrentData.holidayRentalsListM.rentals)) {
				listHolidayRentals = (ListView) findViewById(R.id.listHolidayRentals);
				adapterHolidayRentals = new HolidayRentalAdapter(this,
						DataManager.CurrentData.holidayRentalsListM.rentals);
				
			
				
				// With 10 or more rentals the footer is shown; with 9 or fewer the list is bound
				// without it.
				if (DataManager.CurrentData.holidayRentalsListM.rentals.size()>9) {
					footerView = getLayoutInflater()
							.inflate(R.layout.row_more, listHolidayRentals, false);
					listHolidayRentals.addFooterView(footerView);
					Button showMoreHolidayRentals = (Button) footerView
							.findViewById(R.id.showMore);
					showMoreHolidayRentals.setOnClickListener(onMoreClick);
					}

				listHolidayRentals.setAdapter(adapterHolidayRentals);

			} else {
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			loginCode = this.getIntent().getIntExtra("loginCode", 0);
			// Pages in once right away, without touching the click counter.
			if (loginCode != 0)
				this.goToMore();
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
		// Uses the same non-empty test as onCreate, where listHolidayRentals is looked up and
		// bound.
		if (DataManager.CurrentData != null
				&& DataManager.CurrentData.holidayRentalsListM != null
				&& Utils.NotEmpty(DataManager.CurrentData.holidayRentalsListM.rentals)) {
			listHolidayRentals.setAdapter(null);
		}
		super.onDestroy();
	}

	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onMoreClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			countClickMore++;
			// A second click by a user who is not logged in opens MustLoginActivity with loginCode
			// 8 and the holiday rentals title.
			if (!DataManager.CurrentData.isLogged & countClickMore > 1) {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				// set header action bar title
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.holiday_rentals));
				intentMustLogin.putExtra("loginCode", 8);
				startActivity(intentMustLogin);
			} else {
				goToMore();
			}

		}

	};
	
	private void goToMore() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("start","0"));
		// The offset is the current list size, while "start" is always "0".
		nameValuePairs.add(new BasicNameValuePair("beginRow",String.valueOf(DataManager.CurrentData.holidayRentalsListM.rentals.size())));
		new DownloadMoreHolidayRentals(this).execute(nameValuePairs);

	}
	
	class DownloadMoreHolidayRentals extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			
				// Returns null; the page is read afterwards from
				// DataManager.CurrentData.holidayRentalsListMore.
				DataManager.CurrentData.DownloadRecommendationHolidayRentalsMore(params);
			
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
		
			// Appends the whole page without a duplicate check.
			DataManager.CurrentData.holidayRentalsListM.rentals.addAll(DataManager.CurrentData.holidayRentalsListMore.rentals);
			adapterHolidayRentals.notifyDataSetChanged();
			// A page of 9 or fewer rows ends paging. For example, 10 shown and then a page of 7
			// removes the footer.
			if (DataManager.CurrentData.holidayRentalsListMore.rentals.size() <= 9) {
				listHolidayRentals.removeFooterView(footerView);
	
			}
			if (ListHolidayRentals.this.loginCode != 0) {
				// Index of the first appended row: 10 shown plus 7 new gives 17 - 7 = 10.
				int position = DataManager.CurrentData.holidayRentalsListM.rentals.size()-DataManager.CurrentData.holidayRentalsListMore.rentals.size();
				listHolidayRentals.setSelection(position);
				ListHolidayRentals.this.loginCode = 0;
			}
		}
	}
}
