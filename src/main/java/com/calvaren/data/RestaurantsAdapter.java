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
import com.calvaren.placeknow.DetailRestaurants;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Lists Restaurants as row_restaurants rows with a name, an address, a category and a photo loaded
 * through one ImageLoader. A tap on a row reads the restaurant id from the ListViewHolder tagged
 * on the clickable layout and sends it as the "id" parameter to DownloadDetailRestaurant. That
 * task calls DataManager.CurrentData.DownloadDetailRestaurants in the background and then opens
 * DetailRestaurants, or shows the exception message if it throws.
 */
public class RestaurantsAdapter extends BaseAdapter {

	// Context
	private FragmentActivity ctx;

	// List
	private List<Restaurants> restaurants;

	/**
	 * Created once per adapter from the application context and shared by every row.
	 */
	public ImageLoader imageLoader;

	public RestaurantsAdapter(FragmentActivity ctx,
			List<Restaurants> restaurants) {
		this.ctx = ctx;
		this.restaurants = restaurants;
		imageLoader = new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {

		return restaurants.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position; getView reads the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Restaurants items = restaurants.get(position);
		ListViewHolder viewHolder = null;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_restaurants, parent,
					false);

			viewHolder = new ListViewHolder();

			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.addresses = (TextView) convertView
					.findViewById(R.id.addresses);
			viewHolder.cat = (TextView) convertView.findViewById(R.id.detailB1);

			viewHolder.photo = (ScalableImageView) convertView
					.findViewById(R.id.restauratnsPhoto);

			RelativeLayout rp = (RelativeLayout) convertView
					.findViewById(R.id.photoStars);
			// Sets the photo area to a third of DataManager.CurrentData.heightScreen using integer
			// division; for example, 1920 gives 640 and 1000 gives 333. This is done only when a
			// row is inflated, so reused rows keep the height they were given.
			rp.getLayoutParams().height = DataManager.CurrentData.heightScreen / 3;

			LinearLayout restaurntsLayout = (LinearLayout) convertView
					.findViewById(R.id.row_restaurants_layout);
			restaurntsLayout.setOnClickListener(onRestaurantsClick);

			// The holder is also tagged on the clickable layout, because onRestaurantsClick reads it
			// from the clicked view.
			restaurntsLayout.setTag(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListViewHolder) convertView.getTag();
		}

		viewHolder.name.setText(items.name);
		viewHolder.addresses.setText(items.address);
		viewHolder.cat.setText(items.cat_name);
		// The id is rewritten on every bind, so a recycled row sends the id of the restaurant it
		// shows now.
		viewHolder.id = items.id;

		// If imgUrl fails Utils.NotEmpty, the row loads DataManager.CurrentData.urlNo instead.
		// Either way an image is requested, so a recycled row gets its photo replaced.
		if (Utils.NotEmpty(items.imgUrl)) {
			imageLoader.DisplayImage(items.imgUrl, viewHolder.photo);
		} else {
			imageLoader.DisplayImage(DataManager.CurrentData.urlNo,
					viewHolder.photo);
		}

		return convertView;

	}

	static class ListViewHolder {

		String id;
		TextView name;
		TextView addresses;
		TextView cat;
		ScalableImageView photo;

	}

	public OnClickListener onRestaurantsClick = new OnClickListener() {

		public void onClick(View v) {
			String sendIdRestaurants;
			// The string id is sent as it is, with no conversion.
			sendIdRestaurants = ((ListViewHolder) v.getTag()).id;

			RestInputParams inputParams = new RestInputParams();
			inputParams
					.add(new BasicNameValuePair("id", sendIdRestaurants));

			new DownloadDetailRestaurant(ctx).execute(inputParams);
		}
	};

	class DownloadDetailRestaurant extends
			AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		FragmentActivity ctx;

		public DownloadDetailRestaurant(FragmentActivity context) {
			super(context);
			ctx = context;

		}

		@Override
		public BaseResponse DoBackgroundWork(
				RestInputParams... restInputParams) throws Exception {

			DataManager.CurrentData.DownloadDetailRestaurants(restInputParams);
			// Nothing from the download is passed back, so the result is always null.
			return null;
		}

		@Override
		public void HandleException(Exception ex) {
			// Shows only the exception message, and no screen is opened.
			Utils.ShowMessage(ex.getMessage());
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {

			// Opens DetailRestaurants with no extras; the result argument is not read.
			Intent i = new Intent(ctx, DetailRestaurants.class);
			ctx.startActivity(i);
		}
	}

}
