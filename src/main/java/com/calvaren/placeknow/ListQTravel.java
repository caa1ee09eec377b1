/*
 * Shows the travel offers held in DataManager.CurrentData.qtravel as a list, with a phone row, a
 * download of details for each tapped offer, and a footer button that loads the next page. Tapping
 * an offer runs DownloadDetailQTravel with the offer's code and then opens DetailQTravel with the
 * tapped position. The more button runs goToMore, which has DownloadMoreQTravel fetch page p_page
 * + 1 into qtravelM and then merges it into qtravel. A user who is not logged in gets one extra
 * page; the next tap opens MustLoginActivity with loginCode 12. An activity started with a nonzero
 * loginCode fetches the next page at once and scrolls to its first new row.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.QTravelAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListQTravel extends BaseActivityWithRestart {

	ListView listTravel;
	/**
	 * Position of the last tapped offer. It is set before the detail download starts and is passed
	 * to DetailQTravel when that download succeeds.
	 */
	int itemPosition;
	/**
	 * Counts taps on the more footer; a count above 1 sends a user who is not logged in to the
	 * login screen.
	 */
	int countClickMore;
	int sortOption;
	/**
	 * Nonzero when the activity was started with a loginCode extra; it is reset to 0 after the
	 * first merged page, so only that page scrolls the list.
	 */
	int loginCode;
	QTravelAdapter adapterQTravel;
	// Type of a list opened by type (no city); static, so a list resumed after login keeps it.
	static String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listqtravel);

		// When isRestarting is set, all of the setup below is skipped.
		if (!isRestarting) {
			countClickMore = 0;
			sortOption = 1;

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			// The list, adapter and footer are built only when there are offers; otherwise only
			// the no-data text is shown and listTravel stays unassigned.
			if (Utils
					.NotEmpty(DataManager.CurrentData.qtravel.qtravel.response.offers.o)) {
				listTravel = (ListView) findViewById(R.id.listTravel);
				adapterQTravel = new QTravelAdapter(this,
						DataManager.CurrentData.qtravel.qtravel.response.offers.o);
				listTravel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int position,
							long id) {
						// The footer sits after the offers, so the click position indexes the
						// shared offers list directly.
						String codeNumber = DataManager.CurrentData.qtravel.qtravel.response.offers.o
								.get(position).o_details.o_code;

						itemPosition = position;
						RestInputParams nameValuePairs = new RestInputParams();
						nameValuePairs.add(new BasicNameValuePair("code", codeNumber));
						new DownloadDetailQTravel(ListQTravel.this).execute(nameValuePairs);
					}
				});

				// The footer is inflated against the list for its layout params but not attached,
				// and it is added before setAdapter, as older ListView versions require.
				footerView = getLayoutInflater().inflate(R.layout.row_more,
						listTravel, false);
				listTravel.addFooterView(footerView);
				Button showMoreQTravel = (Button) footerView.findViewById(R.id.showMore);
				showMoreQTravel.setOnClickListener(onMoreClick);
				listTravel.setAdapter(adapterQTravel);
				// Posting defers the fit check until the list has laid out its rows, so visible
				// positions and child bottoms are valid.
				listTravel.post(fitsOnScreen);
			} else {
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			// A start without loginCode stores the type extra; a start with loginCode keeps the
			// static type from the earlier opening.
			loginCode = getIntent().getIntExtra("loginCode", 0);
			if (loginCode == 0)
				type = getIntent().getStringExtra("type");
			if (loginCode != 0)
				goToMore();

			TextView txtCall = (TextView) findViewById(R.id.btnCall);
			// The phone number is chosen in the same order as in onCallClick, so the shown number
			// is the one that is dialled.
			if (MethodManager.CurrentData.isThatManta()) {
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneMark);
			} else if (MethodManager.CurrentData.isThatLark()) {
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneLark);
			} else {
				txtCall.setText(DataManager.CurrentData.startUp.qtravel_phoneAll);
			}
			RelativeLayout layPhone = (RelativeLayout) findViewById(R.id.layPhone);
			layPhone.setOnClickListener(onCallClick);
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
		// Null checks guard against shared data that is already gone; the adapter is cleared only
		// in the case where onCreate built the list.
		if (DataManager.CurrentData != null
				&& DataManager.CurrentData.qtravel != null
				&& Utils
						.NotEmpty(DataManager.CurrentData.qtravel.qtravel.response.offers.o)) {
			listTravel.setAdapter(null);
		}
		super.onDestroy();
	}

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onCallClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (MethodManager.CurrentData.isThatManta()) {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneMark,
						getApplicationContext());
			} else if (MethodManager.CurrentData.isThatLark()) {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneLark,
						getApplicationContext());
			} else {
				MethodManager.CurrentData.call(DataManager.CurrentData.startUp.qtravel_phoneAll,
						getApplicationContext());
			}
		}
	};

	private OnClickListener onMoreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			countClickMore++;
			// The first tap always loads a page; from the second tap on, login is required unless
			// isLogged is true, e.g. count 2 and not logged in → MustLoginActivity.
			Boolean mustLogin = !DataManager.CurrentData.isLogged
					& countClickMore > 1;
			if (mustLogin) {
				Intent intentMustLogin = new Intent(getApplicationContext(),
						MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle",
						getString(R.string.vacation));
				// Code 12 marks this list; when the list is started again with it, onCreate loads
				// the next page right away.
				intentMustLogin.putExtra("loginCode", 12);
				startActivity(intentMustLogin);
			} else {
				goToMore();
			}
		}
	};

	/**
	 * The background call stores the offer details in DataManager and returns null, so the result
	 * passed to HandleCorrectResult is ignored.
	 */
	class DownloadDetailQTravel extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadDetailQTravel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... paramseters) throws Exception {
			DataManager.CurrentData.DownloadDetailQTravel(paramseters);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			// A failed download only shows the centred no-data message and does not navigate.
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent i = new Intent(getApplicationContext(), DetailQTravel.class);
			i.putExtra("itemPosition", itemPosition);
			startActivity(i);
		}

	}

	private void goToMore() {
		// The page after the last one merged, e.g. p_page 2 → request page 3.
		int page = DataManager.CurrentData.qtravel.qtravel.response.p.p_page + 1;
		RestInputParams nameValuePairs = new RestInputParams();
		// The next page of a list by type is asked for by the same type, as its first page was.
		if (type != null)
			nameValuePairs.add(new BasicNameValuePair("type", type));
		else
			nameValuePairs.add(new BasicNameValuePair("cityId", String
				.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs
				.add(new BasicNameValuePair("page", String.valueOf(page)));
		new DownloadMoreQTravel(ListQTravel.this).execute(nameValuePairs);
	}

	// Removes the "more" footer when the whole list already fits on the screen
	Runnable fitsOnScreen = new Runnable() {
		public void run() {
			// ListView's count includes the footer, so last == count - 1 means the footer row
			// itself is visible, and a bottom within the list height means every row fits.
			int last = listTravel.getLastVisiblePosition();

			if (last == listTravel.getCount() - 1
					&& listTravel.getChildAt(last).getBottom() <= listTravel.getHeight()) {
				listTravel.removeFooterView(footerView);
			}
		}
	};
	/**
	 * Set in onCreate and read by fitsOnScreen when it removes the footer.
	 */
	View footerView;

	class DownloadMoreQTravel
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreQTravel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... paramseters)
				throws Exception {
			DataManager.CurrentData.DownloadQTravelMore(paramseters);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The new page from qtravelM is appended into the list the adapter was built from, and
			// the adapter is then notified.
			DataManager.CurrentData.qtravel.qtravel.response.offers.o
					.addAll(DataManager.CurrentData.qtravelM.qtravel.response.offers.o);
			// Copying the received page number makes the next goToMore ask for the page after it.
			DataManager.CurrentData.qtravel.qtravel.response.p.p_page = DataManager.CurrentData.qtravelM.qtravel.response.p.p_page;
			adapterQTravel.notifyDataSetChanged();
			if (loginCode != 0) {
				
				// Index of the first new row, e.g. 20 rows after merging 10 → position 10.
				int position = DataManager.CurrentData.qtravel.qtravel.response.offers.o.size() - DataManager.CurrentData.qtravelM.qtravel.response.offers.o.size();
				listTravel.setSelection(position);
				loginCode = 0;
			}
		}
	}

}
