/*
 * Lists the user's saved places. onCreate starts DownloadSavedPlaces, which fills
 * DataManager.CurrentData.savedPlacesList and then binds a SavedPlacesAdapter over that shared
 * list. When the list is empty or the download fails, the list view is hidden and txtAnySave is
 * shown. Both paths work only when isRestarting is false.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.SavedPlacesAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

public class SavedPlacesActivity extends BaseActivityWithRestart {

	TextView txtAnySave;
    ListView listViewSavedPlaces;
    SavedPlacesAdapter adapterSavedPlaces;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_savedplaces);
		if (!isRestarting) {
            listViewSavedPlaces = (ListView)findViewById(R.id.listViewSavedPlaces);
            txtAnySave = (TextView)findViewById(R.id.txtAnySave);
            RestInputParams nameValuePairs = new RestInputParams();
            // The request carries no parameters; the views it touches are looked up just before it
            // starts.
            new DownloadSavedPlaces(this).execute(nameValuePairs);
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView txtTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			txtTitle.setText(R.string.saved_places);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	};

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is set after a deletion and cleared here; the empty-list message replaces the
		// list once no city is left.
		if(!isRestarting && DataManager.CurrentData.isEnterSavedPlace){
			// This uses the adapter made in HandleCorrectResult, so it depends on the download
			// having finished successfully.
			adapterSavedPlaces.notifyDataSetChanged();
			DataManager.CurrentData.isEnterSavedPlace = false;
			if (DataManager.CurrentData.savedPlacesList.list.isEmpty()) {
				listViewSavedPlaces.setVisibility(View.GONE);
				txtAnySave.setVisibility(View.VISIBLE);
			}
		}
	};

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SavedPlacesActivity.this.finish();
		}
	};
	
	class DownloadSavedPlaces
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
        /**
         * Kept to build the adapter once results arrive.
         */
        FragmentActivity ctx;
		public DownloadSavedPlaces(FragmentActivity parent) {
			super(parent);
			ctx = parent;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// Fills DataManager.CurrentData.savedPlacesList; the return value is always null and
			// unused.
			DataManager.CurrentData.DownloadSavedPlaces(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			// A failed download is treated like an empty result: a message plus the empty-list
			// text.
			Utils.ShowMessage(R.string.not_saved_any, Gravity.CENTER);
			listViewSavedPlaces.setVisibility(View.GONE);
			txtAnySave.setVisibility(View.VISIBLE);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
             // The adapter wraps the shared list, so changes made elsewhere show after
             // notifyDataSetChanged in onResume.
             adapterSavedPlaces = new SavedPlacesAdapter(ctx, DataManager.CurrentData.savedPlacesList.list);
             listViewSavedPlaces.setAdapter(adapterSavedPlaces);
             if (DataManager.CurrentData.savedPlacesList.list.isEmpty()) {
                 listViewSavedPlaces.setVisibility(View.GONE);
                 txtAnySave.setVisibility(View.VISIBLE);
             }
		}

	}

}
