/*
 * Builds the page that shows the city held in DataManager.CurrentData.aboutCity: up to four
 * forecast rows, six rankings shown both as numbers and as images, and a static map image centred
 * on the city. The inflated view is kept in a field, detached from any old parent on each
 * onCreateView and then replaced by a fresh inflation. If that inflation fails, the kept view is
 * returned instead. Tapping the map opens MapActivity with the city's coordinates and names, and
 * onStart and onStop report the host activity's start and stop to EasyTracker.
 */
package com.calvaren.placeknow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.calvaren.data.DataManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

public class RecommendationAboutFragment extends Fragment{

	Button btnRight;
	TextView tvTitle;
	ImageView mapImage;
	LatLng latLng;

	public ImageLoader imageLoader;
	/**
	 * Kept by this fragment and returned again if a later inflation fails.
	 */
	private View v;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		// A view kept from an earlier call may still sit in its old container; removing it lets
		// the catch path return it again, since Android refuses to add a child view that already
		// has a parent.
		if (v != null) {
		    ViewGroup parent = (ViewGroup) v.getParent();
		    if (parent != null)
		        parent.removeView(v);
		}
		try {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		v = inflater.inflate(R.layout.fragment_rec_about, container, false);
		
		
		// When aboutCity is null the bare layout is returned, with no forecast, no ranks and no
		// map click listener.
		if (DataManager.CurrentData.aboutCity != null)
		{
			if (Utils.NotEmpty(DataManager.CurrentData.aboutCity.city.forecast))
				{
					
					// Row n is filled only when the list holds at least n entries, so a list of 2
					// fills rows 1 and 2 and leaves rows 3 and 4 as the layout defines them;
					// entries past the fourth are never shown.
					if (DataManager.CurrentData.aboutCity.city.forecast.size() >= 1)
					{
						TextView date1 = (TextView) v.findViewById(R.id.date1);
						date1.setText(DataManager.CurrentData.aboutCity.city.forecast.get(0).dt);
						TextView temp1 = (TextView) v.findViewById(R.id.temp1);
						temp1.setText(DataManager.CurrentData.aboutCity.city.forecast.get(0).temp);
						ImageView weather_icon1 = (ImageView)  v.findViewById(R.id.weather_icon1);
						weather_icon1.setImageBitmap(
								DataManager.CurrentData.GetBitmap(DataManager.CurrentData.aboutCity.city.forecast.get(0).weather.iconUrl));
					}
						if (DataManager.CurrentData.aboutCity.city.forecast.size() >= 2)
				{
							TextView date2 = (TextView) v.findViewById(R.id.date2);
							date2.setText(DataManager.CurrentData.aboutCity.city.forecast.get(1).dt);
							TextView temp2 = (TextView) v.findViewById(R.id.temp2);
							temp2.setText(DataManager.CurrentData.aboutCity.city.forecast.get(1).temp);
							ImageView weather_icon2 = (ImageView)  v.findViewById(R.id.weather_icon2);
							weather_icon2.setImageBitmap(
									DataManager.CurrentData.GetBitmap(DataManager.CurrentData.aboutCity.city.forecast.get(1).weather.iconUrl));
				}
						if (DataManager.CurrentData.aboutCity.city.forecast.size() >= 3)
				{
							TextView date3 = (TextView) v.findViewById(R.id.date3);
							date3.setText(DataManager.CurrentData.aboutCity.city.forecast.get(2).dt);
							TextView temp3 = (TextView) v.findViewById(R.id.temp3);
							temp3.setText(DataManager.CurrentData.aboutCity.city.forecast.get(2).temp);
							ImageView weather_icon3 = (ImageView)  v.findViewById(R.id.weather_icon3);
							weather_icon3.setImageBitmap(
									DataManager.CurrentData.GetBitmap(DataManager.CurrentData.aboutCity.city.forecast.get(2).weather.iconUrl));
				}
						if (DataManager.CurrentData.aboutCity.city.forecast.size() >= 4)
				{
							TextView date4 = (TextView) v.findViewById(R.id.date4);
							date4.setText(DataManager.CurrentData.aboutCity.city.forecast.get(3).dt);
							TextView temp4 = (TextView) v.findViewById(R.id.temp4);
							temp4.setText(DataManager.CurrentData.aboutCity.city.forecast.get(3).temp);
							ImageView weather_icon4 = (ImageView)  v.findViewById(R.id.weather_icon4);
							weather_icon4.setImageBitmap(
									DataManager.CurrentData.GetBitmap(DataManager.CurrentData.aboutCity.city.forecast.get(3).weather.iconUrl));
				}
				
			}
			
		
		// Ranks appear here as plain numbers via String.valueOf, and below in the same order as
		// images.
		TextView review1 = (TextView) v.findViewById(R.id.rank1);
		review1.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingFamily));
		
		
		TextView review2  = (TextView) v.findViewById(R.id.rank2);
		review2.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingCulture));
		
		
		TextView review3  = (TextView)  v.findViewById(R.id.rank3);
		review3.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingEntertainment));
		
		
		TextView review4  = (TextView)  v.findViewById(R.id.rank4);
		review4.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingFood));
		
		
		TextView review5  = (TextView)  v.findViewById(R.id.rank5);
		review5.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingAdrenaline));
		
		
		TextView review6  = (TextView)  v.findViewById(R.id.rank6);
		review6.setText(String.valueOf(DataManager.CurrentData.aboutCity.city.rankingLuxury));
		
		
		// setMarkForReview returns null for a rank outside 0 to 10, which leaves that image view
		// empty.
		ImageView ivReview1 = (ImageView)  v.findViewById(R.id.iv1);
		ivReview1.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingFamily, getActivity()));
		
		ImageView ivReview2 = (ImageView)  v.findViewById(R.id.iv2);
		ivReview2.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingCulture, getActivity()));
		
		ImageView ivReview3 = (ImageView)  v.findViewById(R.id.iv3);
		ivReview3.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingEntertainment, getActivity()));
		

		ImageView ivReview4 = (ImageView)  v.findViewById(R.id.iv4);
		ivReview4.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingFood, getActivity()));


		ImageView ivReview5 = (ImageView)  v.findViewById(R.id.iv5);
		ivReview5.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingAdrenaline, getActivity()));


		ImageView ivReview6 = (ImageView)  v.findViewById(R.id.iv6);
		ivReview6.setImageDrawable(setMarkForReview(DataManager.CurrentData.aboutCity.city.rankingLuxury, getActivity()));
		
		// The same coordinates drive both the static map request and, through onMapImageClick, the
		// MapActivity extras.
		double photoLatitude = DataManager.CurrentData.aboutCity.city.latitude;
		double photoLongitude = DataManager.CurrentData.aboutCity.city.longtitude;
		
		// A new loader is made on every onCreateView and kept in the public field.
		imageLoader = new ImageLoader(getActivity());
		
		
		ScalableImageView mapImage = (ScalableImageView) v.findViewById(R.id.mapImage);
		// A latitude or longitude of exactly 0 counts as missing, so no map is requested, though
		// the click listener below is still set.
		if (photoLatitude != 0 && photoLongitude != 0) {

			// Requests a map centred on the city with one marker at the same point, at zoom 12 and
			// 640 by 640 pixels; the doubles are joined into the string with Double.toString
			// formatting.
			String url = "http://maps.google.com/maps/api/staticmap"
					+ "?center=" + photoLatitude + "," + photoLongitude
					+ "&markers=icon:http://tinyurl.com/md77lhp|" +  photoLatitude + ","
					+ photoLongitude + "&zoom=12&size=640x640&sensor=false" + "&key=YOUR_GOOGLE_MAPS_API_KEY";
			
			// The target is the local ScalableImageView, which shadows the mapImage field; that
			// field is not assigned here.
			imageLoader.DisplayImage(url, mapImage);
		}
		
		mapImage.setOnClickListener(onMapImageClick);
		
		}
		} catch (InflateException e) {
		    // inflation failed: return the previously kept view
		}
		
		// Holds the new view after a successful inflation, the kept view after an
		// InflateException, or null if the very first inflation fails.
		return v;
	}
	
	/**
	 * Reads coordinates and names from DataManager when tapped, not when the view was built, so it
	 * opens whatever city is current at that moment; getActivity() must be non-null at that time.
	 */
	private View.OnClickListener onMapImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent goToMap = new Intent(getActivity(), MapActivity.class);
			goToMap.putExtra("lat", DataManager.CurrentData.aboutCity.city.latitude);
			goToMap.putExtra("lon", DataManager.CurrentData.aboutCity.city.longtitude);
			goToMap.putExtra("title", DataManager.CurrentData.currentCityShortName);
			goToMap.putExtra("titleBar", DataManager.CurrentData.currentCityName);
			getActivity().startActivity(goToMap);
		}
	};

	/**
	 * Multiplies the action-bar height dimension by screen density and rounds to the nearest
	 * integer with + 0.5f; for example 48 at density 2.0 gives 96.5, which the cast cuts to 96.
	 */
	private int get_custom_button_PadV(){
		Resources r = getResources();
	    float px = r.getDimension(R.dimen.height_action_bar);
	    float density = r.getDisplayMetrics().density;
	    int pad = (int) (px * density + 0.5f);
	    return pad;
	}

	@Override
	public void onStart() {
		super.onStart();
		// setContext comes before activityStart so the tracker uses the current activity; the
		// activityStop call in onStop pairs with this one.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Context is set again because the fragment may be stopped under a different activity
		// instance than the one it started with.
		EasyTracker.getInstance().setContext(getActivity());
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	
	
	/**
	 * Maps a rank from 0 to 10 to the drawable of the same number, so 7 gives rank7; any other
	 * value, negative or above 10, falls to default and returns null.
	 */
	private Drawable setMarkForReview(int mark, Context ctx) {
		
		Drawable drawable = null;
		switch (mark) {
		case 0:
			drawable = ctx.getResources().getDrawable(R.drawable.rank0);
			break;
		case 1:
			drawable = ctx.getResources().getDrawable(R.drawable.rank1);
			break;
		case 2:
			drawable = ctx.getResources().getDrawable(R.drawable.rank2);
			break;
		case 3:
			drawable = ctx.getResources().getDrawable(R.drawable.rank3);
			break;
		case 4:
			drawable = ctx.getResources().getDrawable(R.drawable.rank4);
			break;
		case 5:
			drawable = ctx.getResources().getDrawable(R.drawable.rank5);
			break;
		case 6:
			drawable = ctx.getResources().getDrawable(R.drawable.rank6);
			break;
		case 7:
			drawable = ctx.getResources().getDrawable(R.drawable.rank7);
			break;
		case 8:
			drawable = ctx.getResources().getDrawable(R.drawable.rank8);
			break;
		case 9:
			drawable = ctx.getResources().getDrawable(R.drawable.rank9);
			break;
		case 10:
			drawable = ctx.getResources().getDrawable(R.drawable.rank10);
			break;
			
		default:
			break;
		}
		return drawable;
	}
}
