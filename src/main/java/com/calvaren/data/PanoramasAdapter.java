/*
 * Binds Panoramas entries to row_panoramas rows that show pan_data as text and load the thumbnail
 * through ImageLoader. Each new row sets its photo container's height to a quarter of
 * DataManager's heightScreen. It also tags both the row and its clickable inner layout with a
 * holder carrying the panorama id. A tap sends that id to DataManager.GetPanoramaInfo in a
 * background task, and on success opens PanoramaDetailsActivity with no extras.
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
import com.calvaren.placeknow.PanoramaDetailsActivity;
import com.calvaren.placeknow.R;
import com.calvaren.tools.ScalableImageView;
import com.calvaren.tools.Utils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PanoramasAdapter extends BaseAdapter {

    private FragmentActivity ctx;
    private List<Panoramas> panoramas;
    /**
     * Created once in the constructor from the application context, then used by every getView
     * call.
     */
    public ImageLoader imageLoader;

    public PanoramasAdapter(FragmentActivity ctx, List<Panoramas> panoramas) {
        this.ctx = ctx;
        this.panoramas = panoramas;

        imageLoader = new ImageLoader(ctx.getApplicationContext());

    }

    @Override
    public int getCount() {
        return panoramas.size();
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
     * holder from its tag, and the text, id and image are rebound on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Panoramas panoramasItem = panoramas.get(position);

        ListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.row_panoramas, parent, false);

            holder = new ListViewHolder();

            holder.itemText = (TextView) convertView
                    .findViewById(R.id.name);


            holder.photo = (ScalableImageView)convertView.findViewById(R.id.itemPhoto);

            RelativeLayout rp = (RelativeLayout)convertView.findViewById(R.id.photoStars);
            ViewGroup.LayoutParams paramsP = rp.getLayoutParams();
            // The height is set only at first inflate and kept when the row is recycled. Integer
            // division drops any remainder: a heightScreen of 1920 gives 480, and 1000 gives 250.
            paramsP.height = DataManager.CurrentData.heightScreen/4;



            LinearLayout item = (LinearLayout) convertView
                    .findViewById(R.id.row_hotels_layout);

            // The listener and holder sit on the inner layout, so view.getTag() in onClick returns
            // this row's holder.
            item.setOnClickListener(onItemClick);
            item.setTag(holder);

            convertView.setTag(holder);


        } else {
            holder = (ListViewHolder) convertView.getTag();

        }

        holder.itemText.setText(panoramasItem.pan_data);

        // The id is rewritten on every bind, so a recycled row sends the panorama it currently
        // shows.
        holder.id = panoramasItem.pan_id;


        if (Utils.NotEmpty(panoramasItem.thumbnail)) {

            imageLoader.DisplayImage(panoramasItem.thumbnail, holder.photo);
        } else {
            // A null address clears the view, so a recycled row drops the earlier thumbnail.
            imageLoader.DisplayImage(null, holder.photo);
        }


        return convertView;
    }


    static class ListViewHolder {

        String id;

        TextView itemText;

        ScalableImageView photo;

    }



    public View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The id comes from the tapped row's holder, filled during the latest getView for that
            // row.
            String idToSend = ((ListViewHolder)view.getTag()).id;

            RestInputParams params = new RestInputParams();
            params.add(new BasicNameValuePair("id", idToSend));
            new DownloadDetailPanoramas(ctx).execute(params);

        }
    };


    /**
     * The task keeps its own ctx, assigned after super(ctx). Inside the task this field shadows
     * the adapter's ctx, and HandleCorrectResult uses it to start PanoramaDetailsActivity.
     */
    class DownloadDetailPanoramas extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        public DownloadDetailPanoramas(FragmentActivity ctx) {
            super(ctx);
            this.ctx=ctx;
        }
        FragmentActivity ctx;
        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {

            // The return value is always null, so nothing from the request travels through it.
            DataManager.CurrentData.GetPanoramaInfo(params);
            return null;
        }


        @Override
        public void HandleException(Exception exception) {

            // Only the exception's message text is shown.
            Utils.ShowMessage(exception.getMessage());

        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            // The intent carries no extras, so the chosen panorama is not passed to
            // PanoramaDetailsActivity through it.
            Intent intent = new Intent(ctx, PanoramaDetailsActivity.class);
            ctx.startActivity(intent);

        }
    }
}
