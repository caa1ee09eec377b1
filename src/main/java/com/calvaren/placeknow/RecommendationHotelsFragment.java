/*
 * Shows recommended hotels for the current city and lets the user open the full hotel list.
 * onCreateView either starts DownloadRecommendedHotels or, once a download has succeeded, binds a
 * HotelAdapter straight away. Both paths read hotels from the shared DataManager.CurrentData,
 * since DoBackgroundWork always returns null. The footer's show-more button starts
 * DownloadMoreHotels, whose success opens the ListHotels activity. A failed first download hides
 * the list and shows the no-data text instead.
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
import com.calvaren.data.HotelAdapter;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Lists recommended hotels for the current city. The list is fetched only until one download
 * succeeds, tracked by a static flag on RecommendedPlacesActivity. Later views rebuild the adapter
 * from DataManager.CurrentData.hotelList.
 */
public class RecommendationHotelsFragment extends Fragment{

	/**
	 * Rebuilt on each view creation and on each successful first download, always over
	 * DataManager.CurrentData.hotelList.hotels.
	 */
	HotelAdapter adapterHotel;
	ListView listViewHotels;
	/**
	 * Row inflated from row_more that holds the show-more button. It is added to the list only
	 * once hotel data is bound, so a pending or failed first download shows no footer.
	 */
	View footerView;
	TextView noData;
	
	public RecommendationHotelsFragment() {}
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View v = inflater.inflate(R.layout.fragment_rec_hotels, container, false);
	    	
	    	listViewHotels = (ListView) v.findViewById(R.id.listViewHotels);
	    		    	
	    	// Inflated with the list as parent but attachToRoot false, so the row gets the
	    	// ListView's layout params without being added yet.
	    	footerView = getActivity().getLayoutInflater().inflate(R.layout.row_more, listViewHotels, false);
	    	Button btnMoreHotels = (Button)footerView.findViewById(R.id.showMore);
	    	btnMoreHotels.setOnClickListener(onBtnMoreHotels);
	    	
	    	// A failed or still-running download leaves this flag false, so recreating the view
	    	// before a success starts another request.
	    	if(!RecommendedPlacesActivity.isDownloadedRecommendedHotels){
	    		MethodManager.CurrentData.checkVisibility(listViewHotels);
	    		RestInputParams nameValuePairs = new RestInputParams();
	    		nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
	    		
	    		new DownloadRecommendedHotels(getActivity()).execute(nameValuePairs);
	    	}
	    	else
	    	{
	    		adapterHotel = new HotelAdapter(getActivity(), DataManager.CurrentData.hotelList.hotels);
		    	// The footer is added before setAdapter because older ListView versions throw if
		    	// addFooterView comes after an adapter is set.
		    	listViewHotels.addFooterView(footerView);
		    	listViewHotels.setAdapter(adapterHotel);
	    	}
	    		    	
	    	noData = (TextView) v.findViewById(R.id.txtNoData);
	    	return v;
	    }		
	   
	   @Override
	   public void onStart() {
	     super.onStart();
	     // The context is set before each start and stop report, so the tracker uses the current
	     // host activity.
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStart(getActivity());
	   }

	   @Override
	   public void onStop() {
	     super.onStop();
	     EasyTracker.getInstance().setContext(getActivity());
	     EasyTracker.getInstance().activityStop(getActivity());
	   }
	   
	   
	   /**
	    * Always requests offset "0" for the current city id. The download fills DataManager state,
	    * and the next screen works from that state.
	    */
	   public View.OnClickListener onBtnMoreHotels = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RestInputParams nameValuePairs = new RestInputParams();
		    	nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
				nameValuePairs.add(new BasicNameValuePair("start", "0"));	
				
				new DownloadMoreHotels(getActivity()).execute(nameValuePairs);
			}
		};
	   
		
		class DownloadMoreHotels extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
	        FragmentActivity ctx;
	        
	        public DownloadMoreHotels(FragmentActivity context) {
	            super(context);
	            ctx = context;
	        }

	        @Override
	        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
	        	
	            DataManager.CurrentData.DownloadRecommendationHotelsM(params);
	            
	            return null;
	        };

	        @Override
	        public void HandleException(Exception ex) {
	        	Utils.ShowMessage(R.string.nodata);

	        }
	        
	        @Override
	        public void HandleCorrectResult(BaseResponse result) {
				
				// Nothing is put in the intent, because the task leaves its download in
				// DataManager.CurrentData.
				Intent ip = new Intent(getActivity(), ListHotels.class);
	        	startActivity(ip);
	        		        	
	        }
	    }
		
		
		class DownloadRecommendedHotels extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
	        FragmentActivity ctx;
	        
	        public DownloadRecommendedHotels(FragmentActivity context) {
	            super(context);
	            ctx = context;
	        }

	        @Override
	        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
	        	
	            DataManager.CurrentData.DownloadRecommendationHotels(params);
	            
	            return null;
	        };

	        @Override
	        public void HandleException(Exception ex) {
	        	Utils.ShowMessage(R.string.nodata);
	        	// Swapping visibility leaves the flag false, so the next onCreateView tries the
	        	// download again.
	        	listViewHotels.setVisibility(View.GONE);
	        	noData.setVisibility(View.VISIBLE);
	        }
	        
	        @Override
	        public void HandleCorrectResult(BaseResponse result) {
	        	
	        	adapterHotel = new HotelAdapter(getActivity(), DataManager.CurrentData.hotelList.hotels);
	        	
	        	listViewHotels.addFooterView(footerView);
	        	
	        	listViewHotels.setAdapter(adapterHotel);
	        	
	        	// Set last, after binding, so the flag becomes true only once the adapter has been
	        	// built from the downloaded data.
	        	RecommendedPlacesActivity.isDownloadedRecommendedHotels = true;
	        	
	        }
	    }
}
