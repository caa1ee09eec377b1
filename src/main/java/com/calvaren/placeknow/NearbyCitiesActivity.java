/*
 * Lists the cities held in DataManager.CurrentData.nearbyCities.list through a
 * NearbyCitiesAdapter. It sets the action bar title, and the back button closes the screen.
 * onStart and onStop report the screen's lifecycle to EasyTracker.
 */
package com.calvaren.placeknow;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.data.DataManager;
import com.calvaren.data.NearbyCitiesAdapter;
import com.calvaren.tools.BaseActivityWithRestart;

public class NearbyCitiesActivity extends BaseActivityWithRestart {
	ListView listViewNearbyCities;
	NearbyCitiesAdapter adapterNearbyCities;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Even the content view is set inside this branch, so a restarting instance gets no layout
		// from this method.
		if (!isRestarting) {
			this.setContentView(R.layout.activity_nearbycities);
			listViewNearbyCities = (ListView) findViewById(R.id.listViewNearbyCities);
			// The adapter gets the shared list itself, so the list must be filled before this
			// screen is started.
			adapterNearbyCities = new NearbyCitiesAdapter(this,
					DataManager.CurrentData.nearbyCities.list);
			listViewNearbyCities.setAdapter(adapterNearbyCities);
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView texView = (TextView) viewActionBar
					.findViewById(R.id.textT);
			texView.setText(R.string.nearby_cities);
		}
	}
	@Override
	public void onStart(){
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
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Finishing returns the user to whatever activity launched this list.
			finish();
		}
	};

}
