/*
 * Shows recommended places for the current city in a list with a show-more footer, mirroring the
 * hotel fragment. Unless RecommendedPlacesActivity.isDownloadedRecommendedPlaces is already true,
 * onCreateView starts DownloadRecommendedPlaces. Its success binds a PlacesAdapter over
 * DataManager.CurrentData.placesList.places, adds the footer and sets the flag, while a set flag
 * makes onCreateView bind that stored list at once. The footer button runs DownloadMorePlaces and,
 * on success, opens ListPlaces. Data travels through DataManager.CurrentData, since each
 * DoBackgroundWork returns null.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.PlacesAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class RecommendationPlacesFragment extends Fragment{

	PlacesAdapter adapterPlaces;
	ListView listViewPlaces;
	/**
	 * Inflated on each view creation and added only once place data is bound, so an empty or
	 * failed first load shows no footer.
	 */
	View footerView;
	TextView noData;
	
	
	public RecommendationPlacesFragment() {}
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.fragment_rec_places, container, false);
	    	
	    	listViewPlaces = (ListView) v.findViewById(R.id.listViewPlaces);
	    	
	    	// attachToRoot is false, so the row takes the list's layout params but is added later
	    	// through addFooterView.
	    	footerView = getActivity().getLayoutInflater().inflate(R.layout.row_more, listViewPlaces, false);
	    	Button btnShowMore = (Button)footerView.findViewById(R.id.showMore);
	    	btnShowMore.setOnClickListener(onBtnMorePlaces);
	    	
	    	// A failed or still-running download leaves the flag false, so recreating the view
	    	// before a success starts another request.
	    	if(!RecommendedPlacesActivity.isDownloadedRecommendedPlaces){
	    		MethodManager.CurrentData.checkVisibility(listViewPlaces);
	    		RestInputParams nameValuePairs = new RestInputParams();
	    		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
	    		new DownloadRecommendedPlaces(getActivity()).execute(nameValuePairs);
	    	}
	    	else
	    	{
	    		adapterPlaces = new PlacesAdapter(getActivity(), DataManager.CurrentData.placesList.places);
		    	// Footer before adapter, since older ListView versions throw if addFooterView
		    	// follows setAdapter.
		    	listViewPlaces.addFooterView(footerView);
		    	listViewPlaces.setAdapter(adapterPlaces);
	    	}

	    		    
	    	noData = (TextView)v.findViewById(R.id.txtNoData);
	    	return v;
	   }		
	   
	   
	   @Override
	   public void onStart() {
	     super.onStart();
	     // Each start and stop is reported against the current host activity, after resetting the
	     // tracker context.
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStart(getActivity());
	   }

	   @Override
	   public void onStop() {
	     super.onStop();
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStop(getActivity());
	   }
	   
	   public View.OnClickListener onBtnMorePlaces = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestInputParams nameValuePairs = new RestInputParams();
		    	nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
				// The offset is always "0", so the more-places request starts from the first item
				// for the city.
				nameValuePairs.add(new BasicNameValuePair("start", "0"));	
				
				new DownloadMorePlaces(getActivity()).execute(nameValuePairs);
			}
		};
		
		
		
		class DownloadMorePlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
	        FragmentActivity ctx;
	        
	        public DownloadMorePlaces(FragmentActivity context) {
	            super(context);
	            ctx = context;
	        }

	        @Override
	        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
	        	
	            DataManager.CurrentData.DownloadRecommendationPlacesM(params);
	            
	            return null;
	        };

	        @Override
	        public void HandleException(Exception ex) {
	        	// Only a message on failure, and the recommended list already shown stays in
	        	// place.
	        	Utils.ShowMessage(R.string.nodata);
	        }
	        
	        @Override
	        public void HandleCorrectResult(BaseResponse result) {
				
				// No data goes into the intent, because the task stored its download in
				// DataManager.CurrentData.
				Intent ip = new Intent(getActivity(), ListPlaces.class);
	        	startActivity(ip);	        		        	
	        	
	        }
	    }
		
		class DownloadRecommendedPlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
	        FragmentActivity ctx;
	        
	        public DownloadRecommendedPlaces(FragmentActivity context) {
	            super(context);
	            ctx = context;
	        }

	        @Override
	        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
	        	
	            DataManager.CurrentData.DownloadRecommendationPlaces(params);
	            
	            return null;
	        };

	        @Override
	        public void HandleException(Exception ex) {
	        	Utils.ShowMessage(R.string.nodata);
	        	// Replaces the list with the no-data text. The flag stays false, so the next view
	        	// creation downloads again.
	        	listViewPlaces.setVisibility(View.GONE);
	        	noData.setVisibility(View.VISIBLE);
	        }
	        
	        @Override
	        public void HandleCorrectResult(BaseResponse result) {
	        
	        	adapterPlaces = new PlacesAdapter(getActivity(), DataManager.CurrentData.placesList.places);
	        	
	        	listViewPlaces.addFooterView(footerView);
	        	
	        	listViewPlaces.setAdapter(adapterPlaces);
	        	
	        	// Set only after the adapter is attached, so the flag is true only once the stored
	        	// places list has been shown.
	        	RecommendedPlacesActivity.isDownloadedRecommendedPlaces = true;
	        }
	    }
}
