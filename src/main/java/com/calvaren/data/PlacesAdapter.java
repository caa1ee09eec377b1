/*
 * Binds Places entries to row_places rows showing the name, category and a photo loaded by
 * ImageLoader. At first inflate, each row's photo container is sized to a third of DataManager's
 * heightScreen. A holder with the place's id and source becomes the tag of both the row and its
 * clickable inner layout. A tap sends id and source to DataManager.DownloadDetailPlaces in a
 * background task, and on success opens DetailPlaces with no extras.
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
import com.calvaren.placeknow.DetailPlaces;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PlacesAdapter extends BaseAdapter {

    private FragmentActivity ctx;
    private List<Places> places;
    /**
     * Created once in the constructor from the application context, then used by every getView
     * call.
     */
    public ImageLoader imageLoader;

    public PlacesAdapter(FragmentActivity ctx, List<Places> places) {
        this.ctx = ctx;
        this.places = places;

        imageLoader = new ImageLoader(ctx.getApplicationContext());

    }

    @Override
    public int getCount() {
        return places.size();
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
     * Only a newly inflated row is looked up, sized and wired. A recycled convertView brings its
     * holder from its tag, and all row data is rebound on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Places placesItem = places.get(position);

        ListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.row_places, parent, false);

            holder = new ListViewHolder();

            holder.placesName = (TextView) convertView
                    .findViewById(R.id.name);
            holder.placesCategory = (TextView) convertView
                    .findViewById(R.id.category);

            holder.photo = (ScalableImageView)convertView.findViewById(R.id.restauratnsPhoto);

            RelativeLayout rp = (RelativeLayout)convertView.findViewById(R.id.photoStars);
            ViewGroup.LayoutParams paramsP = rp.getLayoutParams();
            // The height is set once per inflated row and kept when the row is recycled. Integer
            // division drops any remainder: a heightScreen of 1920 gives 640, and 1000 gives 333.
            paramsP.height = DataManager.CurrentData.heightScreen/3;

            LinearLayout item = (LinearLayout) convertView
                    .findViewById(R.id.row_places_layout);

            // The listener and holder sit on the inner layout, so view.getTag() in onClick returns
            // this row's holder.
            item.setOnClickListener(onPlacesClick);
            item.setTag(holder);

            convertView.setTag(holder);


        } else {
            holder = (ListViewHolder) convertView.getTag();

        }

        holder.placesName.setText(placesItem.name);

        holder.placesCategory.setText(placesItem.catName);

        // id and source are rewritten on every bind, so a recycled row sends the place it
        // currently shows.
        holder.id = placesItem.id;

        holder.source = placesItem.source;


        // A row without imgUrl still loads an image, DataManager's urlNo, so the photo view gets
        // an address on every bind.
        if (Utils.NotEmpty(placesItem.imgUrl)) {

            imageLoader.DisplayImage(placesItem.imgUrl, holder.photo);
        } else {

            imageLoader.DisplayImage(DataManager.CurrentData.urlNo, holder.photo);
        }


        return convertView;
    }


    /**
     * Holds a row's view references plus the id and source that the click listener sends.
     */
    static class ListViewHolder {

        String id;

        String source;

        TextView placesName;

        TextView placesCategory;

        ScalableImageView photo;

    }


    public View.OnClickListener onPlacesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String idToSend = ((ListViewHolder)view.getTag()).id;
            String source = ((ListViewHolder)view.getTag()).source;
            // Both values from the tapped row are sent, under the keys "id" and "source".
            RestInputParams params = new RestInputParams();
            params.add(new BasicNameValuePair("id", idToSend));
            params.add(new BasicNameValuePair("source", source));
            new DownloadDetailPlaces(ctx).execute(params);
        }
    };

    /**
     * The task keeps its own ctx, assigned after super(ctx). Inside the task this field shadows
     * the adapter's ctx, and HandleCorrectResult uses it to start DetailPlaces.
     */
    class DownloadDetailPlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        public DownloadDetailPlaces(FragmentActivity ctx) {
            super(ctx);
            this.ctx=ctx;
        }
FragmentActivity ctx;
        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
            // The return value is always null, so nothing from the request travels through it.
            DataManager.CurrentData.DownloadDetailPlaces(params);
            return null;
        }


        @Override
        public void HandleException(Exception exception) {

            // Only the exception's message text is shown.
            Utils.ShowMessage(exception.getMessage());

        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            // The intent carries no extras, so the chosen place is not passed to DetailPlaces
            // through it.
            Intent intent = new Intent(ctx, DetailPlaces.class);
            ctx.startActivity(intent);

        }
    }

}
