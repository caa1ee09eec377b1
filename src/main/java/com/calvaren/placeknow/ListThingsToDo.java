/*
 * Shows the things to do in DataManager.CurrentData.thingsToDoListM and loads more by offset from
 * a footer button. goToMore sends cityId, start 0 and beginRow equal to the current row count to
 * DownloadMoreThingsToDo, which appends thingsToDoListMore into thingsToDoListM and notifies the
 * adapter. Unlike the restaurant list, the footer is added whenever rows exist and is not removed
 * here. A user who is not logged in gets one extra batch; the next tap opens MustLoginActivity
 * with loginCode 14, and a start with a nonzero loginCode loads a batch at once and scrolls to it.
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
import com.calvaren.data.ThingsToDoAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListThingsToDo extends BaseActivityWithRestart {

	ListView listThingsToDo;
	ThingsToDoAdapter adapterThingsToDo;
	int countClickMore;
	int loginCode;
	Button btnRight;
	TextView tvTitle;
	Boolean isFromCityBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_thingstodo);
		// The tap count is reset on every onCreate, including restarts, where the rest of the
		// setup is skipped.
		countClickMore = 0;

		if (!isRestarting) {

			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);

			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			// The title is ellipsized and the right button hidden once the city name wraps; the
			// listener removes itself only then.
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1) {
						tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}

				}
			});

			// With no rows, no list or footer is built and the no-data text is shown instead.
			if (Utils.NotEmpty(DataManager.CurrentData.thingsToDoListM.things)) {
				listThingsToDo = (ListView) findViewById(R.id.listThingsToDo);
				adapterThingsToDo = new ThingsToDoAdapter(this, DataManager.CurrentData.thingsToDoListM.things);
				// The footer is kept in a local variable, since nothing here removes it later.
				View footerView = getLayoutInflater().inflate(R.layout.row_more, listThingsToDo, false);
				listThingsToDo.addFooterView(footerView);
				Button showMoreThings = (Button) footerView.findViewById(R.id.showMore);
				showMoreThings.setOnClickListener(onMoreClick);
				listThingsToDo.setAdapter(adapterThingsToDo);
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
				&& DataManager.CurrentData.thingsToDoListM != null
				&& Utils.NotEmpty(DataManager.CurrentData.thingsToDoListM.things)) {
			listThingsToDo.setAdapter(null);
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
						getString(R.string.things_to_do));
				// Code 14 marks this list when it is started again with it.
				intentMustLogin.putExtra("loginCode", 14);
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
		// The offset is the number of rows already held, e.g. 10 → beginRow 10.
		nameValuePairs.add(new BasicNameValuePair("beginRow",
				String.valueOf(DataManager.CurrentData.thingsToDoListM.things
						.size())));
		new DownloadMoreThingsToDo(ListThingsToDo.this).execute(nameValuePairs);
	}

	class DownloadMoreThingsToDo
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreThingsToDo(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(
				RestInputParams... paramseters) throws Exception {

			DataManager.CurrentData
					.DownloadRecommendationThingsToDoMore(paramseters);

			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// The new batch is appended into the list the adapter was built from, and the adapter
			// is then notified.
			DataManager.CurrentData.thingsToDoListM.things
					.addAll(DataManager.CurrentData.thingsToDoListMore.things);

			adapterThingsToDo.notifyDataSetChanged();

			if (loginCode != 0) {

				// Index of the first new row, e.g. 15 rows after adding 5 → 10; loginCode is then
				// cleared so later batches do not scroll.
				int position = DataManager.CurrentData.thingsToDoListM.things
						.size()
						- DataManager.CurrentData.thingsToDoListMore.things
								.size();
				listThingsToDo.setSelection(position);
				loginCode = 0;
			}
		}
	}

}
