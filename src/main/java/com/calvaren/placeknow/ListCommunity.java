/*
 * Shows the current city's community entries in a list and pages in more of them from the server.
 * onCreate binds a CommunityAdapter to the shared DataManager.CurrentData.communityListM list and
 * adds a "more" footer. Footer clicks, or a nonzero loginCode extra at launch, call goToMore,
 * which runs DownloadMoreCommunity. That task fetches a page in the background, drops users
 * already listed, appends the rest to the shared list and refreshes the adapter. beginRow carries
 * the offset between requests, and countClickMore puts repeated paging behind login.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.Community;
import com.calvaren.data.CommunityAdapter;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ListCommunity extends BaseActivityWithRestart {

	ListView listCommunity;
	CommunityAdapter adapterCommunity;
	/**
	 * Counts footer clicks since creation; from the second click on, a user who is not logged in
	 * is sent to the login screen instead of paging.
	 */
	int countClickMore;

	Button btnRight;
	TextView tvTitle;
	/**
	 * Taken from the launching intent's "loginCode" extra; nonzero means page in more rows at once
	 * and scroll to them, after which it is reset to 0.
	 */
	int loginCode;
	Boolean isFromCityBoard;
	/**
	 * Offset sent as "beginRow". It starts at the initial list size and grows by each downloaded
	 * page's size before duplicates are dropped, so it can exceed the number of rows shown.
	 */
	int beginRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_community);
		// When the base class reports a restart, all view setup, listeners and the loginCode check
		// are skipped.
		if (!isRestarting) {
			countClickMore = 0;
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			ViewTreeObserver vto = tvTitle.getViewTreeObserver();
			// Hides the right action bar button and ellipsizes the city name once it wraps past
			// one line. The listener removes itself only in that case, so it keeps firing on later
			// layouts while the title fits.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (tvTitle.getLineCount() > 1) {
						// if the text contains more than 1 line
						ViewTreeObserver obs = tvTitle.getViewTreeObserver();
						obs.removeGlobalOnLayoutListener(this);
						tvTitle.setEllipsize(TextUtils.TruncateAt.END);
						btnRight.setVisibility(View.GONE);
					}
				}
			});

			// listCommunity is only looked up in this branch, so it stays null when the list is
			// empty. onDestroy checks it for null for that reason.
			if (Utils.NotEmpty(DataManager.CurrentData.communityListM.community)) {
				listCommunity = (ListView) findViewById(R.id.listCommunity);
				beginRow = DataManager.CurrentData.communityListM.community.size();
				adapterCommunity = new CommunityAdapter(this,
						DataManager.CurrentData.communityListM.community);

				View footerView = getLayoutInflater().inflate(R.layout.row_more, listCommunity, false);
				listCommunity.addFooterView(footerView);
				
				Button showMoreCommunity = (Button) footerView
						.findViewById(R.id.showMore);
				showMoreCommunity.setOnClickListener(onMoreClick);
			

				listCommunity.setAdapter(adapterCommunity);
			} else {
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}
			loginCode = this.getIntent().getIntExtra("loginCode", 0);
			// Runs the first page request straight away, without touching the click counter.
			if (loginCode != 0)
				this.goToMore();
		}
	}

	@Override
	public void onDestroy() {
		if (listCommunity != null) {
			listCommunity.setAdapter(null);
		}
		super.onDestroy();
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
			// Example: a user who is not logged in gets one page on the first click; the second
			// click makes countClickMore 2 and opens MustLoginActivity with loginCode 7.
			if (!DataManager.CurrentData.isLogged & countClickMore > 1) {
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				// set header action bar title
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.community));
				intentMustLogin.putExtra("loginCode", 7);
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
		nameValuePairs.add(new BasicNameValuePair("beginRow",String.valueOf(beginRow)));
		new DownloadMoreCommunity(this).execute(nameValuePairs);
		
		
	}

	class DownloadMoreCommunity extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadMoreCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			
				// Returns null; HandleCorrectResult reads the page from
				// DataManager.CurrentData.communityListMore rather than from its argument.
				DataManager.CurrentData.DownloadRecommendationCommunityMore(params);
			
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			List<Community> currentList = DataManager.CurrentData.communityListM.community;
			List<Community> moreList = DataManager.CurrentData.communityListMore.community;
			beginRow += DataManager.CurrentData.communityListMore.community.size();
			
			
			// Keying by userId keeps one entry per user, the last one in the page; the resulting
			// list follows HashMap order, not the server's.
			HashMap<Long, Community> map = new HashMap<Long, Community>();

			for(Community community : moreList){
			    map.put((long) community.userId, community);
			}

			List<Community> finalnaLista = new ArrayList<Community>(map.values());
			
			
			// Removes from the new page each user already shown, so only unseen users are
			// appended.
			for (Community item : currentList){
				for(int i = 0; i < finalnaLista.size(); i++){
					if(item.userId == finalnaLista.get(i).userId){
						finalnaLista.remove(i);}
				}
					
			}
			
			
			
			DataManager.CurrentData.communityListM.community.addAll(finalnaLista);
			adapterCommunity.notifyDataSetChanged();
			if (ListCommunity.this.loginCode != 0) {
				// Index of the first appended row. Example: 10 shown, and a page of 10 with 2
				// known users gives 18 - 8 = 10.
				int position = DataManager.CurrentData.communityListM.community.size() - finalnaLista.size();
				listCommunity.setSelection(position);
				ListCommunity.this.loginCode = 0;
			}
		}
	}

}
