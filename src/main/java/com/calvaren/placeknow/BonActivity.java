/*
 * Shows a bon screen. In onCreate it sets up the action bar, a button to search places and a
 * terms-of-use button, then starts a background task. The task fetches a bon code with a
 * device-name parameter and writes it into tvBon once it arrives. The serial-number label is
 * pushed down by half the display height.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.ScalableImageViewBon;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class BonActivity extends BaseActivityWithRestart {

	TextView bon;
	int loginCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_bon);
		// A restarting instance only closes; MainActivity starts the app again.
		if (isRestarting)
			return;

		// actionBar
		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft = (Button) viewActionBar
				.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(getResources().getString(R.string.bon_title));

		// wyszukajWycieczke
		Button btnTakeTour = (Button)findViewById(R.id.btnWyszukajWycieczke);
		btnTakeTour.setOnClickListener(onWyszukajWycieczkeClick);
		
		bon = (TextView)findViewById(R.id.tvBon);
		
		// white space height
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Half the display height becomes the label's top margin, e.g. a 1280-pixel display gives
		// 640.
		int half = height / 2;
		
		TextView tvNrSeryjny = (TextView)findViewById(R.id.tvNrSeryjny);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvNrSeryjny.getLayoutParams();
		params.setMargins(0, half, 0, 0);
		tvNrSeryjny.setLayoutParams(params);
		
		RestInputParams nameValuePairs = new RestInputParams();
		// The two checks are independent, so both could add a devName pair; when neither holds,
		// the request goes without devName.
		if (MethodManager.CurrentData.isThatManta())
			nameValuePairs.add(new BasicNameValuePair("devName", "manta"));
		if (MethodManager.CurrentData.isThatLark())
			nameValuePairs.add(new BasicNameValuePair("devName", "lark"));
		
		// The activity is passed as parent to AsyncTaskWithWaiterAndException through the
		// ZnajdzBon constructor.
		new ZnajdzBon(this).execute(nameValuePairs);
		
		ScalableImageViewBon detailPhoto = (ScalableImageViewBon) findViewById(R.id.photoImage);
		detailPhoto.setImage(getResources().getDrawable(R.drawable.bon_tlo));
		
		Button TermsOfUse = (Button) findViewById(R.id.termsOf);
		TermsOfUse.setOnClickListener(onTermsOfUseClick);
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
	
	private View.OnClickListener onTermsOfUseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), TermsOfUseActivity.class);
			// Passes bon as true so TermsOfUseActivity knows it was opened from this screen.
			i.putExtra("bon", true);
			startActivity(i);
		}
	};
	
	// headerBar listeners
		private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whatever launched it.
				finish();
			}
		};
		
		// wyszukajWycieczke listener
		private OnClickListener onWyszukajWycieczkeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SearchPlaceActivity.class);
				startActivity(i);
			}
		};
		
		/**
		 * Runs ZnajdzBon on DataManager in the background; the result is read from
		 * DataManager.CurrentData.bon, not from the returned value.
		 */
		class ZnajdzBon extends
		AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

	public ZnajdzBon(FragmentActivity parent) {
		super(parent);
	}

	@Override
	public BaseResponse DoBackgroundWork(RestInputParams... params)
			throws Exception {
		DataManager.CurrentData.ZnajdzBon(params);
		return null;
	}

	@Override
	public void HandleException(Exception e) {
		// On failure only a message is shown; tvBon keeps its layout text.
		Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
	}

	@Override
	public void HandleCorrectResult(BaseResponse result) {
		// tvBon is updated only when a bon object exists and its code is non-empty; otherwise it
		// is left unchanged.
		if (DataManager.CurrentData.bon != null && Utils.NotEmpty(DataManager.CurrentData.bon.bonCode)) {
			bon.setText(DataManager.CurrentData.bon.bonCode);
		}
	}
}
}
