/*
 * Shows one photo from the shared list DataManager.CurrentData.photos.photos, picked by the
 * "numberItem" intent extra, and offers map, share, edit and delete actions for it. onCreate reads
 * the entry once, loads the small photo and a static map preview through one ImageLoader, and
 * fills the category and city texts. onResume sets the title each time the screen comes back. Edit
 * first makes sure categories are loaded, and delete runs through the PickerDeletePhoto dialog and
 * the background DeletePhoto task. When isRestarting is set, onCreate and onResume skip all of
 * this.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class MyPhotoDetailsActivity extends BaseActivityWithRestart {
	ImageView imgDetails;
	TextView tvName;

	public ImageLoader imageLoader;
	GoogleMap mMapOther;
	MarkerOptions markerOptions;
	/**
	 * Index into DataManager.CurrentData.photos.photos; every handler reads the list at this
	 * index, so the entry must still be there for as long as the screen lives.
	 */
	int numberItem;
	/**
	 * Cached in onCreate so that deletePhotoMethod can send it as the "id" parameter.
	 */
	int photoId;
	/**
	 * Copied once in onCreate and reused for the map URL and the MapActivity extras.
	 */
	double photoLatitude;
	double photoLongitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myphoto_detail);
		// A restarting instance sets no fields or listeners, so later code such as onResume must
		// not touch them in that case.
		if (!isRestarting) {
			imageLoader = new ImageLoader(this.getApplicationContext());
			// A missing extra falls back to 0, which shows the first photo in the list.
			numberItem = this.getIntent().getIntExtra("numberItem", 0);
			photoId=DataManager.CurrentData.photos.photos.get(numberItem).photoId;
			View viewActionBar = findViewById(R.id.action_bar);
			Button btnLeft = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_left);
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(onActionBarBtnLeftClick);
			Button btnRight = (Button) viewActionBar
					.findViewById(R.id.btn_action_bar_right);
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(R.string.share);
			btnRight.setOnClickListener(onActionBarBtnRightClick);
			btnRight.setTextColor(getResources().getColor(R.color.white));

			Button btnZoom = (Button) findViewById(R.id.btnZoomPhoto);
			btnZoom.setOnClickListener(onBtnZoomClick);

			Button btnEdit = (Button) findViewById(R.id.btnEditPhoto);
			btnEdit.setOnClickListener(onBtnEditClick);

			Button btnDelete = (Button) findViewById(R.id.btnDeletePhoto);
			btnDelete.setOnClickListener(onBtnDeleteClick);

			ScalableImageView detailPhoto = (ScalableImageView) findViewById(R.id.detailPhoto);
			// The photo is only requested when it has a non-empty small URL; otherwise the view
			// keeps its layout content.
			if (Utils
					.NotEmpty(DataManager.CurrentData.photos.photos
							.get(numberItem).photoUrlSmall))
				imageLoader.DisplayImage(
						DataManager.CurrentData.photos.photos.get(numberItem).photoUrlSmall,
						detailPhoto);

			tvName = (TextView) findViewById(R.id.tvNamePhoto);
			photoLatitude = DataManager.CurrentData.photos.photos
					.get(numberItem).photoLat;
			photoLongitude = DataManager.CurrentData.photos.photos
					.get(numberItem).photoLon;

			ScalableImageView mapImage = (ScalableImageView) findViewById(R.id.mapImage);
			// Static map preview of the photo location, only when coordinates are known
			if (photoLatitude != 0.0 && photoLongitude != 0.0) {
				// The centre and the marker use the same coordinates, so the pin sits in the
				// middle of a 640x640 image at zoom 12.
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
			// The click listener is attached even when no map image was requested, so a tap still
			// opens MapActivity with the stored coordinates.
			mapImage.setOnClickListener(onMapImageClick);

			TextView txtCat = (TextView) findViewById(R.id.txtPhotoCat);
			txtCat.setText(DataManager.CurrentData.photos.photos.get(numberItem).categoryName);

			TextView txtLoc = (TextView) findViewById(R.id.tvPhotoLoc);
			txtLoc.setText(DataManager.CurrentData.photos.photos.get(numberItem).cityName);

			RelativeLayout phLay = (RelativeLayout) findViewById(R.id.photoStars);
			// Sets the stars area to a third of the screen height, for example 1920 / 3 = 640
			// pixels.
			phLay.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;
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

	private OnClickListener onMapImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The name starts as "" and only takes the photo name when Utils.NotEmpty accepts it,
			// so MapActivity gets the same value for both "title" and "titleBar".
			String name = "";
			if (Utils
					.NotEmpty(DataManager.CurrentData.photos.photos.get(numberItem).name))
				name = DataManager.CurrentData.photos.photos.get(numberItem).name;
			Intent goToMap = new Intent(MyPhotoDetailsActivity.this,
					MapActivity.class);
			goToMap.putExtra("lat", photoLatitude);
			goToMap.putExtra("lon", photoLongitude);
			goToMap.putExtra("title", name);
			goToMap.putExtra("titleBar", name);
			startActivity(goToMap);
		}
	};

	private OnClickListener onActionBarBtnRightClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(
					getApplicationContext(),
					ShareActivity.class);
			// Shares the photo's page URL (photoUrlPage), not the image URL.
			i.putExtra("linkToShare", DataManager.CurrentData.photos.photos
					.get(numberItem).photoUrlPage);
			startActivity(i);
		}
	};
	private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears isFromMyPhotos, then reopens MyPhotoActivity with FLAG_ACTIVITY_CLEAR_TOP so
			// that activities above an existing instance are removed; finish also closes this
			// screen.
			DataManager.CurrentData.isFromMyPhotos = false;
			Intent intent = new Intent(getApplicationContext(),
					MyPhotoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	private OnClickListener onBtnZoomClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onBtnDeleteClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogFragment newFragment = new PickerDeletePhoto();
			newFragment.show(getSupportFragmentManager(),
					"deletephotopicker");
		}
	};

	/**
	 * Builds a one-pair parameter list, "id" with photoId, and runs DeletePhoto with this activity
	 * as its parent.
	 */
	public void deletePhotoMethod() {
		RestInputParams nameValuePairs = new RestInputParams();
		nameValuePairs
				.add(new BasicNameValuePair("id", String.valueOf(photoId)));
		new DeletePhoto(this).execute(nameValuePairs);		
	}

	private OnClickListener onBtnEditClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When categories were never loaded, they are downloaded first and the edit screen
			// opens from HandleCorrectResult; otherwise it opens at once. Both paths pass the same
			// three extras.
			if(DataManager.CurrentData.categories == null){
				RestInputParams nameValuePairs = new RestInputParams();			
				new DownloadPhotoCategories(MyPhotoDetailsActivity.this).execute(nameValuePairs);
			}else{
				Intent editPhotoIntent = new Intent(
						getApplicationContext(), AddPhotoDetailsActivity.class);
				editPhotoIntent.putExtra("actionBarTitle",
						getString(R.string.edit_photo));
				editPhotoIntent.putExtra("isEditPhoto", true);
				editPhotoIntent
						.putExtra("numberItem", numberItem);
				startActivity(editPhotoIntent);
			}
		}
		class DownloadPhotoCategories extends
		AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

			public DownloadPhotoCategories(FragmentActivity parent) {
				super(parent);
			}

			@Override
			public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
				// The result is not returned. HandleCorrectResult ignores its argument and only
				// opens the edit screen.
				DataManager.CurrentData.getCategories(params);
				return null;
			}

			@Override
			public void HandleException(Exception e) {
				// On failure only a message is shown and the edit screen is not opened.
				Utils.ShowMessage(R.string.any_categories_data_are_avaliable_trying_to_download_once_more_, Gravity.CENTER);
			}

			@Override
			public void HandleCorrectResult(BaseResponse result) {
				Intent editPhotoIntent = new Intent(
						MyPhotoDetailsActivity.this
								.getApplicationContext(),
								AddPhotoDetailsActivity.class);
				editPhotoIntent.putExtra("actionBarTitle",
						MyPhotoDetailsActivity.this.getString(R.string.edit_photo));
				editPhotoIntent.putExtra("isEditPhoto", true);
				editPhotoIntent
						.putExtra(
								"numberItem",
								MyPhotoDetailsActivity.this.numberItem);
				MyPhotoDetailsActivity.this.startActivity(editPhotoIntent);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// tvName is only assigned in the non-restarting branch of onCreate, so a restarting
		// instance must stop here.
		if (isRestarting)
			return;
		if (Utils
				.NotEmpty(DataManager.CurrentData.photos.photos.get(numberItem).photoTitle)){
		}
		// Runs on every resume, not once in onCreate, so the title shows the current list entry
		// after the user returns from another screen.
		tvName.setText(DataManager.CurrentData.photos.photos.get(numberItem).photoTitle);
	}

	class DeletePhoto
			extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DeletePhoto(FragmentActivity parent) {
			super(parent);
		}

		public BaseResponse DoBackgroundWork(RestInputParams... params)
				throws Exception {
			// The request goes through DataManager with the "id" pair built in deletePhotoMethod.
			DataManager.CurrentData.PhotoDelete(params);
			return null;
		}

		public void HandleException(Exception e) {
			// Any exception from PhotoDelete ends in this message, and the user stays on this
			// screen.
			Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
		}

		public void HandleCorrectResult(BaseResponse result) {
			// After the message, MyPhotoActivity is brought back with FLAG_ACTIVITY_CLEAR_TOP,
			// which removes the activities stacked above an existing instance.
			Utils.ShowMessage(R.string.delete_successful, Gravity.CENTER);
			Intent i = new Intent(MyPhotoDetailsActivity.this,
					MyPhotoActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
}
