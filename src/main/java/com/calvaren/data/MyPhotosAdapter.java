/*
 * Binds a list of City entries to row_myphoto rows showing the city name, country, photo count and
 * a flag bitmap obtained from DataManager. Each new row gets a holder that is set as the tag of
 * both the row and its clickable inner layout, so one shared click listener can read the tapped
 * row's city id and displayed texts. On a tap the adapter builds a label into the public
 * nameAndCount field and runs DownloadPhotosFromCity. If that task succeeds, it sets DataManager's
 * isFromMyPhotos flag and opens ImageGridActivity with the label.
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
import com.calvaren.placeknow.ImageGridActivity;
import com.calvaren.placeknow.R;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyPhotosAdapter extends BaseAdapter {

    private FragmentActivity ctx;
    private List<City> myPhotos;
    /**
     * Written by the click listener and read later by DownloadPhotosFromCity.HandleCorrectResult,
     * so it holds the label of the most recently tapped row.
     */
    public String nameAndCount;

    public MyPhotosAdapter(FragmentActivity ctx, List<City> myPhotos) {
        this.ctx = ctx;
        this.myPhotos = myPhotos;
    }

    @Override
    public int getCount() {
        return myPhotos.size();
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
     * A recycled convertView already carries its holder and listener, so only a freshly inflated
     * row looks up child views and wires the click. The binding after the if/else runs on every
     * call, so a reused row always shows the current position's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        City myPhotosItem = myPhotos.get(position);

        ListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.row_myphoto, parent, false);

            holder = new ListViewHolder();

            holder.myPhotosCity = (TextView) convertView
                    .findViewById(R.id.row_myPhotos_city);
            holder.myPhotosCountry = (TextView) convertView
                    .findViewById(R.id.row_myPhotos_country);
            holder.myPhotosCount = (TextView) convertView
                    .findViewById(R.id.row_myPhotos_count);
            holder.flag = (ImageView)convertView.findViewById(R.id.flag_myphoto);

            RelativeLayout rowMyPhotos = (RelativeLayout) convertView
                    .findViewById(R.id.row_myPhotos_layout);

            // The listener and tag go on the inner row layout rather than convertView, so
            // view.getTag() in onClick returns this row's holder.
            rowMyPhotos.setOnClickListener(onSeeMyPhotosClick);
            rowMyPhotos.setTag(holder);

            // The same holder on convertView lets the else branch recover it when the row is
            // recycled.
            convertView.setTag(holder);


        } else {
            holder = (ListViewHolder) convertView.getTag();

        }

        // The city id is copied into the holder on every bind, so a recycled row sends the id of
        // the city it shows now, not the one it was first built for.
        holder.modCitiesCityId = myPhotosItem.modCitiesCityId;

        holder.myPhotosCity.setText(myPhotosItem.cityName);
        holder.myPhotosCountry.setText(myPhotosItem.cityCountryName);
        holder.myPhotosCount.setText(myPhotosItem.photoCount);
        holder.flag.setImageBitmap(DataManager.CurrentData.GetBitmap2(myPhotosItem.flagUrl,20,20));
        return convertView;
    }

    /**
     * Caches a row's child views and its city id, so getView avoids repeated findViewById lookups
     * and the click listener can read the row's state from the tag.
     */
    static class ListViewHolder {


        String modCitiesCityId;

        TextView myPhotosCity;

        TextView myPhotosCountry;

        TextView myPhotosCount;

        ImageView flag;
    }

    public View.OnClickListener onSeeMyPhotosClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The label is rebuilt from the TextViews' current text. For example, city "Paris",
            // country "France" and count "12" give "Paris, France (12 photos)" when
            // R.string.photos reads "photos".
            nameAndCount = ((ListViewHolder)view.getTag()).myPhotosCity.getText().toString() + ", " +
                    ((ListViewHolder)view.getTag()).myPhotosCountry.getText().toString() +
                    " (" + ((ListViewHolder)view.getTag()).myPhotosCount.getText().toString() +
                    " " + ctx.getString(R.string.photos) + ")";

            RestInputParams params = new RestInputParams();
            // Only the city id is sent, under the key "id".
            params.add(new BasicNameValuePair("id", ((ListViewHolder)view.getTag()).modCitiesCityId));

            // Navigation does not happen here; it waits for the task's success handler, so a
            // failed download leaves the user on this list.
            new DownloadPhotosFromCity(ctx).execute(params);

        }
    };

    /**
     * Asks DataManager to fetch the chosen city's photos off the UI path. It reports an error by
     * its message, and on success opens the image grid.
     */
    class DownloadPhotosFromCity extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        public DownloadPhotosFromCity(FragmentActivity ctx) {
            super(ctx);

        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
            // The return value is always null, so nothing from the download travels through it.
            DataManager.CurrentData.DownloadPhotosFromCity(params);
            return null;
        }

        @Override
        public void HandleException(Exception exception) {
            // Only the exception's message text is shown.
            Utils.ShowMessage(exception.getMessage());
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {
            // The flag is set before the activity is started, so it is already in place when
            // ImageGridActivity starts.
            DataManager.CurrentData.isFromMyPhotos = true;
            Intent intent = new Intent(ctx, ImageGridActivity.class);
            // The label comes from the outer adapter's field and is sent under the key
            // "NameAndCount".
            intent.putExtra("NameAndCount", nameAndCount);
            ctx.startActivity(intent);
        }



    }
}
