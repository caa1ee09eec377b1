/*
 * Shows the detail screen for the things-to-do item held in
 * DataManager.CurrentData.singleThingsToDo. Each labelled field is filled from that item, and any
 * field with no content is hidden together with its label. The action bar shows the current city
 * name and a back button, and two buttons switch between two content panes. A like button sends a
 * background request through LubieTo, either on tap when the user is logged in or as soon as a
 * login screen relaunches this activity with loginCode 37. A check-in button opens the item's
 * booking link in BrowserActivity, and onStart/onStop report the screen to analytics.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class DetailThingsToDo extends FragmentActivity{

	TextView tvTitle;
	Button btnRight;
	public ImageLoader imageLoader;
	LinearLayout layoutHotel1;
	RelativeLayout layoutHotel2;
	Button btnOhotelu,btnUdogodnienia;
	View view22,view23;
	Button btnLubie;
	/**
	 * Login code from the launching intent; it is read once in onCreate and only compared against
	 * 37 there.
	 */
	int loginCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_things_to_do);
		
		imageLoader = new ImageLoader(getApplicationContext());

		View viewActionBar = findViewById(R.id.action_bar);
		
		Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		tvTitle = (TextView)viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(DataManager.CurrentData.currentCityName);
		 
		btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
		
		// The listener stays registered until the title is found to wrap, so it runs on every
		// layout pass while the title fits on one line. Once the title needs more than one line,
		// it is cut with an ellipsis, the right button is hidden and the listener removes itself,
		// so this happens only once.
		final ViewTreeObserver vto = tvTitle.getViewTreeObserver();
		 vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		     public void onGlobalLayout() {
		         if (tvTitle.getLineCount() > 1) {
		        	 tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        	 tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		        	 btnRight.setVisibility(View.GONE);
		         }
		     }
		});
		
		TextView detailName = (TextView)findViewById(R.id.detailName);
		TextView dStart = (TextView)findViewById(R.id.dStart);
		TextView txt2 = (TextView)findViewById(R.id.txt2);
		TextView dCzas = (TextView)findViewById(R.id.dCzas);
		TextView txt1 = (TextView)findViewById(R.id.txt1);
		ScalableImageView detailPhoto = (ScalableImageView)findViewById(R.id.detailPhoto);
		TextView detailOpis = (TextView)findViewById(R.id.detailHotel);
		
		// Each optional field below follows the same pattern. When Utils.NotEmpty accepts the
		// value it is shown. Otherwise both the value view and its label view (txt1 for duration,
		// txt2 for start time, and so on) are set to GONE, so no empty row is left.
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.duration)){
			dCzas.setText(DataManager.CurrentData.singleThingsToDo.thing.duration);
		}else{
			dCzas.setVisibility(View.GONE);
			txt1.setVisibility(View.GONE);
		}
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.startingTime)){
			String startingTime = DataManager.CurrentData.singleThingsToDo.thing.startingTime;
			dStart.setText(startingTime);
		}else{
			dStart.setVisibility(View.GONE);
			txt2.setVisibility(View.GONE);
		}
		
		TextView dStartingPlace = (TextView)findViewById(R.id.dStartingPlace);
		TextView txt3 = (TextView)findViewById(R.id.txt3);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.startingPlace)){
			dStartingPlace.setText(DataManager.CurrentData.singleThingsToDo.thing.startingPlace);
		}else{
			dStartingPlace.setVisibility(View.GONE);
			txt3.setVisibility(View.GONE);
		}
		
		TextView dTourType = (TextView)findViewById(R.id.dTourType);
		TextView txt4 = (TextView)findViewById(R.id.txt4);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.tourType)){
			dTourType.setText(DataManager.CurrentData.singleThingsToDo.thing.tourType);
		}else{
			dTourType.setVisibility(View.GONE);
			txt4.setVisibility(View.GONE);
		}
		
		TextView dSuplier = (TextView)findViewById(R.id.dSuplier);
		TextView txt5 = (TextView)findViewById(R.id.txt5);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.supplier)){
			dSuplier.setText(DataManager.CurrentData.singleThingsToDo.thing.supplier);
		}else{
			dSuplier.setVisibility(View.GONE);
			txt5.setVisibility(View.GONE);
		}
		
		TextView dOcena = (TextView)findViewById(R.id.dOcena);
		TextView txt6 = (TextView)findViewById(R.id.txt6);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.placeknow_votes)){
			dOcena.setText(DataManager.CurrentData.singleThingsToDo.thing.placeknow_votes);
		}else{
			dOcena.setVisibility(View.GONE);
			txt6.setVisibility(View.GONE);
		}
		
		TextView dTypRezerwacji = (TextView)findViewById(R.id.dTypRezerwacji);
		TextView txt8 = (TextView)findViewById(R.id.txt8);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.bookingType)){
			dTypRezerwacji.setText(DataManager.CurrentData.singleThingsToDo.thing.bookingType);
		}else{
			dTypRezerwacji.setVisibility(View.GONE);
			txt8.setVisibility(View.GONE);
		}
		
		TextView dIATA = (TextView)findViewById(R.id.dIATA);
		TextView txt9 = (TextView)findViewById(R.id.txt9);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.IATA)){
			dIATA.setText(DataManager.CurrentData.singleThingsToDo.thing.IATA);
		}else{
			dIATA.setVisibility(View.GONE);
			txt9.setVisibility(View.GONE);
		}
		
		TextView dLat = (TextView)findViewById(R.id.dLat);
		TextView txt11 = (TextView)findViewById(R.id.txt11);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.lat)){
			dLat.setText(DataManager.CurrentData.singleThingsToDo.thing.lat);
		}else{
			dLat.setVisibility(View.GONE);
			txt11.setVisibility(View.GONE);
		}
		
		TextView dLon = (TextView)findViewById(R.id.dLon);
		TextView txt12 = (TextView)findViewById(R.id.txt12);
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.lng)){
			dLon.setText(DataManager.CurrentData.singleThingsToDo.thing.lng);
		}else{
			dLon.setVisibility(View.GONE);
			txt12.setVisibility(View.GONE);
		}
		
		
		
		// The name is set without a check, unlike the fields above.
		detailName.setText(DataManager.CurrentData.singleThingsToDo.thing.tourName);
		
		// Without a big image, the photo view keeps whatever the layout gives it.
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.bigImage)){
			imageLoader.DisplayImage(DataManager.CurrentData.singleThingsToDo.thing.bigImage, detailPhoto);
		}
		// An empty description shows the nodata string, centred, so this pane is never blank.
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.fulldescription)){
			detailOpis.setText(DataManager.CurrentData.singleThingsToDo.thing.fulldescription);
		}else{
			detailOpis.setText(R.string.nodata);
			detailOpis.setGravity(Gravity.CENTER);
		}
		
		TextView detailPriceT = (TextView)findViewById(R.id.detailPriceT);
		// The price is minPrice, a space, then currency: minPrice 25 and currency EUR give "25
		// EUR". With no minPrice, the view keeps its layout text.
		if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.minPrice)){
			String priceOption =  String.valueOf(DataManager.CurrentData.singleThingsToDo.thing.minPrice) + " " + DataManager.CurrentData.singleThingsToDo.thing.currency;
			detailPriceT.setText(priceOption);
		}
		
		Button btnCheckIn = (Button)findViewById(R.id.btnCheckIn);
		btnCheckIn.setOnClickListener(onCheckInClick);
		
		layoutHotel1 = (LinearLayout)findViewById(R.id.layout_hotel_1);
		layoutHotel2 = (RelativeLayout)findViewById(R.id.layout_hotel_2);
		// The second pane starts INVISIBLE rather than GONE, so it keeps its layout space while
		// the first pane shows. The two tab listeners below switch between the panes.
		layoutHotel2.setVisibility(View.INVISIBLE);
		view22 = findViewById(R.id.view22);
		view23= findViewById(R.id.view23);
		
		btnOhotelu = (Button)findViewById(R.id.btnOhotelu);
		btnOhotelu.setOnClickListener(onOhoteluClick);
		btnUdogodnienia = (Button)findViewById(R.id.btnUdogodnienia);
		btnUdogodnienia.setOnClickListener(onUdogodnieniaClick);
		
		RelativeLayout phLay = (RelativeLayout)findViewById(R.id.photoStars);
		// The photo area is a third of the screen height, with integer division truncating: 1920
		// gives 640 and 1000 gives 333.
		phLay.getLayoutParams().height=(DataManager.CurrentData.heightScreen/3*1);
		
		// 37 is the code onLubieToClick hands to MustLoginActivity. Arriving with it means the
		// user logged in in order to like this item, so the like is sent right away, but not again
		// when the screen is recreated. The default 0 does nothing.
		loginCode = getIntent().getIntExtra("loginCode",0);
		
		if(loginCode==37 && savedInstanceState == null)
			goToLubieTo();
		
		btnLubie = (Button)findViewById(R.id.btnLubieTo);
		// The label is the lubie string followed by the item's likes count in brackets; a count of
		// 12 appends " (12)".
		String textForLubie = getResources().getString(R.string.lubie)+" ("+DataManager.CurrentData.singleThingsToDo.thing.likes+")";
		btnLubie.setText(textForLubie);
		// An item already liked gets the disabled look and no listener, so it cannot be liked
		// twice from this screen.
		if(DataManager.CurrentData.singleThingsToDo.thing.likesAlreadyClick)
			disableBtnLubie();
		else
			btnLubie.setOnClickListener(onLubieToClick);
	}
	
	/**
	 * Logged-in users send the like at once. Others are sent to MustLoginActivity with code 37,
	 * and this screen starts it without waiting for a result.
	 */
	private OnClickListener onLubieToClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(DataManager.CurrentData.isLogged)
				goToLubieTo();
			else{
				Intent intentMustLogin = new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.things_to_do));
				intentMustLogin.putExtra("loginCode", 37);
				startActivity(intentMustLogin);
			}
		}
	};
	
	/**
	 * Removing the listener makes further taps do nothing. The button itself stays enabled; only
	 * its background turns blue to mark the liked state.
	 */
	private void disableBtnLubie() {
		btnLubie.setOnClickListener(null);
		btnLubie.setBackgroundColor(getResources().getColor(R.color.blue));
	}

	/**
	 * Builds the like request from the current city id, the item's tour id and a type chosen by
	 * source. Sources 1, 2 and 3 each map to one type string; any other source sends no type pair
	 * at all. The request runs on LubieTo with this activity as parent.
	 */
	private void goToLubieTo() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(DataManager.CurrentData.currentCityId)));
		nameValuePairs.add(new BasicNameValuePair("objId",String.valueOf(DataManager.CurrentData.singleThingsToDo.thing.tour_id)));
		if(Integer.valueOf(DataManager.CurrentData.singleThingsToDo.thing.source)==1)
			nameValuePairs.add(new BasicNameValuePair("type","city-discovery"));
		else if(Integer.valueOf(DataManager.CurrentData.singleThingsToDo.thing.source)==2)
			nameValuePairs.add(new BasicNameValuePair("type","viator"));
		else if(Integer.valueOf(DataManager.CurrentData.singleThingsToDo.thing.source)==3)
			nameValuePairs.add(new BasicNameValuePair("type","gyg"));
		new LubieTo(this).execute(nameValuePairs);
	}

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	/**
	 * Devices whose Build.MANUFACTURER, lowercased, contains "manta" use linkManta; all others use
	 * link. If the chosen link is empty, the nodata message is shown, and a matching device never
	 * falls back to link.
	 */
	private OnClickListener onCheckInClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Build.MANUFACTURER.toLowerCase().contains("manta")){
				if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.linkManta)){
					String url = DataManager.CurrentData.singleThingsToDo.thing.linkManta;
					
					Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", url);
					startActivity(i);
				}else{
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}else
			if(Utils.NotEmpty(DataManager.CurrentData.singleThingsToDo.thing.link)){
				String url = DataManager.CurrentData.singleThingsToDo.thing.link;
				
				Intent i = new Intent(getApplicationContext(), BrowserActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}else{
				Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
			}
		}
	};
	
	/**
	 * Shows the first pane and its indicator view22, hides the second pane and view23, and gives
	 * this button the active text colour. The listener below does the reverse.
	 */
	private OnClickListener onOhoteluClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.VISIBLE);
			layoutHotel2.setVisibility(View.INVISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.textColor));
			btnUdogodnienia.setTextColor(getResources().getColor(R.color.detail));
			
			view22.setVisibility(View.VISIBLE);
			view23.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Reverse of onOhoteluClick: the second pane and view23 become visible, the first pane and
	 * view22 are hidden, and the text colours swap.
	 */
	private OnClickListener onUdogodnieniaClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			layoutHotel1.setVisibility(View.INVISIBLE);
			layoutHotel2.setVisibility(View.VISIBLE);
			btnOhotelu.setTextColor(getResources().getColor(R.color.detail));
			btnUdogodnienia.setTextColor(getResources().getColor(R.color.textColor));
			
			view22.setVisibility(View.INVISIBLE);
			view23.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The tracker's context is set before each start and stop call. This start pairs with the
		// stop in onStop.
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
	 * Sends the like request off the UI thread and updates the button once it completes.
	 */
	class LubieTo extends
    AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public LubieTo(FragmentActivity parent) {
			super(parent);
		}
		
		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.LubieTo(params);
			// Returns null, so HandleCorrectResult receives null and must not use its argument.
			return null; 
		}
		
		@Override
		public void HandleException(Exception e) {
			// On failure the nodata message is shown and the button keeps its listener, so the
			// user can tap again.
			Utils.ShowMessage(R.string.nodata,Gravity.CENTER);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_,Gravity.CENTER);
			// After success the button is disabled, and its label now uses
			// DataManager.CurrentData.likeCounter rather than the item's likes field.
			disableBtnLubie();
			String textForLubie = getResources().getString(R.string.lubie)+" ("+DataManager.CurrentData.likeCounter+" )";
			btnLubie.setText(textForLubie);
		}
	};

}
