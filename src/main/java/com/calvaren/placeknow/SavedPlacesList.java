/*
 * Shows the saved items held in DataManager.CurrentData.savedItemList as a list. The action bar's
 * left button closes the screen and its right button opens SavedPlacesMap over the same data. The
 * city index arrives as the "choosenCity" string extra. isOK uses that index to write the current
 * item count back to the city's entry in savedPlacesList, and removes the entry once the count
 * reaches zero. Analytics tracking starts and stops with the activity.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;
import com.calvaren.data.SavedPlacesListAdapter;
import com.calvaren.tools.BaseActivityWithRestart;

public class SavedPlacesList extends BaseActivityWithRestart {

	SavedPlacesListAdapter adapterPlaces;
	ListView listViewPlaces;
	/**
	 * Decimal index into DataManager.CurrentData.savedPlacesList.list, read from the launching
	 * intent; isOK parses it on each call, so it must hold an int within that list's range.
	 */
	String choosenCity;

	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
		
	};

	private View.OnClickListener onActionBarBtnRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), SavedPlacesMap.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_savedplaces_list);

		// Views, adapter and listeners are wired only when isRestarting is false; otherwise
		// adapterPlaces and choosenCity stay null.
		if (!isRestarting) {

			choosenCity = getIntent().getStringExtra("choosenCity");			

			listViewPlaces = (ListView) findViewById(R.id.listViewSavedPlacesListPlaces);
			adapterPlaces = new SavedPlacesListAdapter(this, DataManager.CurrentData.savedItemList.list);
			listViewPlaces.setAdapter(adapterPlaces);  
				
			View viewActionBar = findViewById(R.id.action_bar);
					
			Button btnLeft = ((Button)viewActionBar.findViewById(R.id.btn_action_bar_left));
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
					
			TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
			textT.setText(R.string.saved_places);
					
			Button btnRight = ((Button)viewActionBar.findViewById(R.id.btn_action_bar_right));
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.map);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			btnRight.setOnClickListener(onActionBarBtnRightClick);
				 
		}
	}
	
	public void isOK() {
		
		adapterPlaces.notifyDataSetChanged();
		
		// With choosenCity "2" and three saved items, entry 2 gets placesCount "3"; with none left
		// it becomes "0", and the check below removes entry 2, so later cities shift down one
		// index.
		DataManager.CurrentData.savedPlacesList.list.get(Integer.valueOf(choosenCity)).placesCount = String.valueOf(DataManager.CurrentData.savedItemList.list.size());
		
		// Drop the city entry once it has no saved places left
		if (Integer.valueOf(DataManager.CurrentData.savedPlacesList.list.get(Integer.valueOf(choosenCity)).placesCount) == 0) {
			
			// Unboxing to int selects List.remove(int index); passing the Integer would call
			// remove(Object) and search for an equal element instead.
			int x = Integer.valueOf(choosenCity);
			DataManager.CurrentData.savedPlacesList.list.remove(x);
			
		}
		
		DataManager.CurrentData.isEnterSavedPlace = true;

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
}
