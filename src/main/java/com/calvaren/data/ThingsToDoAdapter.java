/*
 * Binds a list of tours to ListView rows. When a row is tapped, it downloads that tour's details
 * in the background and then opens the DetailThingsToDo screen. getView writes the item's id and
 * source into the row's ListViewHolder, which is also the tag of the clickable row layout, so
 * onThingsToDoClick reads the values of whatever item the row currently shows. The click builds id
 * and source request parameters and passes them to DownloadDetailThingsToDo, whose background step
 * calls DataManager.CurrentData.DownloadDetailThingsToDo.
 */
package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.DetailThingsToDo;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ThingsToDoAdapter extends BaseAdapter {
	
	private FragmentActivity ctx;
	private List<ThingsToDo> thingsToDo;
	public ImageLoader imageLoader; 
	
	public ThingsToDoAdapter(FragmentActivity ctx, List<ThingsToDo> thingsToDo) {
		this.ctx = ctx;
		this.thingsToDo = thingsToDo;
        this.imageLoader = new ImageLoader(ctx.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return thingsToDo.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Besides views, the holder carries the bound item's id and source for the click handler.
	 */
	static class ListViewHolder {
		TextView name, price;
		TextView time, start;
		ScalableImageView photo;
		LinearLayout menuTime, menuStart;
		String id,source;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		ThingsToDo thingsToDoItem = thingsToDo.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_things_to_do, parent,
					false);

			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.recommended_time);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.start = (TextView) convertView.findViewById(R.id.recommended_start);
			holder.photo = (ScalableImageView)convertView.findViewById(R.id.restauratnsPhoto);
			holder.menuStart = (LinearLayout)convertView.findViewById(R.id.start);
			holder.menuTime = (LinearLayout)convertView.findViewById(R.id.timeV);

			
	        // Sets the photo area to a third of the screen height by integer division, so
	        // heightScreen 1920 gives 640; this runs only when a row is first inflated.
	        RelativeLayout rp = (RelativeLayout)convertView.findViewById(R.id.photoStars);
	        android.view.ViewGroup.LayoutParams params = rp.getLayoutParams();
	        params.height = DataManager.CurrentData.heightScreen/3;
	        
			LinearLayout rowThingsToDo = (LinearLayout) convertView
					.findViewById(R.id.row_thingstodo_layout);
			// The listener sits on the inner row layout, and the same holder is its tag, which is
			// what onClick casts.
			rowThingsToDo.setOnClickListener(onThingsToDoClick);
			rowThingsToDo.setTag(holder);

			convertView.setTag(holder);
		}else{
			holder = (ListViewHolder) convertView.getTag();
		}

		

		holder.name.setText(thingsToDoItem.tourName);
		// Visibility is set in both branches because a recycled row may still show or hide the
		// menu as it did for its earlier item.
		if(Utils.NotEmpty(thingsToDoItem.duration)){
			holder.menuTime.setVisibility(View.VISIBLE);
			holder.time.setText(thingsToDoItem.duration);
		}else{
			holder.menuTime.setVisibility(View.GONE);
		}
		
		if(Utils.NotEmpty(thingsToDoItem.startingTime)){
			holder.menuStart.setVisibility(View.VISIBLE);
			holder.start.setText(thingsToDoItem.startingTime);
		}else{
			holder.menuStart.setVisibility(View.GONE);
		}
		// Concatenation turns a null price or currency into the text null; "25" and "EUR" give "25
		// EUR".
		holder.price.setText(thingsToDoItem.minPrice + " " + thingsToDoItem.currency);
		// Refreshed on every bind so a recycled row's click sends the current item's values.
		holder.id = thingsToDoItem.id;
		holder.source = thingsToDoItem.source;
		
		if (Utils.NotEmpty(thingsToDoItem.bigImage)){
			imageLoader.DisplayImage(thingsToDoItem.bigImage, holder.photo);
        }else{
			// A null address clears the view, so a recycled row drops the earlier item's photo.
			imageLoader.DisplayImage(null, holder.photo);
        }
		return convertView;
	}
	
	public View.OnClickListener onThingsToDoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// v is the row layout, whose tag was set to the holder when the row was inflated.
			String idToSend = ((ListViewHolder) v.getTag()).id;
			String sourceToSend = ((ListViewHolder) v.getTag()).source;
	    	RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("id", idToSend));
			nameValuePairs.add(new BasicNameValuePair("source", sourceToSend));
			// Each tap starts a new task, which gets the activity for its base class and for
			// starting the detail screen.
			new DownloadDetailThingsToDo(ctx).execute(nameValuePairs);
		}
	};
	

    class DownloadDetailThingsToDo extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        FragmentActivity ctx;

        public DownloadDetailThingsToDo(FragmentActivity ctx) {
            super(ctx);
            this.ctx = ctx;
        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
        	// The download's return is not used; null is returned and HandleCorrectResult ignores
        	// its argument.
        	DataManager.CurrentData.DownloadDetailThingsToDo(params);
            return null;
        }

        @Override
        public void HandleException(Exception e) {
            Utils.ShowMessage(e.getMessage());
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {
        	// The intent carries no extras, so nothing about the tour is passed with it.
        	Intent intent1 = new Intent(ctx, DetailThingsToDo.class);
    		ctx.startActivity(intent1);
        }
    }

}
