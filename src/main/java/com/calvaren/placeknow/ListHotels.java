/*
 * Shows the hotels of the current city from the shared DataManager.CurrentData.hotelListM.hotels
 * list, with a footer button that loads more and an action-bar button that opens a sort picker.
 * Paging (goToMore) and re-sorting (sortList) both build REST parameters and run
 * DownloadMoreHotels. Its result step appends DataManager.CurrentData.hotelListMore to the
 * displayed list and adds or removes the footer. Guests get one extra page. A second click sends
 * them to MustLoginActivity, after the sort option and origin flag are stored in DataManager. The
 * instance opened with a loginCode extra restores them and loads the next page at once.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.HotelAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListHotels extends BaseActivityWithRestart {
	ListView listHotels;
	HotelAdapter adapterHotel;
	View footerView;
/**
 * countClickMore counts footer clicks for the login gate. sortOption is 1, 2 or 3 and selects the
 * sort parameter sent with every request.
 */
int  countClickMore,sortOption;
/**
 * Nonzero when the activity was started with a loginCode extra. It is reset to 0 once the first
 * loaded batch has been scrolled into view, so later pages do not move the list.
 */
int loginCode;
/**
 * Boxed flag that is mirrored in DataManager so it lasts through the trip to the login screen.
 */
Boolean isFromCityBoard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_hotels);

		// When the base class sets isRestarting, none of this setup runs. In this instance
		// listHotels then stays null and countClickMore, sortOption and loginCode stay 0.
		if (!isRestarting) {
			countClickMore = 0;
			sortOption=1;

			// Getting reference to action bar of an activity
			View viewActionBar = findViewById(R.id.action_bar);

			// Getting reference to button in action bar.
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);

			// Getting reference to title in action bar.
			TextView tvTitle = (TextView) viewActionBar
					.findViewById(R.id.textT);
			tvTitle.setText(DataManager.CurrentData.currentCityName);

			Button btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.sort);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			btnRight.setOnClickListener(onActionBarBtnRightClick);
			
			Intent i = getIntent();
			isFromCityBoard = i.getBooleanExtra("isFromCityBoard",false);
			loginCode = i.getIntExtra("loginCode", 0);
			

			listHotels = (ListView) findViewById(R.id.listHotels);

			adapterHotel = new HotelAdapter(this,
					DataManager.CurrentData.hotelListM.hotels);

// The adapter is attached only when there are hotels. Otherwise the no-data text is shown and the
// list gets no adapter.
if (Utils.NotEmpty(DataManager.CurrentData.hotelListM.hotels)) {

			// Ten or more hotels (size above 9) get the footer with the more button; with 9 or
			// fewer no footer is shown.
			if(DataManager.CurrentData.hotelListM.hotels.size()>9)
			{
				 footerView = getLayoutInflater().inflate(
						R.layout.row_more, listHotels, false);
				 listHotels.addFooterView(footerView);
				 Button showMoreHotels = (Button) footerView.findViewById(R.id.showMore);
				 showMoreHotels.setOnClickListener(onMoreClick);
			}
			

			listHotels.setAdapter(adapterHotel);

}
else{
	TextView noData=(TextView) findViewById(R.id.txtNoData);
	noData.setVisibility(View.VISIBLE);
}

// Returning after login: restore the origin flag and continue loading more
if(loginCode!=0)
{
	isFromCityBoard = DataManager.CurrentData.isFromCityBoard;
	// sortOption was stored by onMoreClick before login, so the page fetched now uses the same
	// sort as before.
	sortOption = DataManager.CurrentData.sortOptionBeforeLogin;
	goToMore();
}
else{
	// An entry that did not come through login records its origin flag, so the instance opened
	// after login can read it back.
	DataManager.CurrentData.isFromCityBoard= isFromCityBoard;
}


