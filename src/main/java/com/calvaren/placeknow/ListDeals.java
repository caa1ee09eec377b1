/*
 * Shows the current city's deals in a list with a "more" footer that pages in further deals from
 * the server. The adapter wraps the shared DataManager.CurrentData.dealsListM.deals list directly,
 * so DownloadMoreDeals only appends the downloaded page to that list and notifies the adapter.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.DealsAdapter;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListDeals extends FragmentActivity {
	ListView listDeals;
	DealsAdapter dealsAdapter;
	Boolean isFromCityBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_deals);

		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(DataManager.CurrentData.currentCityName);

		isFromCityBoard = getIntent()
				.getBooleanExtra("isFromCityBoard", false);

		// Unlike the community and holiday rental lists, this list is bound even when no deals
		// exist, and the footer is always added.
		listDeals = (ListView) findViewById(R.id.listDeals);
		dealsAdapter = new DealsAdapter(this,
				DataManager.CurrentData.dealsListM.deals);		

		View footerView = getLayoutInflater().inflate(R.layout.row_more, listDeals, false);
		listDeals.addFooterView(footerView);
		Button showMoreDeals = (Button) footerView
				.findViewById(R.id.showMore);
		showMoreDeals.setOnClickListener(onMoreClick);
		
		listDeals.setAdapter(dealsAdapter);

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
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start","0"));
			// The offset is the current list size; for example, 20 shown deals send beginRow 20.
			// No login check or click count applies here.
			nameValuePairs.add(new BasicNameValuePair("beginRow",String.valueOf(DataManager.CurrentData.dealsListM.deals.size())));
			new DownloadMoreDeals(ListDeals.this).execute(nameValuePairs);

		}
	};
	
	class DownloadMoreDeals extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreDeals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			
				// Returns null; the page is read afterwards from
				// DataManager.CurrentData.dealsListMore.
				DataManager.CurrentData.DownloadRecommendationDealsMore(params);
			
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// A failure leaves the list unchanged and only shows a "no data" message.
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
							
			// Appends the whole page with no duplicate check, then refreshes the list.
			DataManager.CurrentData.dealsListM.deals.addAll(DataManager.CurrentData.dealsListMore.deals);
			dealsAdapter.notifyDataSetChanged();

		}
	}
}
