/*
 * Shows hotels as list rows with a name, an optional address, a price, a photo and a five-star
 * rating. Tapping a row sends the hotel's id to DataManager.CurrentData.DownloadDetailHotel
 * through a DownloadDetailHotel task, and when the task succeeds it opens DetailHotel with an
 * Intent that carries no extras. Rows are recycled through a ListViewHolder. The holder is set as
 * the tag of both the row view and its clickable inner layout, so the one shared click listener
 * reads the id from the holder and not from a list position. getView rewrites every bound field,
 * including the id, on each call.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailHotel;
import com.calvaren.placeknow.R;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

 public class HotelAdapter extends BaseAdapter {

	/**
	 * Must be a FragmentActivity, because the adapter uses it for layout inflation, resources,
	 * starting activities and its support fragment manager.
	 */
	private FragmentActivity ctx;
	/**
	 * Held by reference, so getCount reports the list's current size on every call.
	 */
	private List<Hotel> hotels;
	public ImageLoader imageLoader;
	
	
	public HotelAdapter(FragmentActivity ctx, List<Hotel> hotels) {
		this.ctx =ctx;
		this.hotels = hotels;
		// The loader is built from the application context and not from the activity itself.
		imageLoader=new ImageLoader(ctx.getApplicationContext());
	}

	@Override
	public int getCount() {
		return hotels.size();
	}

	/**
	 * Returns null for every position; getView and the click listener read hotels and ids without
	 * it.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * The inflation branch runs only for new views, while the binding after the if runs for both
	 * new and recycled rows. Any value set only conditionally must therefore be reset in its other
	 * branch, which is why the address switches between VISIBLE and GONE.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Hotel hotelItem = hotels.get(position);
		ListViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.row_hotels, parent, false);
			holder = new ListViewHolder();
			
			holder.hotelName =  (TextView) convertView.findViewById(R.id.name);
			holder.hotelAddresses =  (TextView) convertView.findViewById(R.id.addresses);
			holder.hotelPrice = (TextView) convertView.findViewById(R.id.price);
			holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
			holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
			holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
			holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
			holder.star5 = (ImageView) convertView.findViewById(R.id.star5);
			holder.photoHotel = (ScalableImageView) convertView.findViewById(R.id.restauratnsPhoto);
			RelativeLayout rp = (RelativeLayout) convertView.findViewById(R.id.photoStars);
			
			// The photo-and-stars area is a third of the screen height, for example 1920 / 3 = 640
			// px. It is set only at inflation, because recycled views keep their layout params.
			rp.getLayoutParams().height = DataManager.CurrentData.heightScreen/3;
			LinearLayout rowHotel = (LinearLayout)convertView.findViewById(R.id.row_hotels_layout); 
			// The listener and tag are attached once per inflated row; because the tag is the same
			// holder object, later id updates during binding reach the click handler.
			rowHotel.setOnClickListener(onHotelClick);
			rowHotel.setTag(holder);
			
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		
		holder.hotelName.setText(hotelItem.name);
		if (Utils.NotEmpty(hotelItem.address))
		{
			holder.hotelAddresses.setVisibility(View.VISIBLE);
			holder.hotelAddresses.setText(hotelItem.address);
		}
		else
			holder.hotelAddresses.setVisibility(View.GONE);
		// Joins the currency and the minimum rate with a space, for example "EUR" and "120" give
		// "EUR 120". A null field prints as "null".
		holder.hotelPrice.setText(hotelItem.currencycode+" "+hotelItem.minrate);
		// Must be refreshed on every bind, because a recycled row's holder is what the click
		// listener reads.
		holder.id = hotelItem.id;
		
		if (Utils.NotEmpty(hotelItem.photo_url))
		{
			imageLoader.DisplayImage(hotelItem.photo_url, holder.photoHotel);
		}
		else
			// A null address clears the view, so a recycled row drops the earlier hotel's photo.
			imageLoader.DisplayImage(null, holder.photoHotel);
		
		// Takes only the first character: "3" gives 3 and "5*" gives 5. A non-digit first
		// character throws NumberFormatException, an empty string throws
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		switch(Integer.parseInt(hotelItem.stars.substring(0, 1)))
		{
		// Every case sets all five star views, on first and then off, so a recycled row never
		// keeps stars from the previous hotel.
		case 5:
			holder.star1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star3.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star4.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star5.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			break;
		case 4:
			holder.star1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star3.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star4.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star5.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			break;
		case 3:
			holder.star1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star3.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star4.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star5.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			break;	
		case 2:
			holder.star1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star3.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star4.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star5.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			break;	
		case 1:
			holder.star1.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_on));
			holder.star2.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star3.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star4.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			holder.star5.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon_star_off));
			break;	
			// Values outside 1–5, such as 0 for a hotel without stars, show every star off.
			default:
				// Passes the raw stars string, the five star views and the activity to
				// MethodManager.CurrentData.changeStars.
				MethodManager.CurrentData.changeStars(hotelItem.stars, holder.star1, holder.star2, holder.star3, holder.star4, holder.star5, ctx);
				System.out.println("nieprzewidziana sytuacja");
				break;
		}
		
		
		return convertView;
	}
	/**
	 * Replaces whatever is in frameRSLayout with the fragment and tags it with its simple class
	 * name. It adds the transaction to the back stack under that tag, so Back returns to the
	 * previous fragment.
	 */
	public void switchFragmentTo(Fragment fragment)
	{
		String tag = fragment.getClass().getSimpleName();
		ctx.getSupportFragmentManager().beginTransaction().replace(R.id.frameRSLayout, fragment,tag).addToBackStack(tag).commit();
		
	}
	
	/**
	 * Shared by all rows; it depends on the holder having been set as the clicked layout's tag at
	 * inflation, and it sends the hotel id as the single "id" parameter.
	 */
	public OnClickListener onHotelClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String idToSend = ((ListViewHolder) v.getTag()).id; 
			RestInputParams nameValuePair = new RestInputParams();
			nameValuePair.add(new BasicNameValuePair("id", idToSend));
			new DownloadDetailHotel(ctx).execute(nameValuePair);
		}
	};
	
	/**
	 * Task that passes the request parameters to DataManager.CurrentData.DownloadDetailHotel,
	 * shows the error message on failure and opens DetailHotel on success.
	 */
	class DownloadDetailHotel extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {
		/**
		 * Shadows the adapter's own ctx; the click listener passes that same activity in.
		 */
		FragmentActivity ctx;

		public DownloadDetailHotel(FragmentActivity ctx) {
			super(ctx);
			this.ctx = ctx;
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadDetailHotel(params);
			// The result is always null, so HandleCorrectResult must not rely on its argument.
			return null;
		}
		@Override
		public void HandleException(Exception e) {
			
			// Shows the exception's own message text; the message can be null for exceptions built
			// without one.
			Utils.ShowMessage(e.getMessage());
		}
		@Override
		public void HandleCorrectResult(BaseResponse result) {
			
			// No extras are put on the Intent; only the activity class is named.
			Intent i = new Intent(ctx, DetailHotel.class);
			ctx.startActivity(i);
			
			
		}
		
		
	}


	/**
	 * Per-row cache of child views and the bound hotel's id, stored as the tag of the row view and
	 * its clickable layout.
	 */
	static class ListViewHolder {
		TextView hotelName;
		TextView hotelAddresses;
		
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
		TextView hotelPrice;
		ScalableImageView photoHotel;
		TextView onePlus;
		TextView twoPlus;
		TextView threePlus;
		RelativeLayout rPhotoStars;
		String id;
		
	}
}
