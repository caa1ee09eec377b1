/*
 * Shows one city's saved entries as rows with name, category, an optional address, a category icon
 * and a photo loaded through ImageLoader. Each row's views, plus the entry's ids, type and name,
 * live in a ListViewHolder. That holder is also the tag of the clickable row layout and of the
 * close button, so both listeners read the row they belong to. A row tap builds request parameters
 * by type and runs DownloadDetailPlaces, which fetches details in the background and on success
 * opens the detail screen for that type. The close button opens a PickerDeletePlace dialog with
 * the entry's own id.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailAttractions;
import com.calvaren.placeknow.DetailDeals;
import com.calvaren.placeknow.DetailHolidayRental;
import com.calvaren.placeknow.DetailHotel;
import com.calvaren.placeknow.DetailPlaces;
import com.calvaren.placeknow.DetailRestaurants;
import com.calvaren.placeknow.PanoramaDetailsActivity;
import com.calvaren.placeknow.PhotoDetailsActivity;
import com.calvaren.placeknow.PickerDeletePlace;
import com.calvaren.placeknow.R;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SavedPlacesListAdapter extends BaseAdapter {

	private FragmentActivity ctx;
	private List<SavedItem> places;
	/**
	 * Built from the application context rather than from the activity.
	 */
	public ImageLoader imageLoader;

	static class ListViewHolder {
		TextView placesName;
		TextView placesCategory;
		TextView placesAddresses;
		ScalableImageView photo;
		/**
		 * id holds obj_id, which detail requests use; idToDelete holds the saved entry's own id,
		 * which goes to the delete dialog.
		 */
		String id;
		String idToDelete;
		int type;
		String name;
		ImageView catIcon;
	}

	public View.OnClickListener onPlacesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String idToSend = ((ListViewHolder) v.getTag()).id;
			int type = ((ListViewHolder) v.getTag()).type;
			// Stores the tapped entry's name in the shared currentCityName before the download
			// starts.
			DataManager.CurrentData.currentCityName = ((ListViewHolder) v.getTag()).name;
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", idToSend));
			// Extra parameters depend on type. Types 0 and 10 both send the app language and
			// differ only in the type value, normal or business. Types 5 and 8 send source 1 and
			// 2, and any other type sends only id. For example, type 8 with id 42 gives id=42 and
			// source=2.
			if (type == 0) {//atrakcje
				// pl is sent only when the app runs in Polish; any other language sends en.
				if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
					nameValuePairs.add(new BasicNameValuePair("language", "pl"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("language", "en"));
				}
				nameValuePairs.add(new BasicNameValuePair("type", "normal"));
			} else if (type == 5) {
				nameValuePairs.add(new BasicNameValuePair("source", "1"));
			} else if (type == 8) {
				nameValuePairs.add(new BasicNameValuePair("source", "2"));
			} else if (type == 10) {//atrakcje
				if (MethodManager.CurrentData.isPolishLanguageOfApp()) {
					nameValuePairs.add(new BasicNameValuePair("language", "pl"));
				} else {
					nameValuePairs.add(new BasicNameValuePair("language", "en"));
				}
				nameValuePairs.add(new BasicNameValuePair("type", "business"));
			}
			// type goes along so the task picks the matching download and screen.
			new DownloadDetailPlaces(ctx, type).execute(nameValuePairs);
		}
	};

	public View.OnClickListener onBtnCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Deletion uses the saved entry's own id, not the place's obj_id.
			String idToSend = ((ListViewHolder) v.getTag()).idToDelete;
			DialogFragment newFragment = new PickerDeletePlace();
			Bundle bundle = new Bundle();
			bundle.putString("idToSend", idToSend);
			newFragment.setArguments(bundle);
			newFragment.show(ctx.getSupportFragmentManager(), "deleteplacepicker");
		}
	};

	public SavedPlacesListAdapter(FragmentActivity context, List<SavedItem> list) {
		this.ctx = context;
		this.places = list;
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		// Placeholder values; getView reads from places by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewHolder holder;
		SavedItem savedItem = places.get(position);

		if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.row_savedplaces_list, parent, false);

			holder = new ListViewHolder();
			holder.placesName = (TextView) convertView.findViewById(R.id.name);
			holder.placesCategory = (TextView) convertView.findViewById(R.id.cat_text);
			holder.photo = (ScalableImageView) convertView.findViewById(R.id.itemPhoto);
			holder.placesAddresses = (TextView) convertView.findViewById(R.id.addresses);
			holder.catIcon = (ImageView) convertView.findViewById(R.id.cat_icon);

			LinearLayout rowPlaces = (LinearLayout) convertView.findViewById(R.id.row_places_layout);
			rowPlaces.setOnClickListener(onPlacesClick);
			rowPlaces.setTag(holder);

			ImageButton btnClose = (ImageButton) convertView.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(onBtnCloseClick);
			// The button gets the same holder as its tag, so onBtnCloseClick finds idToDelete from
			// the button it receives.
			btnClose.setTag(holder);

			RelativeLayout phLay = (RelativeLayout) convertView.findViewById(R.id.photoStars);
			// The photo area is one third of the screen height, so 1920 px gives 640 px. It is set
			// only when a row is inflated, and reused rows keep it.
			phLay.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.placesName.setText(savedItem.name);
		holder.placesCategory.setText(savedItem.category);

		// An empty address hides the row; VISIBLE must be set again here because a reused row may
		// have been hidden before.
		if (Utils.NotEmpty(savedItem.address)) {
			holder.placesAddresses.setVisibility(View.VISIBLE);
			holder.placesAddresses.setText(savedItem.address);
		} else {
			holder.placesAddresses.setVisibility(View.GONE);
		}
		holder.id = savedItem.obj_id;
		holder.idToDelete = savedItem.id;
		holder.type = savedItem.type;
		holder.name = savedItem.name;

		if (Utils.NotEmpty(savedItem.icon)) {
			holder.catIcon.setImageBitmap(DataManager.CurrentData.GetBitmap(savedItem.icon));
		} else {
			// Clearing the icon keeps a reused row from showing the previous entry's icon.
			holder.catIcon.setImageBitmap(null);
		}
		imageLoader.DisplayImage(savedItem.photoUrl, holder.photo);

		return convertView;
	}

	class DownloadDetailPlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;
		/**
		 * The tapped entry's type, which selects both the download call and the activity to open.
		 */
		int typeOfAction;

		public DownloadDetailPlaces(FragmentActivity ctx, int type) {
			super(ctx);
			this.ctx = ctx;
			typeOfAction = type;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// Types 5 and 8 share DownloadDetailPlaces, and 0 and 10 share
			// DownloadDetailAttractions; their requests differ only in the parameters built in
			// onPlacesClick. Type 9 and unknown types download nothing and return null.
			if (typeOfAction == 0) {
				DataManager.CurrentData.DownloadDetailAttractions(params);
			}
			else if (typeOfAction == 1) {
				DataManager.CurrentData.GetPhotoInfo(params);
			}
			else if (typeOfAction == 2) {
				DataManager.CurrentData.DownloadDetailHotel(params);
			}
			else if (typeOfAction == 3) {
				DataManager.CurrentData.DownloadDetailRestaurants(params);
				}
			else if (typeOfAction == 4) {
				DataManager.CurrentData.GetPanoramaInfo(params);
			}
			else if (typeOfAction == 5) {
				DataManager.CurrentData.DownloadDetailPlaces(params);
			}
			else if (typeOfAction == 6) {
				DataManager.CurrentData.DownloadDetailDeal(params);
			}
			else if (typeOfAction == 7) {
				DataManager.CurrentData.DownloadDetailHolidayRentals(params);}
			else if (typeOfAction == 8) {
				DataManager.CurrentData.DownloadDetailPlaces(params);
			}
			else if (typeOfAction == 10) {
				DataManager.CurrentData.DownloadDetailAttractions(params);
			}
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// Each type opens the screen that matches its download, and only type 1 adds an extra,
			// isFromSavedPlaces, for PhotoDetailsActivity. Type 9 and unknown types open nothing.
			if (typeOfAction == 0) {
				Intent intent = new Intent(ctx, DetailAttractions.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 1) {
				Intent intent = new Intent(ctx, PhotoDetailsActivity.class);
				intent.putExtra("isFromSavedPlaces",true);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 2) {
				Intent intent = new Intent(ctx, DetailHotel.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 3) {
				Intent intent = new Intent(ctx,DetailRestaurants.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 4) {
				Intent intent = new Intent(ctx, PanoramaDetailsActivity.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 5) {
				Intent intent = new Intent(ctx, DetailPlaces.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 6) {
				Intent intent = new Intent(ctx, DetailDeals.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 7) {
				Intent intent = new Intent(ctx, DetailHolidayRental.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 8) {
				Intent intent = new Intent(ctx, DetailPlaces.class);
				ctx.startActivity(intent);
			}
			else if (typeOfAction == 10) {
				Intent intent = new Intent(ctx, DetailAttractions.class);
				ctx.startActivity(intent);
			}

		}
	}
}
