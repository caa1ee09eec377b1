package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Activity responsible for showing details and allowing do change (if its possible)
 * 
 * */
public class AddPhotoDetailsActivity extends BaseActivityWithRestart {

	/**
	 * Shows the chosen category name; a click opens the category picker dialog rather than a
	 * spinner list.
	 */
	Button categorySpinner;
	/**
	 * Set true by typing in the title (edit mode only), by tapping the map, or by picking a
	 * category. The left button reads it to decide whether to confirm before closing, and a
	 * successful save resets it.
	 */
	Boolean wasMadeChanges;
	EditText tvPhotoName;
	
	
	/**
	 * Gates the Done button in add mode. Only chooseCategory sets it true, so a category preloaded
	 * in edit mode leaves it false.
	 */
	Boolean categoryWasChoosen;
	/**
	 * Category value where 0 means none. onCreate reads the category name at index
	 * selectedCategory-1 of the cached list, so a value of 3 shows the entry at index 2.
	 */
	int selectedCategory;
	
	Boolean isLocation;
	
	/**
	 * Passed unchanged to the upload step as "filePath".
	 */
	private String filePath;
	/**
	 * A value of 0 on either axis means no location, and setUpMap then places no marker. A map tap
	 * overwrites both coordinates.
	 */
	private double photoLatitude;
	private double photoLongitude;
	
	/**
	 * Address shown in the location label and forwarded to the upload step as "location".
	 */
	private String addresses2;
	String cityId;
	
	/**
	 * Chooses the mode. In edit mode the right button saves, and the fields are filled from the
	 * photo at editPhotoNumber in the shared photo list.
	 */
	Boolean isEditPhoto;
	/**
	 * Index into DataManager.CurrentData.photos.photos. It is read when edit mode starts and
	 * written back after a successful save.
	 */
	int editPhotoNumber;
	
