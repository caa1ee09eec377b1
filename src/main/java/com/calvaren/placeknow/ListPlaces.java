/*
 * Shows the places of the current city, held in the shared DataManager.CurrentData, and loads more
 * of them page by page or re-sorted by category. The list view's PlacesAdapter is given
 * DataManager.CurrentData.placesListM.places itself, so each download appends to that same list
 * and then notifies the adapter. The footer "more" button calls goToMore, and sortList clears the
 * list and fetches again from the start; both run DownloadMorePlaces, whose rows arrive in
 * placesListMore. After one extra page, a user who is not logged in is sent to MustLoginActivity.
 * When this activity is started with a non-zero loginCode extra, it restores the saved sort option
 * and loads the next page at once.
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.PlacesAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class ListPlaces extends BaseActivityWithRestart
{	
	ListView listPlaces;
	PlacesAdapter adapterPlaces;
	View footerView;
	/**
	 * Category index from 0 to 10, turned into the server's sort name in sortList and goToMore; 0
	 * sends "All".
	 */
	int sortOption;
	/**
	 * Counts footer clicks since onCreate; from the second click on, a user who is not logged in
	 * is asked to log in instead of getting another page.
	 */
	int countClickMore;
	/**
	 * Non-zero only when the activity was started with a loginCode extra; it makes the next
	 * successful load scroll to the first new row, and is then reset to 0.
	 */
	int loginCode;
	
	Boolean isFromCityBoard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_places);
		
		// When the base class reports a restart, none of the set-up runs, so views, adapter and
		// listeners stay unset.
		if (!isRestarting)
		{
			countClickMore = 0;
			sortOption = 0;
			
			View viewActionBar = findViewById(R.id.action_bar);			
			//Setup actionbar				
			//Setup left button
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			// Set the text
			TextView tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);	
			//get string city name from datamanager		
			tvTitle.setText(DataManager.CurrentData.currentCityName);
			
			//Setup right button
			Button btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.sort);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			btnRight.setOnClickListener(onActionBarBtnRightClick);
	
			
			//List Places
			listPlaces = (ListView) findViewById(R.id.listPlaces);
			// The adapter is given the shared DataManager list itself; later loads change that
			// list and then call notifyDataSetChanged.
			adapterPlaces = new PlacesAdapter(this, DataManager.CurrentData.placesListM.places);
			if (Utils.NotEmpty(DataManager.CurrentData.placesListM.places)) 
			{
				// Ten or more rows are taken as a full page, so only then is the "more" footer
				// added; with 9 or fewer rows there is no footer.
				if (DataManager.CurrentData.placesListM.places.size()>9)
				{
					footerView = getLayoutInflater().inflate(R.layout.row_more, listPlaces, false);
					listPlaces.addFooterView(footerView);
					Button showMorePlaces = (Button) footerView.findViewById(R.id.showMore);
					showMorePlaces.setOnClickListener(onMoreClick);
				}
				// setAdapter follows addFooterView, the order older ListView versions require for
				// a footer to show.
				listPlaces.setAdapter(adapterPlaces);
			} 
			else 
			{
				// With no places the list gets no adapter, but adapterPlaces was still created
				// above, so sortList and later loads can notify it.
				TextView noData = (TextView) findViewById(R.id.txtNoData);
				noData.setVisibility(View.VISIBLE);
			}

			loginCode = getIntent().getIntExtra("loginCode", 0);
			if (loginCode!=0)
			{
				// Restores the category saved in onMoreClick before the login prompt, so the page
				// loaded next uses the same sort.
				sortOption = DataManager.CurrentData.sortOptionBeforeLogin;
				goToMore();
			}
		}
	}
	
	@Override
	public void onDestroy() 
	{
		// listPlaces stays null when onCreate skipped its set-up on a restart.
		if (listPlaces != null) 
		{
	        listPlaces.setAdapter(null);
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
	
	//wybrano opcje sortowania
    public void sortList(int sortOption) 
    {
    	// Stored so later "more" loads and the sort picker keep using this category.
    	this.sortOption = sortOption;
    	//czyszcze liste
		DataManager.CurrentData.placesListM.places.clear();
		adapterPlaces.notifyDataSetChanged();
		RestInputParams nameValuePairs = new RestInputParams();		
   		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
   		// No beginRow is sent here, unlike goToMore, which sends the current row count as
   		// beginRow.
   		nameValuePairs.add(new BasicNameValuePair("start", "0"));
   		switch (sortOption) 
   		{
   		case 0:			
   			nameValuePairs.add(new BasicNameValuePair("sort", "All"));
   			break;
   		case 1:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Art"));
   			break;
   		case 2:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Shop"));
   			break;
   		case 3:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Food"));
   			break;
   		case 4:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Clubs"));
   			break;
   		case 5:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Family"));
   			break;
   		case 6:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Nature"));
   			break;
   		case 7:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Accomodation"));
   			break;
   		case 8:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Entertaiment"));
   			break;
   		case 9:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Transport"));
   			break;
   		case 10:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Other"));
   			break;
   		// An index outside 0 to 10 only prints a message, and the request goes out with no sort
   		// parameter.
   		default:
   			System.out.println("nieprzewidziana sytuacja");
   			break;
   		}
		new DownloadMorePlaces(this).execute(nameValuePairs);
    }
    
    //onClick on action bar button left
    private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() 
	{
        public void onClick(View v) 
        {
        	finish();	        
        }
    };
    
    //onClick on action bar button right
    private View.OnClickListener onActionBarBtnRightClick = new View.OnClickListener() 
    {
		
		public void onClick(View v) 
		{
			DialogFragment newFragment = new PickerSortPlaces();
			Bundle args = new Bundle();
			args.putInt("sortOption", sortOption);
			newFragment.setArguments(args);
		    newFragment.show(getSupportFragmentManager(), "sortplacespicker");
		}
	};
    
    //on item click 'More', on footerListView
    private View.OnClickListener onMoreClick = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
			countClickMore++;
			// The first click always loads; from the second on, a user who is not logged in goes
			// to MustLoginActivity with loginCode 10, and the sort option is saved in DataManager
			// so onCreate can restore it.
			if (!DataManager.CurrentData.isLogged & countClickMore>1)
			{
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.places));
				intentMustLogin.putExtra("loginCode", 10);
				DataManager.CurrentData.sortOptionBeforeLogin = sortOption;
				startActivity(intentMustLogin);
			}
			else
			{
				goToMore();				
			}
        }
    };
    
    /**
     * Builds a request for the rows after those already shown: beginRow is the current list size,
     * for example 10 after one full page and 20 after the next.
     */
    private void goToMore()
    {
    	RestInputParams nameValuePairs = new RestInputParams();		
   		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
   		nameValuePairs.add(new BasicNameValuePair("start", "0"));
   		nameValuePairs.add(new BasicNameValuePair("beginRow", String.valueOf(DataManager.CurrentData.placesListM.places.size())));
   		switch (sortOption) 
   		{
   		case 0:			
   			nameValuePairs.add(new BasicNameValuePair("sort", "All"));
   			break;
   		case 1:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Art"));
   			break;
   		case 2:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Shop"));
   			break;
   		case 3:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Food"));
   			break;
   		case 4:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Clubs"));
   			break;
   		case 5:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Family"));
   			break;
   		case 6:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Nature"));
   			break;
   		case 7:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Accomodation"));
   			break;
   		case 8:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Entertaiment"));
   			break;
   		case 9:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Transport"));
   			break;
   		case 10:
   			nameValuePairs.add(new BasicNameValuePair("sort", "Other"));
   			break;
   		default:
   			System.out.println("nieprzewidziana sytuacja");
   			break;
   		}		
		new DownloadMorePlaces(this)
		.execute(nameValuePairs);
    }
    
    class DownloadMorePlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> 
    {
    	FragmentActivity ctx;
    	
		public DownloadMorePlaces(FragmentActivity ctx) 
		{
			super(ctx);
			this.ctx = ctx;
		}
		
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception 
		{			
			// The download fills DataManager.CurrentData.placesListMore instead of returning a
			// value; the null return goes unread, as HandleCorrectResult takes its rows from
			// DataManager.
			DataManager.CurrentData.DownloadRecommendationPlacesMore(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) 
		{
			Utils.ShowMessage(R.string.nodata);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) 
		{
			// Appends the new batch to the shared list the adapter shows.
			DataManager.CurrentData.placesListM.places.addAll(DataManager.CurrentData.placesListMore.places);
			adapterPlaces.notifyDataSetChanged();
			// A batch of 9 or fewer is taken as the last page and the footer goes; a batch of
			// exactly 10 when no footer is present, as after a re-sort, adds it back. Example:
			// batches of 10, 10 and 4 keep the footer through the second load and remove it after
			// the third.
			if (DataManager.CurrentData.placesListMore.places.size()<=9)
				listPlaces.removeFooterView(footerView);
			else if (DataManager.CurrentData.placesListMore.places.size()==10&&listPlaces.getFooterViewsCount()==0)
			{
				footerView = getLayoutInflater().inflate(R.layout.row_more, listPlaces, false);
				listPlaces.addFooterView(footerView);
				Button showMorePlaces = (Button) footerView.findViewById(R.id.showMore);
				showMorePlaces.setOnClickListener(onMoreClick);
			}
			if (loginCode!=0)
			{
				// Index of the first new row: with 20 rows and a batch of 10, the list holds 30
				// after appending and jumps to row 20.
				int position = DataManager.CurrentData.placesListM.places.size() - DataManager.CurrentData.placesListMore.places.size();
				listPlaces.setSelection(position);
				// Reset so later loads keep the current scroll position.
				loginCode = 0;
			}
		}
	};
}
