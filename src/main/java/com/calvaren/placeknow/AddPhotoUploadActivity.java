/*
 * Shows a photo being uploaded and drives the upload as a chain of three background tasks. Each
 * task is started from the previous task's success handler, and the progress bar advances through
 * 10, 25, 35, 60, 75 and 100 percent. Inputs come from the launching intent in onCreate. Server
 * results travel through DataManager.CurrentData fields, not through the task return values, which
 * are always null. When step 3 yields a photo link, the photo is displayed and the share button,
 * disabled until then, gets the page link. A static map of the photo's coordinates opens a full
 * map when tapped.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.connection.AsyncTaskWithExceptionHandler;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.connection.SharedConnection;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class AddPhotoUploadActivity extends BaseActivityWithRestart {
	Bitmap bm = null;
	ScalableImageView mainPhoto;
	ScalableImageView mapImage;
	private ProgressBar mProgress;
	public ImageLoader imageLoader;
	Double photoLatitude;
	Double photoLongitude;
	
	GoogleMap mMapOther;
	LatLng latLng;
	MarkerOptions markerOptions;
	Button btnRight;
	TextView tvProgressBar;
	ScalableImageView imgFlag;
	String cityId;
	String filePath;
	int selectedCategory;
	String photoName;
	String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addphoto_upload);
		// All setup, including starting the upload, runs only for a non-restarting instance; a
		// restarting one binds no views and starts no task.
		if (!isRestarting) {
			imageLoader = new ImageLoader(this.getApplicationContext());
			tvProgressBar = (TextView) findViewById(R.id.tvProgressBar);
			// Starts empty so the share handler always has a non-null string; it is replaced only
			// when step 3 returns a photo link.
			link = "";
			// progress bar
			mProgress = (ProgressBar) findViewById(R.id.progressBar1);
			mProgress.setMax(100);
			Drawable customDrawable = getResources().getDrawable(
					R.drawable.custom_progessbar);
			mProgress.setProgressDrawable(customDrawable);
			
			//imgFlag
			imgFlag = (ScalableImageView) findViewById(R.id.imgFlag);
			
			// get incoming parameters
			Intent intent = getIntent();
			filePath = intent.getStringExtra("filePath");
			// Treated as 1-based: the category list is read at selectedCategory - 1 here and in
			// step 2, so a value of 3 selects index 2.
			selectedCategory = intent.getIntExtra("selectedCategory", 0);
			photoName = intent.getStringExtra("photoName");
			cityId = intent.getStringExtra("cityId");
			String location = intent.getStringExtra("location");
			// A missing coordinate defaults to 0, which the map check below treats as "no
			// location".
			photoLatitude = intent.getDoubleExtra("photoLatitude", 0);
			photoLongitude = intent.getDoubleExtra("photoLongitude", 0);
			
			//start uploading
			RestInputParams nameValuePairs = new RestInputParams();
			// Step 1 receives only the city id; the same params go to both DownloadFlag and
			// UploadPhotoStep1 in its background work.
			nameValuePairs.add(new BasicNameValuePair("cityId", String
					.valueOf(cityId)));
			new UploadPhotoStep1().execute(nameValuePairs);

			// others
			TextView tvPhotoName = (TextView) findViewById(R.id.photoTitle);
			tvPhotoName.setText(photoName);
			TextView photoCategory = (TextView) findViewById(R.id.photoCategory);
			photoCategory
					.setText(DataManager.CurrentData.categories.categories
							.get(selectedCategory - 1).categoryName);
			TextView photoLocation = (TextView) findViewById(R.id.photoLocation);
			photoLocation.setText(location);

			// actionBar
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setText(R.string.my_photos);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			TextView textT = (TextView) viewActionBar.findViewById(R.id.textT);
			textT.setText(R.string.upload_photo);
			btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.share);
			btnRight.setOnClickListener(onActionBarBtnRightClick);
			btnRight.setTextColor(this.getResources().getColor(R.color.white));
			// Disabled until step 3 supplies a non-empty photo link, so sharing cannot start with
			// the empty link.
			btnRight.setEnabled(false);

			// photo
			mainPhoto = (ScalableImageView) findViewById(R.id.photoImage);

			// map
			mapImage = (ScalableImageView) findViewById(R.id.mapImage);

			// Both coordinates must be nonzero; if either is exactly 0, no map image is requested,
			// though the tap listener below is still attached.
			if (photoLatitude != 0 && photoLongitude != 0) {
				// Builds a static map centred on the photo with a marker at the same point, zoom
				// 12, 640x640 pixels.
				String url = "http://maps.google.com/maps/api/staticmap?center="
						+ photoLatitude
						+ ","
						+ photoLongitude
						+ "&markers=icon:http://tinyurl.com/md77lhp|"
						+ photoLatitude
						+ ","
						+ photoLongitude
						+ "&zoom=12&size=640x640&sensor=false&key=YOUR_API_KEY";
				imageLoader.DisplayImage(url, mapImage);
			}
			// Opens the full map with the stored coordinates whether or not a map image was
			// loaded.
			mapImage.setOnClickListener(onMapImageClick);
			
			LinearLayout phLay = (LinearLayout) findViewById(R.id.photoLay);
			// The photo block takes a third of the stored screen height, e.g. 1920 gives 640.
			phLay.getLayoutParams().height = DataManager.CurrentData.heightScreen/3;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tracker context is set before each start and stop call.
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getInstance().activityStop(this);
	}

	private View.OnClickListener onMapImageClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent goToMap = new Intent(AddPhotoUploadActivity.this,
					MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", getString(R.string.uploaded_photo));
			goToMap.putExtra("titleBar", getString(R.string.uploaded_photo));
			startActivity(goToMap);
		}
	};

	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentMyPhotos = new Intent(getApplicationContext(), MyPhotoActivity.class);
			intentMyPhotos.putExtra("isFromUploaded", true);
			startActivity(intentMyPhotos);
		}
	};
	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), ShareActivity.class);
			i.putExtra("linkToShare", link);
			startActivity(i);
		}
	};

	Boolean isEnded = false;
	int i = 30;

	@Override
	public void onBackPressed() {
		// Back does not finish this activity itself; CLEAR_TOP removes activities above an
		// existing MainActivity, and isLogged true is passed to it.
		Intent setIntent = new Intent(AddPhotoUploadActivity.this,
				MainActivity.class);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		setIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setIntent.putExtra("isLogged", true);
		startActivity(setIntent);
	}

	/**
	 * First step: fetches the flag and runs the first upload call, then shows the flag and starts
	 * step 2.
	 */
	class UploadPhotoStep1 extends
			AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

		public UploadPhotoStep1() {
		}

		@Override
		protected void onPreExecute() {
			mProgress.setProgress(10);
			tvProgressBar.setText(R.string._10_uploading_please_wait_);
			super.onPreExecute();
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			try{
				// A flag failure is rethrown as a RuntimeException, so UploadPhotoStep1 below is
				// not reached in that case.
				DataManager.CurrentData.DownloadFlag(params);
			}
			catch (Exception e){
				throw new RuntimeException(e);
			}
			DataManager.CurrentData.UploadPhotoStep1(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			// A failure shows a message and starts no further step, so the progress bar stays at
			// its last value.
			Utils.ShowMessage(R.string.problem_while_upload, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			mProgress.setProgress(25);
			tvProgressBar.setText(R.string._25_uploading_please_wait_);
			
			// The flag image is loaded only when the country data holds a non-empty flag URL.
			if (Utils.NotEmpty(DataManager.CurrentData.countryItem.country.flagUrl))
			{
				imageLoader.DisplayImage(DataManager.CurrentData.countryItem.country.flagUrl, imgFlag);
			}
			
			// start step2
			SharedConnection.ConnectionUpload
					.Initialize("http://upload.example/uploadapi/photo/upload");
			// Step 2 sends no parameters of its own; it relies on the upload connection just
			// initialised and on shared DataManager state.
			RestInputParams nameValuePairs = new RestInputParams();
			new UploadPhotoStep2().execute(nameValuePairs);
		}
	}

	class UploadPhotoStep2 extends
			AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

		public UploadPhotoStep2() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.setProgress(35);
			tvProgressBar.setText(R.string._35_uploading_please_wait_);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.UploadStep2(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.problem_while_upload, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
			mProgress.setProgress(60);
			tvProgressBar.setText(R.string._60_uploading_please_wait_);
			
			// The step 2 result is used as the photoId for step 3; if it is empty, a message is
			// shown and the chain stops at 60 percent.
			if (Utils.NotEmpty(DataManager.CurrentData.uploadResponseStep2)) {
				
				// start step3
				SharedConnection.Connection
						.Initialize("https://newapi.example/api/");
				RestInputParams nameValuePairs = new RestInputParams();

				nameValuePairs.add(new BasicNameValuePair("photoId",
						DataManager.CurrentData.uploadResponseStep2));
				nameValuePairs.add(new BasicNameValuePair("cityId", cityId));
				// Uses the same 1-based category index as onCreate.
				nameValuePairs
						.add(new BasicNameValuePair(
								"categoryId",
								String.valueOf(DataManager.CurrentData.categories.categories
										.get(selectedCategory - 1).categoryId)));
				nameValuePairs.add(new BasicNameValuePair("photoTitle",
						photoName));

				new UploadPhotoStep3().execute(nameValuePairs);
			} else
				Utils.ShowMessage(R.string.wrong_upload);
		}
	}

	class UploadPhotoStep3 extends
			AsyncTaskWithExceptionHandler<RestInputParams, Void, BaseResponse> {

		public UploadPhotoStep3() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.setProgress(75);
			tvProgressBar.setText(R.string._75_uploading_please_wait_);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			DataManager.CurrentData.UploadPhotoStep3(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.problem_while_upload, Gravity.CENTER);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			mProgress.setProgress(100);
			tvProgressBar.setText(R.string._100_uploaded);

			// Progress reaches 100 even when the link is empty, but then neither the photo nor the
			// share button is updated.
			if (Utils.NotEmpty(DataManager.CurrentData.uploadResponseStep3.photoLink)) {
				imageLoader.DisplayImage(
						DataManager.CurrentData.uploadResponseStep3.photoLink,
						mainPhoto);
				link = DataManager.CurrentData.uploadResponseStep3.photoLinkPage;
				btnRight.setEnabled(true);
			}
		}
	}
}