// The number shown here and the one dialled in onCallClick follow the same three-way choice, so
// the two must stay matched.
if(MethodManager.CurrentData.isPolishLanguageOfApp())
{
	
	RelativeLayout layPhone = (RelativeLayout) findViewById(R.id.layPhone);
	layPhone.setVisibility(View.VISIBLE);
	layPhone.setOnClickListener(onCallClick);
	TextView txtCall=(TextView) findViewById(R.id.btnCall);
	if((MethodManager.CurrentData.isThatManta())){
		txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneMark);
	}
	else if((MethodManager.CurrentData.isThatLark()))
	{
		txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneLark);
	}
	else{
		txtCall.setText(DataManager.CurrentData.startUp.hotel_phoneAll);
	}
	
}
		} // if(!isRestarting)
	}
	 @Override
		public void onStart() {
		    super.onStart();
		    // setContext comes before each tracker call, and activityStart here must stay paired
		    // with activityStop in onStop.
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
				
	private View.OnClickListener onActionBarBtnRightClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFragment newFragment = new PickerSortHotels();

						 // Show the sort picker fragment
						Bundle args = new Bundle();
						// The picker receives the current option under the key sortOption.
						args.putInt("sortOption", sortOption);
						newFragment.setArguments(args);
						
						  newFragment.show(getSupportFragmentManager(), "sorthotelspicker");
					}
				};

				
				private View.OnClickListener onMoreClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Counted on every click, including clicks that end at the login screen.
						countClickMore = countClickMore + 1;
						 // Guests must log in after the first "more" click
						 boolean callLogin = !DataManager.CurrentData.isLogged
									& (countClickMore > 1);
							if (callLogin) {

								Intent intentMustLogin = new Intent(
										getApplicationContext(),
										MustLoginActivity.class);
								intentMustLogin.putExtra("actionBarTitle",
										getString(R.string.hotels));
								intentMustLogin.putExtra("loginCode", 5);
								// Stored in DataManager because the instance started after login
								// reads sortOption from there, not from its intent.
								DataManager.CurrentData.sortOptionBeforeLogin = sortOption;
								startActivity(intentMustLogin);
								// Returning skips goToMore, so a guest's clicks after the first
								// load nothing here.
								return;
							}
						
						
					goToMore();
						
					}
				};

				private View.OnClickListener onCallClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if((MethodManager.CurrentData.isThatManta())){
							MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneMark,getApplicationContext());	
						}
						else if((MethodManager.CurrentData.isThatLark()))
						{
							MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneLark,getApplicationContext());	
						}
						else{
							MethodManager.CurrentData.call(DataManager.CurrentData.startUp.hotel_phoneAll,getApplicationContext());
						}
					}		

		
				};

				class DownloadMoreHotels extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

					FragmentActivity ctx;

					public DownloadMoreHotels(FragmentActivity ctx) {
						super(ctx);
						this.ctx = ctx;
					}

					@Override
					public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
						// The batch is handed over through shared DataManager state:
						// HandleCorrectResult reads hotelListMore, and the null returned here
						// becomes its argument.
						DataManager.CurrentData.DownloadRecommendationHotelsMore(params);
						return null;
					}
					
					@Override
					public void HandleException(Exception e) {
						// Any failure shows the generic no-data message and leaves the list and
						// footer as they were.
						Utils.ShowMessage(R.string.nodata);
					}

					@Override
					public void HandleCorrectResult(BaseResponse o) {
					
			// The batch is appended to the adapter's backing list, then the adapter is notified.
			// After sortList has cleared the list, this batch becomes the whole list.
			DataManager.CurrentData.hotelListM.hotels.addAll(DataManager.CurrentData.hotelListMore.hotels);
			adapterHotel.notifyDataSetChanged();
						
			// A batch of 9 or fewer removes the footer. A batch of exactly 10 adds it back only
			// when no footer is present. Larger batches leave the footer as it is.
			if(DataManager.CurrentData.hotelListMore.hotels.size()<=9)
			{
				listHotels.removeFooterView(footerView);
					
			}
			else if(DataManager.CurrentData.hotelListMore.hotels.size()==10 && ((listHotels.getFooterViewsCount() == 0)))
			{
				footerView = getLayoutInflater().inflate(
						R.layout.row_more, listHotels, false);
				 listHotels.addFooterView(footerView);
				 Button showMoreHotels = (Button) footerView.findViewById(R.id.showMore);
				 showMoreHotels.setOnClickListener(onMoreClick);
			}
			
			if(loginCode!=0)
			{
				// Scrolls to the first row of the new batch. With 10 hotels shown and 10 fetched,
				// size is 20 and position is 20 - 10 = 10.
				int position = DataManager.CurrentData.hotelListM.hotels.size()-DataManager.CurrentData.hotelListMore.hotels.size();
				listHotels.setSelection(position);
				loginCode=0;
			}
					}

				}
				
				
				
				
				/**
				 * Switches the sort and reloads: the shared list is emptied first. Unlike
				 * goToMore, no beginRow is sent, so the fetched batch replaces the list instead of
				 * extending it.
				 */
				public void sortList(int sortOption)
				{

					this.sortOption=sortOption;
					DataManager.CurrentData.hotelListM.hotels.clear();
					adapterHotel.notifyDataSetChanged();
					listHotels.setSelection(1);
					RestInputParams nameValuePairs = new RestInputParams();

					nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
					nameValuePairs.add(new BasicNameValuePair("start","0"));
					// Maps 1 to prize, 2 to preferred and 3 to distance. Any other value only
					// prints a message and sends no sort parameter. goToMore repeats this mapping,
					// so change both together.
					switch (sortOption) {
	                    
	                    case 1:
	                    	 nameValuePairs.add(new BasicNameValuePair("sort","prize"));
	                        break;
	                    case 2:
	                    	 nameValuePairs.add(new BasicNameValuePair("sort","preferred"));
	                    	 break;
	                
	                    case 3:
	                    	nameValuePairs.add(new BasicNameValuePair("sort","distance"));
	                        break;
	                    default: System.out.println("nieprzewidziana sytuacja");
	                    break;
	                    }
					 
					 new DownloadMoreHotels(ListHotels.this).execute(nameValuePairs);
					
				}
 
				@Override
				public void onDestroy() {
					// listHotels is null when setup was skipped on restart, hence the check.
					if (listHotels != null) {
						listHotels.setAdapter(null);
					}
					super.onDestroy();
				}
			
			
				
				/**
				 * Requests the next batch for the current city and sort. DownloadMoreHotels then
				 * appends it to the list.
				 */
				private void goToMore()
				{
						RestInputParams nameValuePairs = new RestInputParams();

						nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
						nameValuePairs.add(new BasicNameValuePair("start","0"));
						switch (sortOption) {
		                    
		                    case 1:
		                    	 nameValuePairs.add(new BasicNameValuePair("sort","prize"));
		                        break;
		                    case 2:
		                    	 nameValuePairs.add(new BasicNameValuePair("sort","preferred"));
		                    	 break;
		                
		                    case 3:
		                    	nameValuePairs.add(new BasicNameValuePair("sort","distance"));
		                        break;
		                    default: System.out.println("nieprzewidziana sytuacja");
		                    break;
		                    }
						 // beginRow carries the number of hotels already in the list, e.g. 10 rows
						 // shown sends beginRow=10.
						 nameValuePairs.add(new BasicNameValuePair("beginRow",String.valueOf(DataManager.CurrentData.hotelListM.hotels.size())));
						
						 new DownloadMoreHotels(ListHotels.this).execute(nameValuePairs);
				}
			
}
