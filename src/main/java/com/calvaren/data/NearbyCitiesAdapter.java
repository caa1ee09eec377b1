/*
 * Binds NearbyCities entries to row_nearbycities rows showing the city, country and flag. A tap
 * opens SearchPlaceCityBoardActivity. getView stores the geonameid and a "city, country" label in
 * the row's holder, which is the tag of both the row and its clickable inner layout. The click
 * listener reads both values back from that tag and puts them in the intent as "cityId" and
 * "addresses". A tap makes no network call; it only builds and sends the intent.
 */
package com.calvaren.data;

import android.app.Activity;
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

import com.calvaren.placeknow.R;
import com.calvaren.placeknow.SearchPlaceCityBoardActivity;

import java.util.List;

public class NearbyCitiesAdapter extends BaseAdapter {

    private Activity ctx;
    private List<NearbyCities> nearbyCities;
    public NearbyCitiesAdapter(FragmentActivity ctx, List<NearbyCities> nearbyCities) {
        this.ctx = ctx;
        this.nearbyCities = nearbyCities;

    }

    @Override
    public int getCount() {
        return nearbyCities.size();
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
     * Only a newly inflated row looks up its child views and attaches the listener. A recycled
     * convertView supplies its holder from its tag, and the binding below runs on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        NearbyCities nearbyCitiesItem = nearbyCities.get(position);

        ListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.row_nearbycities, parent, false);

            holder = new ListViewHolder();

            holder.savedNearbyCity = (TextView) convertView
                    .findViewById(R.id.row_nearby_city);
            holder.savedNearbyCountry = (TextView) convertView
                    .findViewById(R.id.row_nearby_country);
            holder.flag = (ImageView)convertView.findViewById(R.id.flag_nearby);

            RelativeLayout nearbyItem = (RelativeLayout) convertView
                    .findViewById(R.id.row_nearby_layout);

            // The listener and holder are attached to the inner layout, so v.getTag() in onClick
            // yields this row's holder.
            nearbyItem.setOnClickListener(onNearbyCitiesClick);
            nearbyItem.setTag(holder);

            convertView.setTag(holder);


        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        holder.savedNearbyCity.setText(nearbyCitiesItem.name);
        holder.savedNearbyCountry.setText(nearbyCitiesItem.countryName);
        holder.flag.setImageBitmap(DataManager.CurrentData.GetBitmap(nearbyCitiesItem.cityFlag));
        // id and city are rewritten on every bind, so a recycled row carries the data of its
        // current position. For example, name "Lyon" with countryName "France" gives city "Lyon,
        // France".
        holder.id = nearbyCitiesItem.geonameid;
        holder.city = nearbyCitiesItem.name + ", " + nearbyCitiesItem.countryName;
        return convertView;
    }

    /**
     * Holds a row's view references plus the id and label that the click listener sends.
     */
    static class ListViewHolder {



        String id;
        String city;

        TextView savedNearbyCity;

        TextView savedNearbyCountry;


        ImageView flag;


    }



    public View.OnClickListener onNearbyCitiesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ctx, SearchPlaceCityBoardActivity.class);
            // The key "addresses" carries the combined "city, country" label from the holder, not
            // a list.
            intent.putExtra("addresses", ((ListViewHolder)v.getTag()).city);
            intent.putExtra("cityId", ((ListViewHolder)v.getTag()).id);
            ctx.startActivity(intent);
        }
    };


}
