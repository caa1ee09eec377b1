/*
 * Shows route suggestions from a starting city to the current city in a list. onCreateView picks
 * the starting city. A logged-in user gets the home town and city id from the login response, and
 * a guest gets a fixed city and id. A logged-in state without a login response hides the header
 * and list and shows the no-data text. Unless a route download has already succeeded,
 * DownloadRecommendedHowToGet requests routes with both city ids and a language code, and its
 * success binds a HowToGetAdapter over DataManager.CurrentData.routesList.routes. Later views bind
 * that stored list at once.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.HowToGetAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationHowToGetFragment extends Fragment{

	/**
	 * Built over DataManager.CurrentData.routesList.routes, either on view creation or after the
	 * download succeeds.
	 */
	HowToGetAdapter adapter;
	ListView listViewHowToGet;
	TextView noData;
	
	Button btnRight;
	TextView tvTitle;
	
	public RecommendationHowToGetFragment() {}
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.fragment_rec_howtoget, container, false);
	    	
	    	// Header row with the from and to city labels. It is hidden when there is no login
	    	// response to take the home town from.
	    	LinearLayout textOpen = (LinearLayout) v.findViewById(R.id.cityNameLay);
	    	
	    	noData = (TextView) v.findViewById(R.id.txtNoData);
	    	listViewHowToGet = (ListView) v.findViewById(R.id.listViewHowToGet);
	    	
	    	TextView cityFrom = (TextView) v.findViewById(R.id.tvCityFrom);
	    	TextView cityTo = (TextView) v.findViewById(R.id.tvCityTo);
	    	
	    	///Routes
	    	if(DataManager.CurrentData.isLogged){
	    		
		    	if(DataManager.CurrentData.loginResponse != null){
		    		
		    		// The label shows the home town text while the request below sends
		    		// modCitiesCityId, so the label and the parameter come from two different
		    		// fields of the same user.
		    		cityFrom.setText(DataManager.CurrentData.loginResponse.user.userHomeTown);
		    		cityTo.setText(DataManager.CurrentData.currentCityName);
		    		
		    		// The flag does not record which starting city was used, so a route list
		    		// stored under one login state is shown unchanged under the other.
		    		if(!RecommendedPlacesActivity.isDownloadedRecommendedHowToGet){

		    			MethodManager.CurrentData.checkVisibility(listViewHowToGet);
		    			RestInputParams nameValuePairs = new RestInputParams();
		    			
		    			nameValuePairs.add(new BasicNameValuePair("cityFrom", DataManager.CurrentData.loginResponse.user.modCitiesCityId));
		    			nameValuePairs.add(new BasicNameValuePair("cityTo", String.valueOf(DataManager.CurrentData.currentCityId)));
		    			
		    			///////////////////////////////////////////SPRAWDZANIE JĘZYKA////
		    			if(MethodManager.CurrentData.isPolishLanguageOfApp()){
		    				
		    				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
		    				
		    			}else{
		    				
		    				nameValuePairs.add(new BasicNameValuePair("language", "en"));
		    			}
		    			
		    			
		    			new DownloadRecommendedHowToGet(getActivity()).execute(nameValuePairs);
		    		}
		    		else
		    		{
		    			adapter = new HowToGetAdapter(getActivity(), DataManager.CurrentData.routesList.routes);
		    			listViewHowToGet.setAdapter(adapter);
		    		}
		    		
		    	}else{
		    		// Logged in but with no login response, nothing can be requested. The fragment
		    		// shows only the no-data text and starts no download.
		    		textOpen.setVisibility(View.GONE);
		    		noData.setVisibility(View.VISIBLE);
		    		listViewHowToGet.setVisibility(View.GONE);
		    		
		    	}

	    	}
	    	else
	    	{
	    		// Guests see a fixed starting city taken from string resources, and the matching
	    		// id is sent as the cityFrom parameter below.
	    		String cityFromDb = getResources().getString(R.string.warsawL);
	    		cityFrom.setText(cityFromDb);
	    		cityTo.setText(DataManager.CurrentData.currentCityName);
	    		
	    		if(!RecommendedPlacesActivity.isDownloadedRecommendedHowToGet){
		    			    		
		    		MethodManager.CurrentData.checkVisibility(listViewHowToGet);
		    		RestInputParams nameValuePairs = new RestInputParams();
		    		nameValuePairs.add(new BasicNameValuePair("cityFrom", "756135"));
		    		nameValuePairs.add(new BasicNameValuePair("cityTo", String.valueOf(DataManager.CurrentData.currentCityId)));
		    		
		    		///////////////////////////////////////////SPRAWDZANIE JĘZYKA////
	    			if(MethodManager.CurrentData.isPolishLanguageOfApp()){
	    				
	    				nameValuePairs.add(new BasicNameValuePair("language", "pl"));
	    				
	    			}else{
	    				
	    				nameValuePairs.add(new BasicNameValuePair("language", "en"));
	    			}
		    		
		    		new DownloadRecommendedHowToGet(getActivity()).execute(nameValuePairs);
	    		}else{
	    			
	    			adapter = new HowToGetAdapter(getActivity(), DataManager.CurrentData.routesList.routes);
	    			listViewHowToGet.setAdapter(adapter);
	    		}
	    	}
	    	
	    	return v;
	    }		
	   
	   @Override
	   public void onStart() {
	     super.onStart();
	     // The context is reset before each report, so the tracker attributes start and stop to
	     // this fragment's current host activity.
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStart(getActivity());
	   }

	   @Override
	   public void onStop() {
	     super.onStop();
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStop(getActivity());
	   }
	   
		
		class DownloadRecommendedHowToGet extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
	        FragmentActivity ctx;
	        
	        public DownloadRecommendedHowToGet(FragmentActivity context) {
	            super(context);
	            ctx = context;
	        }

	        @Override
	        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
	        	
	            DataManager.CurrentData.DownloadRecommendationHowToGet(params);
	            
	            return null;
	        };

	        @Override
	        public void HandleException(Exception ex) {
	        	// Failure keeps the flag false, so the next view creation retries. The header row
	        	// with the city names stays visible.
	        	Utils.ShowMessage(R.string.nodata);
	        	listViewHowToGet.setVisibility(View.GONE);
	        	noData.setVisibility(View.VISIBLE);
	        }
	        
	        @Override
	        public void HandleCorrectResult(BaseResponse result) {
	        	
	        	// Set before the adapter is built, unlike the hotel and places fragments, which
	        	// set their flags after binding.
	        	RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = true;
	        	
	        	adapter = new HowToGetAdapter(getActivity(), DataManager.CurrentData.routesList.routes);
	        	listViewHowToGet.setAdapter(adapter);
	        	
	        }
	    }
}
