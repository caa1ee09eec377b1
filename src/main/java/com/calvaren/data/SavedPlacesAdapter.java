/*
 * Lists one row per city of saved entries, and on a row tap downloads that city's saved list
 * before opening SavedPlacesList. getView inflates or reuses a row, keeps its views in a
 * ListViewHolder and refreshes it from the current SavedPlaces. That holder is the tag of both the
 * row and its clickable layout. The click listener reads the city id and row position from the
 * holder, stores the position in choosenCity and starts DownloadListForCity. On success, that task
 * passes choosenCity on as an intent extra.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.R;
import com.calvaren.placeknow.SavedPlacesList;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SavedPlacesAdapter extends BaseAdapter {

	private FragmentActivity ctx;
	private List<SavedPlaces> savedPlaces;
	/**
	 * Position of the last tapped row, as a string. The click listener writes it and
	 * HandleCorrectResult reads it, so a second tap before the first download finishes replaces
	 * it.
	 */
	String choosenCity;

	public SavedPlacesAdapter(FragmentActivity context, List<SavedPlaces> savedPlaces) {
		this.ctx = context;
		this.savedPlaces = savedPlaces;
	}

	@Override
	public int getCount() {
		return savedPlaces.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders; getView reads rows from savedPlaces by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		SavedPlaces savedPlacesItem = savedPlaces.get(position);

		if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.row_savedplaces, parent, false);

			holder = new ListViewHolder();
			holder.savedPlacesCity = (TextView) convertView.findViewById(R.id.row_savedPlaces_city);
			holder.savedPlacesCountry = (TextView) convertView.findViewById(R.id.row_savedPlaces_country);
			holder.savedPlacesCount = (TextView) convertView.findViewById(R.id.row_savedPlaces_count);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag_savedPlaces);

			RelativeLayout rowSavedPlaces = (RelativeLayout) convertView.findViewById(R.id.row_savedPlaces_layout);
			rowSavedPlaces.setOnClickListener(onSavedPlacesClick);
			// The clickable layout gets the holder too, because the listener receives that layout
			// as v and reads cityId and position from its tag.
			rowSavedPlaces.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.savedPlacesCity.setText(savedPlacesItem.cityName);
		holder.savedPlacesCountry.setText(savedPlacesItem.countryName);
		holder.savedPlacesCount.setText(savedPlacesItem.placesCount);
		holder.flag.setImageBitmap(DataManager.CurrentData.GetBitmap(savedPlacesItem.countryFlag));
		// Rewritten on every bind, so a reused row's tap uses the city it shows now, not the one
		// it was inflated for.
		holder.cityId = savedPlacesItem.cityId;
		holder.position = String.valueOf(position);

		return convertView;
	}

	static class ListViewHolder {
		TextView savedPlacesCity;
		TextView savedPlacesCountry;
		TextView savedPlacesCount;
		String cityId;
		String position;
		ImageView flag;
	}

	public View.OnClickListener onSavedPlacesClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String idToSend = ((ListViewHolder) v.getTag()).cityId;
			choosenCity = ((ListViewHolder) v.getTag()).position;
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", idToSend));
			nameValuePairs.add(new BasicNameValuePair("beginRow", "0"));
			new DownloadListForCity(ctx).execute(nameValuePairs);
		}
	};

	class DownloadListForCity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadListForCity(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadSavedPlaceListForCity(params);
			// Returns null; HandleCorrectResult ignores its argument and relies on the shared
			// choosenCity instead.
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(R.string.nodata);

		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent intent = new Intent(ctx, SavedPlacesList.class);
			intent.putExtra("choosenCity",choosenCity);
			ctx.startActivity(intent);
		}
	}
}
