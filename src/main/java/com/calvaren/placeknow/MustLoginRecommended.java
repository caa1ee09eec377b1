/*
 * A recommendations teaser for users who are not logged in. A fresh create wires the login and
 * sign-up buttons and downloads the recommendation list. The first entry of that list fills the
 * travel time and cost fields, and a failed download disables the details button. Tapping details
 * stores a fixed city id and two name strings in DataManager.CurrentData, then downloads info for
 * that city. Whether that download succeeds or fails, it then clears every
 * RecommendedPlacesActivity download flag and opens RecommendationActivity. Both tasks show a
 * waiter and keep their results in DataManager, not in the returned value.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;

import org.apache.http.message.BasicNameValuePair;

public class MustLoginRecommended extends BaseActivityWithRestart {
	
	/**
	 * Kept as a field so the download failure callback can disable it.
	 */
	Button btnSeeDetails;
	/**
	 * Filled from the first recommendation entry after a successful download, and left unchanged
	 * on failure.
	 */
	TextView travelCost;
	TextView travelTime;
	
	 private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener()
	  {
	    @Override
	    public void onClick(View v)
	    {
	      finish();
	    }//onClick
	  };
	  
	  private View.OnClickListener onLoginClick = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Unlike the other login prompts, this passes no loginCode and keeps this screen
	    		// open.
	    		Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(loginIntent);
	    	}
		};
		
		private View.OnClickListener onSignUpClick = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		Intent registerIntent = new Intent(getApplicationContext(), RegisterActivity.class);
				startActivity(registerIntent);
	    	}
		};
		
		private View.OnClickListener onSeeDetailsClick = new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {	    		
	    		// These three values are written before the request is sent, and they stay set
	    		// even if the download fails. The id is also sent as the "cityId" parameter in
	    		// string form, for example "2988507".
	    		DataManager.CurrentData.currentCityId = 2988507;
	    		DataManager.CurrentData.currentCityName = getResources().getString(R.string.parisL);
	    		DataManager.CurrentData.currentCityShortName = getResources().getString(R.string.parisS);
	    		
	    		RestInputParams nameValuePairs = new RestInputParams();
				nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
	    		new DownloadInfoAboutCity(MustLoginRecommended.this).execute(nameValuePairs);
	    	}
		};
	  
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_must_recommended);
		// When isRestarting is true, no views are wired and neither download is started. Any later
		// use of the button or text fields would then find them null.
		if( isRestarting == false )
		{  
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(getResources().getString(R.string.inspiracje));
			
			Button btnLogin = (Button)findViewById(R.id.login);
			btnLogin.setOnClickListener(onLoginClick);
			Button btnSignUp = (Button)findViewById(R.id.signup);
			btnSignUp.setOnClickListener(onSignUpClick);
			
			btnSeeDetails = (Button)findViewById(R.id.btnSeeDetails);
			btnSeeDetails.setOnClickListener(onSeeDetailsClick);
			
			travelCost = (TextView) findViewById(R.id.travel_cost);
			travelTime = (TextView) findViewById(R.id.travel_time);
			
			RestInputParams nameValuePairs = new RestInputParams();
			// The request is sent with an empty parameter set. Results arrive through
			// DataManager.CurrentData.recommendedList.
			new DownloadRecommendedPlacesList(MustLoginRecommended.this).execute(nameValuePairs);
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
	
	/**
	 * An inner class, so its callbacks can reach the activity's button and text fields.
	 * DoBackgroundWork returns null because the list is stored in DataManager.
	 */
	class DownloadRecommendedPlacesList extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	   {
	    FragmentActivity ctx;
	 
	    public DownloadRecommendedPlacesList(FragmentActivity ctx)
	    {
	        super(ctx);
	        this.ctx = ctx;
	    }
	 
	    @Override
	    public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
	    {
	        DataManager.CurrentData.DownloadRecommendationList(params);
	        return null;
	    }
	 
	    @Override
	    public void HandleException(Exception e)
	    {
	     // Disabling the button stops the user from going to city details when no recommendation
	     // data was loaded.
	     btnSeeDetails.setEnabled(false);
	    }
	 
	    @Override
	    public void HandleCorrectResult(BaseResponse result)
	    {	
			// Only entry 0 is used, so the list must hold at least one entry. Its travelTime and
			// travelPrice values go straight into the text fields.
			travelTime.setText(DataManager.CurrentData.recommendedList.list.get(0).travelTime);
			travelCost.setText(DataManager.CurrentData.recommendedList.list.get(0).travelPrice);
	    }
	 }
	
	/**
	 * Runs the city-info request with a waiting indicator. The result is again kept in
	 * DataManager, and the return value is null.
	 */
	class DownloadInfoAboutCity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>
	   {
	    FragmentActivity ctx;
	 
	    public DownloadInfoAboutCity(FragmentActivity ctx)
	    {
	        super(ctx);
	        this.ctx = ctx;
	    }
	 
	    @Override
	    public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception
	    {
	        DataManager.CurrentData.DownloadInfoAboutCity(params);
	        return null;
	    }
	 
	    @Override
	    public void HandleException(Exception e)
	    {
	    	// Sets all twelve static isDownloadedRecommended flags of RecommendedPlacesActivity to
	    	// false. This and the navigation below match HandleCorrectResult line for line, so the
	    	// result of the download does not change where the user goes next.
	    	RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;
	 		
	 		// Starts from ctx, the activity given to the constructor. This screen stays in the
	 		// back stack under the new one.
	 		Intent intent = new Intent(ctx,RecommendationActivity.class);
	    	ctx.startActivity(intent);
	    }
	 
	    @Override
	    public void HandleCorrectResult(BaseResponse result)
	    {
	    	// Same twelve flag resets as the failure path. A change here needs the same change in
	    	// HandleException to keep the two paths alike.
	    	RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
	 		RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;
	 		
	    	Intent intent = new Intent(ctx,RecommendationActivity.class);
	    	// Opens RecommendationActivity on success, just as the failure path does.
	    	ctx.startActivity(intent);
	    }
	 }
}
