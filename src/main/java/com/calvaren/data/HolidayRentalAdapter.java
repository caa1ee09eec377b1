/*
 * Shows a list of HolidayRental items as rows with name, minimum daily price, bedroom, bed and
 * bathroom counts and a photo. Tapping a row opens the rental's detail screen. getView caches each
 * row's views in a ListViewHolder tagged on the row layout. The listener takes the rental's fk_id
 * from that holder, sends it as the id parameter to a background download, and on success starts
 * DetailHolidayRental. The photo height comes from DataManager.CurrentData.heightScreen, which
 * must be set before the first row is inflated.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailHolidayRental;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HolidayRentalAdapter extends BaseAdapter {
	private FragmentActivity ctx;
	private List<HolidayRental> holidayRental;

	public ImageLoader imageLoader;

	public OnClickListener onHolidayRentalClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The holder gets the current rental's fk_id on every bind, so a recycled row sends
			// the id it now shows.
			String idToSend = ((ListViewHolder) v.getTag()).id;
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", idToSend));
			new DownloadDetailHolidayRentals(ctx).execute(nameValuePairs);
		}
	};

	public HolidayRentalAdapter(FragmentActivity ctx, List<HolidayRental> holidayRental) {
		super();
		this.ctx = ctx;
		this.holidayRental = holidayRental;
		imageLoader = new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return holidayRental.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read the list directly; every position gives null here and id 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ListViewHolder {
		/**
		 * prizeLay wraps the price text and is shown or hidden as a whole.
		 */
		TextView  name, price, room, bed, bathroom;
		TextView  addresses;
		String id;

		ScalableImageView photo;
		LinearLayout prizeLay;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		HolidayRental holidayRentalItem = holidayRental.get(position);
		// The layout, listener and photo height are set only for a new row; recycled rows keep
		// them.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.row_holiday_rentals, parent, false);
			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.room = (TextView) convertView.findViewById(R.id.roomN);
			holder.bed = (TextView) convertView.findViewById(R.id.bedN);
			holder.bathroom = (TextView) convertView.findViewById(R.id.kitchenN);
			holder.photo = (ScalableImageView) convertView.findViewById(R.id.holidayRentalsPhoto);
			holder.prizeLay = (LinearLayout) convertView.findViewById(R.id.priceV);
			
			// Photo area takes a third of the screen height
			RelativeLayout rp=(RelativeLayout)	convertView.findViewById(R.id.photoStars);
			ViewGroup.LayoutParams lp =rp.getLayoutParams();
			// Integer division: a screen height of 1920 gives 640, and 1000 gives 333.
			lp.height=DataManager.CurrentData.heightScreen/3;
			
			
			LinearLayout rowHolidayRental = (LinearLayout) convertView.findViewById(R.id.row_holiday_rental_layout);
			rowHolidayRental.setOnClickListener(onHolidayRentalClick);
			rowHolidayRental.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		// details and rates are read without checks, so both must be non-null for every item.
		holder.name.setText(holidayRentalItem.details.name);

		
		// The price shows only for non-empty, non-zero number text, with or without decimals.
		// Double.valueOf throws NumberFormatException on other text. For example, currency "EUR"
		// and rate "85" show "EUR 85".
		if (Utils.NotEmpty(holidayRentalItem.rates.day_min_rate)) {
			double minRate = Double.valueOf(holidayRentalItem.rates.day_min_rate);
			if (minRate != 0) {
				holder.prizeLay.setVisibility(View.VISIBLE);
				// The raw text is shown, not the parsed number, so "85.50" stays "85.50"; "0" or
				// "0.00" parse to zero and hide the price.
				holder.price.setText(holidayRentalItem.details.currency + " " + holidayRentalItem.rates.day_min_rate);
			}
			else holder.prizeLay.setVisibility(View.GONE);
		} else
			holder.prizeLay.setVisibility(View.GONE);

		// Missing counts show "?" so the previous row's value is not left behind.
		if (Utils.NotEmpty(holidayRentalItem.details.bedroom_count)) holder.room.setText(holidayRentalItem.details.bedroom_count);
		else holder.room.setText("?");

		// bed is package-private in HolidayRental and is read here from the same package.
		if (Utils.NotEmpty(holidayRentalItem.bed)) holder.bed.setText(holidayRentalItem.bed);
			else holder.bed.setText("?");
		
		if (Utils.NotEmpty(holidayRentalItem.details.bathroom_count)) holder.bathroom.setText(holidayRentalItem.details.bathroom_count);
		else holder.bathroom.setText("?");

		
		if (Utils.NotEmpty(holidayRentalItem.photo_url)) {
			
			imageLoader.DisplayImage(holidayRentalItem.photo_url, holder.photo);
		} else {
			// A null address clears the view, so a recycled row drops the earlier rental's photo.
			imageLoader.DisplayImage(null, holder.photo);
		}

		// fk_id is the id sent when the row is tapped.
		holder.id = holidayRentalItem.fk_id;

		return convertView;
	}

	/**
	 * Downloads one rental's details in the background; success opens DetailHolidayRental and
	 * failure shows the exception message.
	 */
	class DownloadDetailHolidayRentals extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		FragmentActivity ctx;

		public DownloadDetailHolidayRentals(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			// Returns null; HandleCorrectResult ignores its argument.
			DataManager.CurrentData.DownloadDetailHolidayRentals(params);
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			Intent intent = new Intent(ctx, DetailHolidayRental.class);
			ctx.startActivity(intent);
		}
	}

}
