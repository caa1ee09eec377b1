/*
 * Shows travel routes as rows that cannot be selected, each with a name, a price, a time, a strip
 * of transport icons and one SingleActionView per segment. The name, price and time come from the
 * list passed in. The icons and segments come from DataManager.CurrentData.routesList.routes at
 * the same position, so both lists must be in the same order and the routes list must be at least
 * as long. Both containers are cleared before refilling, because a recycled row still holds its
 * earlier children.
 */
package com.calvaren.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaren.placeknow.R;
import com.calvaren.tools.SingleActionView;

import java.util.List;

public class HowToGetAdapter extends BaseAdapter {
	
	private FragmentActivity ctx;
	private List<Route> route;
	
	/**
	 * Keeps the list by reference, and getCount reads its size on every call.
	 */
	public HowToGetAdapter(FragmentActivity ctx, List<Route> route	) {
		this.ctx =ctx;
		this.route = route;
	}

	@Override
	public int getCount() {
		return route.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns false for every position, so rows ignore taps and show no selection.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Route item = route.get(position);
		ListViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.row_howtoget_parent, parent, false); 
			holder = new ListViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.optionName);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.icons = (LinearLayout) convertView.findViewById(R.id.rec_icon_group);
			holder.segments = (LinearLayout) convertView.findViewById(R.id.segments);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		

		holder.name.setText(item.name);
		holder.price.setText(item.price);
		holder.time.setText(item.time);
		
		// The three drawables are loaded again on each bind and reused for every icon of that type
		// in the row.
		Drawable car = ctx.getResources().getDrawable(R.drawable.icon_car);
		Drawable flight = ctx.getResources().getDrawable(R.drawable.icon_airplane);
		Drawable train = ctx.getResources().getDrawable(R.drawable.icon_train);
		holder.icons.removeAllViews();
		
		// Names are matched exactly and case-sensitively against "car", "flight", "train" and
		// "bus", and "bus" reuses the car icon.
		for ( Transport itemTransport : DataManager.CurrentData.routesList.routes.get(position).transport) {
			
			 if ( itemTransport.name.equals( "car" ) ){
				ImageView imageView = new ImageView(ctx); 
				imageView.setBackgroundDrawable(car); 
				holder.icons.addView(imageView);
			 } 
			 else if ( itemTransport.name.equals( "flight" ) ){
				 ImageView imageView = new ImageView(ctx); 
				imageView.setBackgroundDrawable(flight); 
				holder.icons.addView(imageView);
			 } 
			 else if ( itemTransport.name.equals( "train" ) ){
				 ImageView imageView = new ImageView(ctx); 
				imageView.setBackgroundDrawable(train); 
				holder.icons.addView(imageView);
			 } 
			 else if ( itemTransport.name.equals( "bus" ) ){
				 ImageView imageView = new ImageView(ctx); 
					imageView.setBackgroundDrawable(car); 
					holder.icons.addView(imageView);
				 } 
			 else
			 {
				 // Any other transport name adds no icon to the row.
				 ImageView imageView = new ImageView(ctx); 
				 holder.icons.removeView(imageView);
			 }
			} 
		
		holder.segments.removeAllViews();
		// New SingleActionView objects are created for every segment on each bind; only the
		// container view is recycled.
		for ( Segment itemSegment : DataManager.CurrentData.routesList.routes.get(position).segments) {
			SingleActionView c = new SingleActionView(ctx);
			c.setAction(itemSegment);
			holder.segments.addView(c);
		}
		
	
		
		return convertView;
	}


	/**
	 * Per-row cache of the three text views and the two containers that getView refills.
	 */
	static class ListViewHolder {
		TextView name;
		TextView price;
		TextView time;
		LinearLayout icons;
		LinearLayout segments;
	
	}
}