	MarkerOptions markerOptions;
    LatLng latLng;
    GoogleMap mMapOther;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_addphoto_details);
		
		// All field and view setup runs only when the base activity reports that it is not
		// restarting.
		if(!isRestarting){
			
			categoryWasChoosen = false;
			wasMadeChanges = false;
			selectedCategory = 0;
			
			Intent intent = getIntent();
			String titleActionBar = intent.getStringExtra("actionBarTitle");
			isLocation = intent.getBooleanExtra("isLocation",false);
			filePath = intent.getStringExtra("filePath");
			addresses2 = intent.getStringExtra("addresses");
			// Missing extras default to 0, which setUpMap treats as no location.
			photoLatitude = intent.getDoubleExtra("photoLatitude", 0);
			photoLongitude = intent.getDoubleExtra("photoLongitude", 0); 
			cityId = intent.getStringExtra("cityId");
			isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
			editPhotoNumber = intent.getIntExtra("numberItem", 0);
			
			View viewActionBar = findViewById(R.id.action_bar);
			
			Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			
			TextView tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
			tvTitle.setText(titleActionBar);
			
			Button btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setTextColor(getResources().getColor(R.color.white));
			
			tvPhotoName = (EditText)findViewById(R.id.tvPhotoName);
			TextView tvPhotoLocation = (TextView) findViewById(R.id.tvPhotoLocation);
			tvPhotoLocation.setText(getString(R.string.location_)+" "+addresses2);
			
			categorySpinner = (Button)findViewById(R.id.spinnerCategory);
			categorySpinner.setOnClickListener(onCategoryClick);
			
			if(isEditPhoto){
				btnRight.setText(R.string.save_changes);
				btnRight.setOnClickListener(onSaveChangesClick);
				btnLeft.setText(R.string.cancel);
				
				// Edit mode replaces the intent coordinates with the ones stored on the cached
				// photo.
				photoLatitude = DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoLat;
				photoLongitude = DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoLon;
				
				tvPhotoName.setText(DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoTitle);
				tvPhotoLocation.setText(getString(R.string.location_)+DataManager.CurrentData.photos.photos.get(editPhotoNumber).name);
				selectedCategory = DataManager.CurrentData.photos.photos.get(editPhotoNumber).modCategoriesCategoryId;
				
				// The watcher is attached after setText above, so loading the stored title does
				// not count as a change. Only edit mode tracks typing.
				tvPhotoName.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						wasMadeChanges = true;
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void afterTextChanged(Editable s) {}
				});
				
			}else{
				btnRight.setText(R.string.done);
				btnRight.setOnClickListener(onActionBarBtnRightClick);
			}
			
			// Only edit mode can reach this with a non-zero value, because add mode starts at 0.
			if(selectedCategory > 0){
				String categoryName = DataManager.CurrentData.categories.categories.get(selectedCategory-1).categoryName;
				categorySpinner.setText(categoryName);
			}
			
			// Runs last, so the map uses the final coordinates, including those taken from the
			// cached photo in edit mode.
			setUpMapIfNeeded();
			
		}
	}

	
	public void onActivityCreated(Bundle savedInstanceState) {
		// setUpMapIfNeeded checks for null first, so calling it again after the map was obtained
		// does nothing.
		setUpMapIfNeeded();
	}

	
	/**
	 * If getMap returns null, checks Play services and shows the error dialog it provides.
	 * mMapOther stays null, so a later call tries again. A null map with a SUCCESS result shows
	 * nothing.
	 */
	private void setUpMapIfNeeded() {
		
		if (mMapOther == null) {

			mMapOther = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			
			if (mMapOther != null) {
				setUpMap();
			}else{
				int resultCode = GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(this);

				if (resultCode != ConnectionResult.SUCCESS) {
					Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
					if (errorDialog != null) {
						errorDialog.show();
					}
				}
			}
		}
	}

	
	/**
	 * Centres the map on the known location at zoom 12 with the app's marker icon, then lets a tap
	 * move that marker.
	 */
	private void setUpMap() {
            

		// Both values must be non-zero, so a point lying exactly on the equator or the prime
		// meridian is treated as having no location.
		if (photoLatitude != 0 && photoLongitude != 0) {

			LatLng latLng = new LatLng(photoLatitude, photoLongitude);

			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(DataManager.CurrentData.GoogleMapsMarker));
			mMapOther.addMarker(markerOptions);
			mMapOther.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
					12));

		}

		mMapOther.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				wasMadeChanges = true;
				MarkerOptions markerOptions = new MarkerOptions();

				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(DataManager.CurrentData.GoogleMapsMarker));
				markerOptions.position(latLng);

				// clear removes the previous marker, so only the tapped point is marked.
				mMapOther.clear();
				mMapOther.animateCamera(CameraUpdateFactory.newLatLngZoom(
						latLng, 12));
				mMapOther.addMarker(markerOptions);

				// These stored coordinates are what the Done and save handlers send.
				photoLatitude = latLng.latitude;
				photoLongitude = latLng.longitude;

			}
		});

	}
	
    @Override
    public void onStart() {
        super.onStart();
        // The analytics tracker is started here and stopped in onStop, so it covers each time the
        // activity is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
    

	
	/**
	 * Shows the picker under the tag "categorypicker" with an empty argument bundle.
	 */
	private void openCategoryDialog(){
		DialogFragment newFragment = new PickerCategory();
        Bundle args = new Bundle();
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "categorypicker");
	}
	
	/**
	 * Callback for a category choice. It stores the displayed name and the category value, and
	 * marks both the choice and a change.
	 */
	public void chooseCategory(String name,int categoryPosition){
		categorySpinner.setText(name);
		selectedCategory = categoryPosition;
		categoryWasChoosen = true;
		wasMadeChanges = true;
	}
	
	
	/**
	 * Shows category allert dialog, downloading the categories first if needed
	 */
	private View.OnClickListener onCategoryClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Categories are downloaded once into DataManager, and the dialog opens only after the
			// download succeeds. On failure a message is shown, and the next click tries again
			// because the cache is still null.
			if(DataManager.CurrentData.categories == null){
				RestInputParams nameValuePairs = new RestInputParams();
				// The request language follows the app language: "pl" for Polish, otherwise "en".
				if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
	    		  	nameValuePairs.add(new BasicNameValuePair("language", "pl"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("language", "en"));
				}
				new DownloadPhotoCategories(AddPhotoDetailsActivity.this).execute(nameValuePairs);
			}else{
				openCategoryDialog();
			}
		}
	};
	
    class DownloadPhotoCategories extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		public DownloadPhotoCategories(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.getCategories(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.any_categories_data_are_avaliable_trying_to_download_once_more_, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			openCategoryDialog();
		}
    	
    };
	
	
	/**
	 * Go to Photo upload activity (step 3)
	 */
	private View.OnClickListener onActionBarBtnRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Checks the category first, then a non-empty title. Each failed check shows its own
			// message and keeps the user on this screen.
			if(categoryWasChoosen){
				if(Utils.NotEmpty(tvPhotoName.getText().toString())){
					Intent step3intent = new Intent(getApplicationContext(),AddPhotoUploadActivity.class);
					step3intent.putExtra("actionBarTitle", getString(R.string.add_photo));
					
					step3intent.putExtra("filePath", filePath);
					
					step3intent.putExtra("photoLatitude", photoLatitude);
					step3intent.putExtra("photoLongitude", photoLongitude);
					
					step3intent.putExtra("selectedCategory", selectedCategory);
					step3intent.putExtra("location", addresses2);
					step3intent.putExtra("cityId", cityId);
					
					step3intent.putExtra("photoName", tvPhotoName.getText().toString());
					// CLEAR_TOP brings an existing upload activity to the top instead of stacking
					// another copy.
					step3intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(step3intent);
					   
					
				}else{
					Utils.ShowMessage(R.string.photo_title,Gravity.CENTER);;
				}
				
			}else{
				Utils.ShowMessage(R.string.you_must_choose_category,Gravity.CENTER);
			}
			
		}
	};
	
	
	private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Add mode closes at once. Edit mode asks for confirmation through PickerInfoYN with
			// action 1, but only when there are unsaved changes.
			if(isEditPhoto){
				if(wasMadeChanges){
					DialogFragment newFragment = new PickerInfoYN();
					Bundle args = new Bundle();
					args.putInt("action", 1);
					newFragment.setArguments(args);
			    	newFragment.show(getSupportFragmentManager(), "pickerinfo");
				}else{
					finish();
				}	
			}else{
				finish();
			}
		}
	};
	
	private View.OnClickListener onSaveChangesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends every current field, changed or not, keyed by the cached photo's id.
			// Coordinates and category are sent as their string forms.
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("photoId", String.valueOf(DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoId)));
			nameValuePairs.add(new BasicNameValuePair("photoTitle", tvPhotoName.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(photoLatitude)));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(photoLongitude)));
			nameValuePairs.add(new BasicNameValuePair("modCategoriesCategoryId", String.valueOf(selectedCategory)));
			
			new EditPhoto(AddPhotoDetailsActivity.this).execute(nameValuePairs);
			
		}
	};
	
	
    class EditPhoto extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse>{

		public EditPhoto(FragmentActivity parent) {
			super(parent);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// Only updates the server. The local cache is updated afterwards in
			// HandleCorrectResult.
			DataManager.CurrentData.PhotoEdit(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Resets the change flag, then copies the saved values into the cached photo so later
			// reads match the server, and closes. The category name is taken from the button text.
			wasMadeChanges = false;
			
			Utils.ShowMessage(R.string.edit_successful, Gravity.CENTER);
			
			DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoLat = photoLatitude;
			DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoLon = photoLongitude;
			DataManager.CurrentData.photos.photos.get(editPhotoNumber).modCategoriesCategoryId = selectedCategory;
			DataManager.CurrentData.photos.photos.get(editPhotoNumber).categoryName = categorySpinner.getText().toString();
			
			DataManager.CurrentData.photos.photos.get(editPhotoNumber).photoTitle = tvPhotoName.getText().toString();
			
			finish();
			
		}
    	
    };
    

	
}
