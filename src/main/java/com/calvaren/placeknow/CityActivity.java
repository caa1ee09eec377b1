/*
 * Shows one recommendation screen for the current city inside a custom action bar. The screen is
 * chosen by the "fragment" intent extra and placed in the frameRSLayout container. The left bar
 * button closes the activity, and the title is ellipsized if it wraps. Fragments shown later
 * through switchFragmentTo go on the back stack, so back returns to the first screen. Activity
 * start and stop are reported to EasyTracker.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;

public class CityActivity extends FragmentActivity
{
	/**
	 * fragmenty,ktore sa wykorzystywane
	 */
	Fragment mRecommendationPlaces = new RecommendationPlacesFragment();;
	/**
	 * One instance of each screen is created with the activity, but only the one named by the
	 * intent extra is ever attached in onCreate.
	 */
	Fragment mRecommendationPosts = new RecommendationPostsFragment();;
	Fragment mRecommendationDeals = new RecommendationDealsFragment();;
	Fragment mRecommendationHowToGet = new RecommendationHowToGetFragment();
	Fragment mRecommendationHotels = new RecommendationHotelsFragment();
	Fragment mWeather = new RecommendationAboutFragment();
	Fragment mRecommendationHolidayRentals = new RecommendationHolidayRentalsFragment();
	Fragment mRecommendationCommunity = new RecommendationCommunityFragment();
	Fragment mRecommendationAttractions = new RecommendationAttractionsFragment();
	Fragment mRecommendationPhoto = new RecommendationPhotoFragment();
	Fragment mRecommendationThingsToDo = new RecommendationThingsToDoFragment();
	Fragment mPanoramas = new FragmentPanoramas();
	Fragment mRecommendationRestaurants = new RecommendationRestaurantsFragment();
	
	
	
	
	TextView tvTitle;
	Button btnRight;


	/**
	 * Builds the action bar first and then picks the fragment, so the title and buttons exist
	 * before any fragment view is inflated.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// trzeba wywolac przed contentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_city);


		/**
		 * -------konfiguracja menu w actionbar
		 */
		
		View viewActionBar = findViewById(R.id.action_bar);
		
		// back button
		Button btnLeft = (Button)viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		// textT
		
		tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(DataManager.CurrentData.currentCityName);
		
		btnRight = (Button)viewActionBar.findViewById(R.id.btn_action_bar_right);
		
		
		// The listener runs after every layout pass until the title wraps. For example, a two-line
		// address removes the listener, adds an end ellipsis and hides the right button to free
		// width. A one-line title leaves the listener registered and the button unchanged.
		final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        	@SuppressWarnings("deprecation")
			@Override
        	public void onGlobalLayout() {
        		if(tvTitle.getLineCount()>1)
        		{
        			tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        			btnRight.setVisibility(View.GONE);
        		}
        	}
        });
		

		// ustawia tytul w action bar z intentu
       	Intent i = getIntent();
       	
       	String addresses = i.getStringExtra("addresses");
       	
       	// Looks up the same R.id.textT view as the field, so the layout listener above measures
       	// the addresses text set here.
       	TextView tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(addresses);
       	
       	
		
		/*
		 * pobierz intent 
		 * i ustaw fragment
		 */
		// fragmenty
		
		String fragment=i.getStringExtra("fragment");
		
		// Each branch matches the extra against the name of one fragment field, such as
		// "mRecommendationHotels". A value matching no branch leaves the container empty. Every
		// branch clears the back stack before showing its fragment, so the chosen screen is the
		// bottom entry.
		if(fragment.equals("mRecommendationHotels"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationHotels);	
		}
		else if(fragment.equals("mRecommendationHowToGet"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationHowToGet);	
		}
		else if(fragment.equals("mWeather"))
		{
			clearBackstack();
			switchFragmentFirstTo(mWeather);	
		}
		else if(fragment.equals("mRecommendationHolidayRentals"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationHolidayRentals);	
		}
		else if(fragment.equals("mRecommendationCommunity"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationCommunity);	
		}
		else if(fragment.equals("mRecommendationAttractions"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationAttractions);	
		}
		else if(fragment.equals("mRecommendationPhoto"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationPhoto);	
		}
		else if(fragment.equals("mRecommendationThingsToDo"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationThingsToDo);	
		}
		else if(fragment.equals("mRecommendationRestaurants"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationRestaurants);	
		}
		else if(fragment.equals("mPanoramas"))
		{
			clearBackstack();
			switchFragmentFirstTo(mPanoramas);	
		}
		else if(fragment.equals("mRecommendationPlaces"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationPlaces);	
		}
		else if(fragment.equals("mRecommendationPosts"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationPosts);	
		}
		else if(fragment.equals("mRecommendationDeals"))
		{
			clearBackstack();
			switchFragmentFirstTo(mRecommendationDeals);	
		}
		
		
		

	}


	/**
	 * metoda zmieniajaca fragment w akitity
	 * @param newfragment nowy fragment do ustawienia
	 */
	public void switchFragmentTo(Fragment newfragment) {

		// The simple class name is the tag, so it is the same for every instance of a class; for
		// example "RecommendationHotelsFragment".
		String tag = newfragment.getClass().getSimpleName();

		// Adding the transaction to the back stack under the tag means one back press or back()
		// restores the fragment shown before.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameRSLayout, newfragment,tag)
				.addToBackStack(tag).commit();
	}
	
	/**
	 * metoda zmieniajaca fragment w akitity
	 * @param newfragment nowy fragment do ustawienia
	 */
	public void switchFragmentFirstTo(Fragment newfragment) {

		// No back stack entry is added, so back cannot remove this first fragment and leave an
		// empty container.
		String tag = newfragment.getClass().getSimpleName();

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameRSLayout, newfragment,tag)
				.commit();
	}
	
 /* (non-Javadoc)
  * @see android.support.v4.app.FragmentActivity#onStart()
  */
 @Override
 public void onStart() 
 {
  super.onStart(); 
  
  // The tracker gets this activity as context before each start or stop call.
  EasyTracker.getInstance().setContext(this);
  EasyTracker.getInstance().activityStart(this);
 
  
 }
 
 /* (non-Javadoc)
  * @see android.app.Activity#onStop()
  */
 @Override
 public void onStop() 
 {
  super.onStop(); 
  
  EasyTracker.getInstance().setContext(this);
  EasyTracker.getInstance().activityStop(this); 
  
  
 } 
 
 
 public void clearBackstack()
 {
	 FragmentManager fm = getSupportFragmentManager();
	 // fm.getBackStackEntryCount() is read again on each pass, and popBackStack() only schedules a
	 // pop.
	 for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
		    fm.popBackStack();
		}
 }
 
 public void back(View view)
 {
	 // Pops the newest back stack entry, undoing the last switchFragmentTo.
	 getSupportFragmentManager().popBackStack();
 }
 
 // listener dla btn left w actionbar
 private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() 
 {
		 @SuppressWarnings("deprecation")
		 @Override
		 public void onClick(View v)
		 {    		 
			 // Ends the activity whatever fragments are on the back stack.
			 finish();
		 }
 };
}
