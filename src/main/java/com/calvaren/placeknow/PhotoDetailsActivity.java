/*
 * Shows one photo from DataManager.CurrentData.singlePhotoList.photo: the image, its title, a
 * static map of its coordinates, the author's nick, city, avatar and flag, and three counter
 * buttons (like, been here, want to see). onCreate fills the views from that shared photo object
 * and wires the listeners. Actions that need a session first open MustLoginActivity with a numeric
 * loginCode. When this activity is later started with that code, onCreate either opens the
 * conversation at once (23) or runs refreshData, and its GetPhotoInfo task redraws the buttons and
 * then resumes the pending action (24, 31 or 32). Each server call is a task whose
 * DoBackgroundWork calls DataManager, and whose HandleCorrectResult or HandleException then
 * updates the screen.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Expects DataManager.CurrentData.singlePhotoList.photo to be filled before launch, since onCreate
 * and every listener read it directly.
 */
public class PhotoDetailsActivity extends BaseActivityWithRestart{

	int	photoId;
	/**
	 * Read from the "numberItem" extra, 0 when the extra is absent.
	 */
	int		numberItem;
	/**
	 * Decides what the zoom button does: open the full-screen viewer when true, close this screen
	 * when false.
	 */
	Boolean isFromSavedPlaces;
	public ImageLoader imageLoader;
	Button btnLubie,btnSavePlace, btnBylemTu,btnOhotelu,btnLokalizacja;
	String photoT;
	ImageView imgDetails;
	/**
	 * Code of the action still pending after a login, 0 when the activity was opened normally.
	 */
	int loginCode;
	/**
	 * Two tab panels and their indicator views, switched as a pair by onOhoteluClick and
	 * onLokalizacjaClick.
	 */
	LinearLayout layoutHotel1,layoutHotel3;
	View view22,view24;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window. FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myphoto_detail_detail);
		
		// When the base class reports isRestarting, setup stops here, so the layout is inflated
		// but no data is bound and no listener is wired.
		if (isRestarting)
			return;
		
		imageLoader=new ImageLoader(getApplicationContext());

		Intent i=getIntent();
		numberItem=i.getIntExtra("numberItem", 0);
		isFromSavedPlaces=i.getBooleanExtra("isFromSavedPlaces", false);
		
		Boolean fromGeoMap=i.getBooleanExtra("fromGeoMap", false);
		
		// Opening from the geo map adopts the photo's city as the current city, so later requests
		// that send cityId (like, been here, save) use the photo's city rather than a previous
		// one.
		if (fromGeoMap){
			DataManager.CurrentData.currentCityId=DataManager.CurrentData.singlePhotoList.photo.geonameId;
			DataManager.CurrentData.currentCityName=DataManager.CurrentData.singlePhotoList.photo.geoAddress;
		}
		
		View viewActionBar = findViewById(R.id.action_bar);
		Button btnLeft =(Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(onActionBarBtnLeftClick);
		
		TextView tvTitle=(TextView) viewActionBar.findViewById(R.id.textT);
		tvTitle.setText(R.string.photos);
		
		Button btnZoom=(Button) findViewById(R.id.btnZoomPhoto);
		btnZoom.setOnClickListener(onBtnZoomClick);
		Button btnTakeMe=(Button) findViewById(R.id.btnTakeMe);
		btnTakeMe.setOnClickListener(onTakeMeClick);
		layoutHotel1=(LinearLayout) findViewById(R.id.layout_hotel_1);
		layoutHotel3=(LinearLayout) findViewById(R.id.layout_hotel_3);
		// The second tab panel starts hidden, so the first tab is what the user sees until the
		// location tab is tapped.
		layoutHotel3.setVisibility(View.INVISIBLE);
		view22=findViewById(R.id.view22);
		view24=findViewById(R.id.view24);
		btnOhotelu=(Button) findViewById(R.id.btnOhotelu);
		btnOhotelu.setOnClickListener(onOhoteluClick);
		btnLokalizacja=(Button) findViewById(R.id.btnLokalizacja);
		btnLokalizacja.setOnClickListener(onLokalizacjaClick);
		
		
		ScalableImageView detailPhoto =(ScalableImageView) findViewById(R.id.detailPhoto);
		// The image is requested only for a non-empty URL; otherwise detailPhoto keeps whatever
		// the layout gives it.
		if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.photoUrl))
			imageLoader.DisplayImage(DataManager.CurrentData.singlePhotoList.photo.photoUrl, detailPhoto);
		
		
		TextView  tvName =	(TextView)findViewById(R.id.tvNamePhoto);
		
		if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.photoTitle)){};
		tvName.setText(DataManager.CurrentData.singlePhotoList.photo.photoTitle);
		
		
		double photoLatitude=	DataManager.CurrentData.singlePhotoList.photo.photoLat;
		double photoLongitude = DataManager.CurrentData.singlePhotoList.photo.photoLon;
		 
		ScalableImageView mapImage=(ScalableImageView)findViewById(R.id.mapImage);
		
		// A zero latitude or zero longitude counts as "no location", so no map is loaded;
		// onTakeMeClick applies the same test. For example, 52.2 and 21.0 yield center=52.2,21.0
		// with a marker at that same point, zoom 12, 640x640.
		if (photoLatitude!=0&&photoLongitude!=0){
			
			String urlLatLong ="http://maps.google.com/maps/api/staticmap?center="+photoLatitude+
			        "," +photoLongitude + "&markers=icon:http://tinyurl.com/md77lhp|" +
			        		photoLatitude + "," + photoLongitude +
			        "&zoom=12&size=640x640&sensor=false&key=YOUR_MAPS_API_KEY";
			        
		
			imageLoader.DisplayImage(urlLatLong, mapImage);
		
		}
		
		// The map click is wired even when no map image was loaded, so the map screen can still be
		// opened at the stored coordinates.
		mapImage.setOnClickListener(onMapImageClick);
		
		TextView namePerson=(TextView)findViewById(R.id.namePerson);
		
		namePerson.setText(DataManager.CurrentData.singlePhotoList.photo.userNick);
		namePerson.setOnClickListener(onOpenProfileClick);
		
	
		TextView hometown=(TextView)findViewById(R.id.hometown);
		
		hometown.setText(DataManager.CurrentData.singlePhotoList.photo.userCity);
		
		if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.userAvatar)){
			ImageView avatar=(ImageView)findViewById(R.id.avatar);
			// The bitmap comes from DataManager's GetBitmap, keyed by the avatar string; the
			// avatar also opens the profile, like the nick.
			avatar.setImageBitmap(DataManager.CurrentData.GetBitmap(DataManager.CurrentData.singlePhotoList.photo.userAvatar));
			avatar.setOnClickListener(onOpenProfileClick);
		}
		if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.userCountryFlag)){
			ImageView flag=(ImageView)findViewById(R.id.flag);
			flag.setImageBitmap(DataManager.CurrentData.GetBitmap(DataManager.CurrentData.singlePhotoList.photo.userCountryFlag));
		}
		
		Button btnSendMessage=(Button) findViewById(R.id.btnSendMessage);
		btnSendMessage.setOnClickListener(onSendMessageClick);
		
		RelativeLayout phLay=(RelativeLayout)findViewById(R.id.photoStars);
		// The stars area is one third of the stored screen height; for example 1920 gives 640.
		phLay.getLayoutParams().height=DataManager.CurrentData.heightScreen/3;
		
		// After a login, continue with the action that required it
		loginCode=getIntent().getIntExtra("loginCode", 0);
		
		// Code 23 (send message) opens the conversation without refreshing. Any other non-zero
		// code refreshes the photo first, so GetPhotoInfo can resume the action with current flags
		// and counts.
		if (loginCode==23) goToMoreTalk();
		else if (loginCode!=0)
			refreshData();
		
		// This runs on every normal launch; GetPhotoInfo calls it again after a refresh to redraw
		// the counters from the refreshed photo.
		createNewButton();
		
	}

	/**
	 * Each label is the string resource plus " (count)"; for example, 5 likes gives the like text
	 * followed by " (5)". A button whose already-clicked flag is set is disabled, and otherwise it
	 * gets its click listener, so every call reapplies both the text and the state.
	 */
	private void createNewButton() {
		
		btnLubie =(Button) findViewById(R.id.btnLubieTo);
		String textForLubie=getResources().getString(R.string.lubie);
		textForLubie+=" ("+DataManager.CurrentData.singlePhotoList.photo.likes+")";
		btnLubie.setText(textForLubie);
		if (DataManager.CurrentData.singlePhotoList.photo.likesAlreadyClick)
			disableBtnLubie();
		else
			btnLubie.setOnClickListener(onLubieToClick);
		
		btnBylemTu=(Button) findViewById(R.id.btnBylemTu);
		String textForBylemTu=getResources().getString(R.string.bylem_tu);
		textForBylemTu+=" ("+DataManager.CurrentData.singlePhotoList.photo.hasBeen+")";
		btnBylemTu.setText(textForBylemTu);
		if (DataManager.CurrentData.singlePhotoList.photo.hasBeenAlreadyClick)
			disableBtnBylemTu();
		else
			btnBylemTu.setOnClickListener(onBylemTuClick);
		btnSavePlace=(Button) findViewById(R.id.btnSavePlace);
		String textForChceZobaczyc=getResources().getString(R.string.chce_zobaczyc);
		textForChceZobaczyc+=" ("+DataManager.CurrentData.singlePhotoList.photo.wantToSee+")";
		btnSavePlace.setText(textForChceZobaczyc);
		if (DataManager.CurrentData.singlePhotoList.photo.wantToSeeAlreadyClick)
			disableBtnSavePlace();
		else
			btnSavePlace.setOnClickListener(onSavePlaceClick);
	}	
	    

	/**
	 * A disabled button has no listener and shows its pressed drawable; only a later
	 * createNewButton call with the flag false re-attaches the listener.
	 */
	private void disableBtnSavePlace() {
		btnSavePlace.setOnClickListener(null);
		btnSavePlace.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_chce_zobaczyc_pressed));
	}
	
	private void disableBtnBylemTu() {
		btnBylemTu.setOnClickListener(null);
		btnBylemTu.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_bylem_tu_pressed));
	}
	
	private void disableBtnLubie() {
		btnLubie.setOnClickListener(null);
		btnLubie.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_lubie_pressed));
	}
	
	/**
	 * A logged-in user sends the like immediately; otherwise login is requested with code 31,
	 * which GetPhotoInfo maps back to goToLubieTo once the activity returns with it.
	 */
	private OnClickListener onLubieToClick=new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (DataManager.CurrentData.isLogged)
			{
				goToLubieTo();
			}
			else{
				Intent intentMustLogin=new Intent(getApplicationContext(), MustLoginActivity.class);
				intentMustLogin.putExtra("actionBarTitle", getString(R.string.photos));
				intentMustLogin.putExtra("loginCode", 31);
				startActivity(intentMustLogin);
			}
			
		
		}

		
	};
	
		/**
		 * Same flow as the like button, with code 32 resuming goToBylemTu.
		 */
		private OnClickListener onBylemTuClick=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (DataManager.CurrentData.isLogged)
				{
					goToBylemTu();
				}
				else{
					Intent intentMustLogin=new Intent(getApplicationContext(), MustLoginActivity.class);
					intentMustLogin.putExtra("actionBarTitle", getString(R.string.photos));
					intentMustLogin.putExtra("loginCode", 32);
					startActivity(intentMustLogin);
				}
				

			}
		};
		
	/**
	 * Sends the current city, the photo id and type "photo"; the been-here and save requests send
	 * type "1" instead.
	 */
	private void goToLubieTo() {
			
			RestInputParams nameValuePairs=new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoId)));
			nameValuePairs.add(new BasicNameValuePair("type", "photo"));
			new LubieTo(PhotoDetailsActivity.this).execute(nameValuePairs);
		}
		/**
		 * Sends the like in the background and, on success, disables the button and shows the new
		 * count.
		 */
		class LubieTo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

			
			public LubieTo(FragmentActivity parent) {
				super(parent);
			}

			@Override
			public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
				// Nothing is returned, so HandleCorrectResult always receives null and ignores it.
				DataManager.CurrentData.LubieTo(params);
				return null;
			}
			
			@Override
			public void HandleException(Exception e) {
				Utils.ShowMessage( R.string.nodata, Gravity.CENTER);
			}
			
			@Override
			public void HandleCorrectResult(BaseResponse result) {
				Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
				disableBtnLubie();
				String textForLubie=getResources().getString(R.string.lubie);
				// The new count comes from DataManager.CurrentData.likeCounter, not photo.likes,
				// and is written with a space before the closing bracket, e.g. "(6 )".
				textForLubie+=" ("+DataManager.CurrentData.likeCounter+" )";
				btnLubie.setText(textForLubie);
			}
		}
		
		private void goToBylemTu() {
			
			RestInputParams nameValuePairs=new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoId)));
			nameValuePairs.add(new BasicNameValuePair("type", "1"));
			new BylemTu(PhotoDetailsActivity.this).execute(nameValuePairs);
		
		}

		/**
		 * Background counterpart of goToBylemTu; on success it disables the button and shows
		 * hasBeenCounter.
		 */
		class BylemTu extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

			public BylemTu(FragmentActivity parent) {
				super(parent);
			}

			@Override
			public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
				DataManager.CurrentData.BylemTu(params);
				return null;
			}

			@Override
			public void HandleException(Exception e) {
				Utils.ShowMessage( R.string.nodata, Gravity.CENTER);
			}
			
			@Override
			public void HandleCorrectResult(BaseResponse result) {
				Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
				disableBtnBylemTu();
				String textForBylemTu=getResources().getString(R.string.bylem_tu);
				textForBylemTu+=" ("+DataManager.CurrentData.hasBeenCounter+" )";
				btnBylemTu.setText(textForBylemTu);
			}
		}
		
		/**
		 * Opens userLink in BrowserActivity under the "url" extra; an empty link only shows the
		 * nodata message. Both the nick and the avatar use this listener.
		 */
		public OnClickListener onOpenProfileClick=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.userLink)){
					
					String link=DataManager.CurrentData.singlePhotoList.photo.userLink;
					
					Intent i=new Intent(getApplicationContext(), BrowserActivity.class);
					i.putExtra("url", link);
					startActivity(i);
				}else{
					
					Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
				}
			}

		
		};
		
		private OnClickListener onMapImageClick=new OnClickListener() {

			@Override
			public void onClick(View view) {

				// The name defaults to an empty string, so both MapActivity title extras are set
				// even when the photo has no name.
				String name="";
				if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.name)){
					name=DataManager.CurrentData.singlePhotoList.photo.name;
				}
				
				Intent goToMap= new Intent(PhotoDetailsActivity.this, MapActivity.class);
				goToMap.putExtra("lat", DataManager.CurrentData.singlePhotoList.photo.photoLat);
				goToMap.putExtra("lon", DataManager.CurrentData.singlePhotoList.photo.photoLon);
				goToMap.putExtra("title", name);
				goToMap.putExtra("titleBar", name);
				startActivity(goToMap);
				
				
			}
		};
		
		private OnClickListener onBtnZoomClick=new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// Outside saved places the zoom button just closes this screen; from saved places
				// it opens FullScreen with the photo URL under "mImageUrl".
				if (!isFromSavedPlaces)
				{
					finish();
				}
				else
				{
					Intent i=new Intent(PhotoDetailsActivity.this, FullScreen.class);
					i.putExtra("mImageUrl", DataManager.CurrentData.singlePhotoList.photo.photoUrl);
					
					startActivity(i);
				}
				
			}
		};
		
		
		/**
		 * Code 23 is handled directly in onCreate, which opens the conversation without refreshing
		 * the photo.
		 */
		private OnClickListener onSendMessageClick=new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataManager.CurrentData.isLogged)
				{
					goToMoreTalk();
		
				}
				else{
					Intent intentMustLogin=new Intent(getApplicationContext(), MustLoginActivity.class);
					intentMustLogin.putExtra("actionBarTitle", getString(R.string.talk));
					intentMustLogin.putExtra("loginCode", 23);
					startActivity(intentMustLogin);
				}
				
			}
		};
		
		private OnClickListener onActionBarBtnLeftClick=new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhotoDetailsActivity.this.finish();
			}
		};
		
		/**
		 * Login is requested with code 24, which GetPhotoInfo maps back to goToMore.
		 */
		private OnClickListener onSavePlaceClick=new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataManager.CurrentData.isLogged)
				{
					goToMore();
		
				}
				else{
					Intent intentMustLogin=new Intent(getApplicationContext(), MustLoginActivity.class);
					intentMustLogin.putExtra("actionBarTitle", getString(R.string.photos));
					intentMustLogin.putExtra("loginCode", 24);
					startActivity(intentMustLogin);
				}
			}
		};
		
		private OnClickListener onTakeMeClick=new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same zero test as the static map and shows nodata_loc. Otherwise it
				// fires ACTION_VIEW on a geo URI, e.g. "geo:0,0?q=52.2,21.0", which a map app on
				// the device handles.
				if (DataManager.CurrentData.singlePhotoList.photo.photoLat==0||DataManager.CurrentData.singlePhotoList.photo.photoLon==0)
					Utils.ShowMessage(R.string.nodata_loc, Gravity.CENTER);
				else{
					if (Utils.NotEmpty(DataManager.CurrentData.singlePhotoList.photo.photoTitle))
						photoT=DataManager.CurrentData.singlePhotoList.photo.photoTitle;
					else
						photoT=getResources().getString(R.string.my_photos);
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("geo:0,0?q=" +String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoLat)+ "," + String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoLon)));
					
					startActivity(intent);
				}
			}
		};
		
		private OnClickListener onOhoteluClick=new OnClickListener() {

			
			@Override
			public void onClick(View v) {
	
				// Shows the first panel and indicator, hides the second, and swaps the two button
				// text colours; onLokalizacjaClick does the exact opposite.
				layoutHotel1.setVisibility(View.VISIBLE);
				layoutHotel3.setVisibility(View.INVISIBLE);
				btnOhotelu.setTextColor(getResources().getColor(R.color.textColor));
				btnLokalizacja.setTextColor(getResources().getColor(R.color.detail));	
				view22.setVisibility(View.VISIBLE);
				view24.setVisibility(View.INVISIBLE);
				
				
			}
		};
		
		private OnClickListener onLokalizacjaClick=new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				layoutHotel1.setVisibility(View.INVISIBLE);
				layoutHotel3.setVisibility(View.VISIBLE);
				btnOhotelu.setTextColor(getResources().getColor(R.color.detail));
				btnLokalizacja.setTextColor(getResources().getColor(R.color.textColor));	
				view22.setVisibility(View.INVISIBLE);
				view24.setVisibility(View.VISIBLE);
				
				
			}
		};
		
	private void goToMore() {
			// A current city id of 0 means no city is known, so the save is refused with
			// badMessageInfo and no request is made.
			if (DataManager.CurrentData.currentCityId==0){
				Utils.ShowMessage(R.string.badMessageInfo, Gravity.CENTER);
			}else {
			
				RestInputParams nameValuePairs=new RestInputParams();
				nameValuePairs.add(new BasicNameValuePair("cityId", String.valueOf(DataManager.CurrentData.currentCityId)));
				nameValuePairs.add(new BasicNameValuePair("objId", String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoId)));
				nameValuePairs.add(new BasicNameValuePair("type", "1"));
				new SavePlace(PhotoDetailsActivity.this).execute(nameValuePairs);
			
			}
	}
			
	/**
	 * Saves the place in the background and, on success, disables the button and shows
	 * savedPlacesCounter.
	 */
	class SavePlace extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		public SavePlace(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.SavePlace(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage( R.string.nodata, Gravity.CENTER);
		}
		
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Utils.ShowMessage(R.string.place_saved_, Gravity.CENTER);
			disableBtnSavePlace();
			String textForChceZobaczyc=getResources().getString(R.string.chce_zobaczyc);
			textForChceZobaczyc+=" ("+DataManager.CurrentData.savedPlacesCounter+" )";
			btnSavePlace.setText(textForChceZobaczyc);
		}
	}

	
	/**
	 * The tracker context is set before every start and stop call, so each event is tied to this
	 * activity.
	 */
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
	
	private void goToMoreTalk() {
		
		
		RestInputParams nameValuePairs = new RestInputParams();
		// The partner id is stored in DataManager before the request so TalkActivity can read it.
		// A non-numeric id makes parseInt throw a NumberFormatException, so no request is sent.
		DataManager.CurrentData.partnerToTalk = Integer.parseInt(DataManager.CurrentData.singlePhotoList.photo.modUsersUserId);
		nameValuePairs.add(new BasicNameValuePair("partnerId", String.valueOf(DataManager.CurrentData.singlePhotoList.photo.modUsersUserId)));
		new DownloadMessageTalkFromCommunity(PhotoDetailsActivity.this).execute(nameValuePairs);
		
	}
	class DownloadMessageTalkFromCommunity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		/**
		 * The activity passed in, used to start TalkActivity whichever way the download ends.
		 */
		FragmentActivity ctx;
		
		public DownloadMessageTalkFromCommunity(FragmentActivity ctx) {
			super(ctx);
			this.ctx=ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
		
			DataManager.CurrentData.DownloadTalk(params);
			return null;
		}
		
		/**
		 * A failed download still opens TalkActivity, but with isFromCommunity set to true; a
		 * successful one opens it without that extra.
		 */
		@Override
		public void HandleException(Exception result) {
			Intent intent = new Intent(ctx, TalkActivity.class);
			intent.putExtra("isFromCommunity", true);
			ctx.startActivity(intent);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent intent = new Intent(ctx, TalkActivity.class);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Reloads the photo by id; onCreate calls this for any non-zero loginCode other than 23.
	 */
	public void refreshData(){
		RestInputParams nameValuePairs=new RestInputParams();
		nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(DataManager.CurrentData.singlePhotoList.photo.photoId)));
		new GetPhotoInfo(PhotoDetailsActivity.this).execute(nameValuePairs);
	}
	
	class GetPhotoInfo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		FragmentActivity ctx;
		
		public GetPhotoInfo(FragmentActivity ctx) {
			super(ctx);
			this.ctx=ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
		
			DataManager.CurrentData.GetPhotoInfo(params);
			return null;
		}
		
		@Override
		public void HandleException(Exception result) {
			// On failure only a short toast appears; the buttons are not redrawn and the pending
			// action is dropped.
			Toast.makeText(ctx, "No details here" , Toast.LENGTH_SHORT).show();
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Redraws the buttons from the refreshed data, then resumes the action that needed
			// login: 24 saves the place, 31 sends the like, 32 sends been-here, and any other code
			// only redraws. For example, tapping like while logged out leads back here with 31 and
			// calls goToLubieTo.
			createNewButton();
			if (loginCode==24) goToMore();
			else if (loginCode==31) goToLubieTo();
			else if (loginCode==32) goToBylemTu();
		}
	}
}
