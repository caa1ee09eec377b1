/*
 * Shows the shared DataManager.CurrentData.pnpsList.pnps.panoramas list in the hotels layout. The
 * title comes from the NameAndCount intent extra, or the city name when that extra is absent. A
 * footer button loads more through goToMore and DownloadRecommendedMorePanoramas. Its result step
 * appends DataManager.CurrentData.pnpsPanoramasMore to the displayed list and removes the footer
 * once a short batch arrives. Guests get one extra page before being sent to MustLoginActivity. An
 * instance started with a loginCode extra loads the next page at once and scrolls to it.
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
import com.calvaren.data.DataManager;
import com.calvaren.data.PanoramasAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListPanoramas extends BaseActivityWithRestart {
	ListView listPanoramas;
	PanoramasAdapter adapter;
	View footerView;
	Button btnRight;
int  countClickMore;
TextView tvTitle;
/**
 * Nonzero when the activity was started with a loginCode extra. It is reset after the first batch
 * has been scrolled into view.
 */
int loginCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_hotels);

		// When isRestarting is set, none of this runs, so listPanoramas and adapter stay null.
		if (!isRestarting) {
			countClickMore = 0;

			// Getting reference to action bar of an activity
			View viewActionBar = findViewById(R.id.action_bar);

			// Getting reference to button in action bar.
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			// Getting reference to title in action bar.
			tvTitle = (TextView) viewActionBar
					.findViewById(R.id.textT);
			String nameAndCount = getIntent().getStringExtra("NameAndCount");
			tvTitle.setText(nameAndCount != null ? nameAndCount : DataManager.CurrentData.currentCityName);

			btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			
			// Hide the right button and ellipsize when the title wraps
			ViewTreeObserver vto = tvTitle.getViewTreeObserver(); 
			// Runs on every layout pass until the title first wraps. Then it unregisters itself,
			// ellipsizes the title and hides the right button. A one-line title keeps the button.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() {
			    	 if (tvTitle.getLineCount() > 1)
			    	 {
			        ViewTreeObserver obs = tvTitle.getViewTreeObserver();   
			        obs.removeGlobalOnLayoutListener(this);  
			        tvTitle.setEllipsize(TextUtils.TruncateAt.END); 
			        btnRight.setVisibility(View.GONE);
			    	    
			    	 }
			    } 
			}); 
			
			Intent i = getIntent();
			loginCode = i.getIntExtra("loginCode", 0);
			

// listPanoramas and adapter are assigned only in this branch. With no panoramas both stay null and
// the no-data text is shown.
if (Utils.NotEmpty(DataManager.CurrentData.pnpsList.pnps.panoramas)) {

			listPanoramas = (ListView) findViewById(R.id.listHotels);

			adapter = new PanoramasAdapter(this,
					DataManager.CurrentData.pnpsList.pnps.panoramas);

			// Ten or more panoramas (size above 9) get the footer with the more button.
			if(DataManager.CurrentData.pnpsList.pnps.panoramas.size()>9)
			{
				 footerView = getLayoutInflater().inflate(
						R.layout.row_more, listPanoramas, false);
				 listPanoramas.addFooterView(footerView);
				 Button showMorePanoramas = (Button) footerView.findViewById(R.id.showMore);
				 showMorePanoramas.setOnClickListener(onMoreClick);
			}
			

			listPanoramas.setAdapter(adapter);

}
else{
	TextView noData=(TextView) findViewById(R.id.txtNoData);
	noData.setVisibility(View.VISIBLE);
}


// Unlike the hotels list, nothing is restored here: the next page is requested at once, starting
// from the current list size.
if(loginCode!=0)
{
	
	goToMore();
}



		} // if(!isRestarting)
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
			/**
			 * On click of button in action bar.
			 */
	

				private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				};
				


				
				private View.OnClickListener onMoreClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						countClickMore = countClickMore + 1;
						 // Guests must log in after the first "more" click
						 boolean callLogin = !DataManager.CurrentData.isLogged
									& (countClickMore > 1);
							// callLogin is false on the first click (count 1). From the second
							// click on, a guest is sent to MustLoginActivity with loginCode 9 and
							// nothing loads.
							if (callLogin) {

								Intent intentMustLogin = new Intent(
										getApplicationContext(),
										MustLoginActivity.class);
								intentMustLogin.putExtra("actionBarTitle",
										getString(R.string.panoramas_360));
								intentMustLogin.putExtra("loginCode", 9);
								startActivity(intentMustLogin);
								return;
							}
						
						
					goToMore();
						
					}
				};

		
				class DownloadRecommendedMorePanoramas extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

					FragmentActivity ctx;

					public DownloadRecommendedMorePanoramas(FragmentActivity ctx) {
						super(ctx);
						this.ctx = ctx;
					}

					@Override
					public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
						// The batch is handed over through DataManager: HandleCorrectResult reads
						// pnpsPanoramasMore, and the null returned here becomes its argument.
						DataManager.CurrentData.DownloadRecommendedPanoramasMore(params);
						return null;
					}
					
					@Override
					public void HandleException(Exception e) {
						// Failures show the exception's own message.
						Utils.ShowMessage(e.getMessage());
					}

					@Override
					public void HandleCorrectResult(BaseResponse o) {
					
			DataManager.CurrentData.pnpsList.pnps.panoramas.addAll(DataManager.CurrentData.pnpsPanoramasMore.pnps.panoramas);
					adapter.notifyDataSetChanged();
						
			// A batch of 9 or fewer removes the footer, and no later batch adds it back here.
			if(DataManager.CurrentData.pnpsPanoramasMore.pnps.panoramas.size()<=9)
			{
				listPanoramas.removeFooterView(footerView);
					
			}
			if(loginCode!=0)
			{
				// Scrolls to the first new row, e.g. 10 shown plus 10 fetched gives position 20 -
				// 10 = 10.
				int position = DataManager.CurrentData.pnpsList.pnps.panoramas.size()-DataManager.CurrentData.pnpsPanoramasMore.pnps.panoramas.size();
				  listPanoramas.setSelection(position);
				loginCode=0;
			}
					}

				}
				
				
			
				@Override
				public void onDestroy() {
					// Detaches the adapter only when the shared list is non-empty, the same
					// condition under which onCreate assigned listPanoramas.
					if (DataManager.CurrentData != null
							&& DataManager.CurrentData.pnpsList != null
							&& Utils.NotEmpty(DataManager.CurrentData.pnpsList.pnps.panoramas)) {
						listPanoramas.setAdapter(null);
					}
					super.onDestroy();
				}
			
			
				
				private void goToMore()
				{
						RestInputParams nameValuePairs = new RestInputParams();

						nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
						nameValuePairs.add(new BasicNameValuePair("start","0"));
						// beginRow2 carries the number of panoramas already shown, e.g. 10 rows
						// sends beginRow2=10. beginRow is always 0.
						nameValuePairs.add(new BasicNameValuePair("beginRow2",String.valueOf(DataManager.CurrentData.pnpsList.pnps.panoramas.size())));
						nameValuePairs.add(new BasicNameValuePair("beginRow","0"));
						
						 new DownloadRecommendedMorePanoramas(ListPanoramas.this).execute(nameValuePairs);
				}
			
}
