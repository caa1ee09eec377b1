package com.calvaren.data;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.placeknow.R;
import com.calvaren.placeknow.RecommendationActivity;
import com.calvaren.placeknow.RecommendedPlacesActivity;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Shows RecommendedPlaces as row_recommendedplaces rows with a city, a country, a flag image,
 * price and time, up to three transport icons and a marker for new places. A tap copies the row's
 * city id and names into DataManager.CurrentData, then starts DownloadInfoAboutCity with a
 * "cityId" parameter. Whether that download succeeds or throws, the task clears twelve static
 * isDownloaded flags on RecommendedPlacesActivity and opens RecommendationActivity. The click
 * listener depends on getView tagging the same ListViewHolder on the clickable layout.
 */
public class RecommendedPlacesAdapter extends BaseAdapter {

    // Context
    private FragmentActivity ctx;

    // List
    private List<RecommendedPlaces> recommendedPlaces;

    public RecommendedPlacesAdapter(FragmentActivity ctx,
            List<RecommendedPlaces> recommendedPlaces) {

        this.ctx = ctx;
        this.recommendedPlaces = recommendedPlaces;
    }

    @Override
    public int getCount() {

        // The row count follows the list's size at each call, since the list is kept by reference.
        return recommendedPlaces.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null for every position; rows read the list directly in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0; the city id is carried in the holder instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecommendedPlaces items = recommendedPlaces.get(position);
        ListViewHolder viewHolder = null;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_recommendedplaces, parent, false);

            viewHolder = new ListViewHolder();

            viewHolder.recommendedCity = (TextView) convertView.findViewById(R.id.recommended_city);
            viewHolder.recommendedCountry = (TextView) convertView.findViewById(R.id.recommended_country);
            viewHolder.recommendedPrice = (TextView) convertView.findViewById(R.id.recommended_price);
            viewHolder.recommendedTime = (TextView) convertView.findViewById(R.id.recommended_time);
            viewHolder.iconCar = (ImageView) convertView.findViewById(R.id.icon_car);
            viewHolder.iconBus = (ImageView) convertView.findViewById(R.id.icon_bus);
            viewHolder.iconAirplane = (ImageView) convertView.findViewById(R.id.icon_airplane);
            viewHolder.isNew = (ImageView) convertView.findViewById(R.id.btnIsNew);
            viewHolder.messengerFlag = (ImageView) convertView.findViewById(R.id.messenger_flag);

            RelativeLayout row_recommendedplaces_layout
                    = (RelativeLayout) convertView.findViewById(R.id.row_recommendedPlaces_layout);
            row_recommendedplaces_layout.setOnClickListener(onRecommendedPlacesClick);

            // The holder is tagged on the clickable layout too, because onRecommendedPlacesClick
            // reads it from the view it receives.
            row_recommendedplaces_layout.setTag(viewHolder);

            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ListViewHolder) convertView.getTag();
        }

        // Each icon is set to VISIBLE or GONE on every bind, so a recycled row never keeps an icon
        // from the place it showed before. GONE also takes the hidden icon out of the layout. The
        // Boolean fields are unboxed here and must not be null.
        if (items.travelCar) {
            viewHolder.iconCar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconCar.setVisibility(View.GONE);
        }

        if (items.travelTrain) {
            viewHolder.iconBus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconBus.setVisibility(View.GONE);
        }

        if (items.travelFlight) {
            viewHolder.iconAirplane.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iconAirplane.setVisibility(View.GONE);
        }

        if (items.isNew) {
            viewHolder.isNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isNew.setVisibility(View.GONE);
        }

        viewHolder.recommendedCity.setText(items.travelToName);
        // The flag bitmap comes from DataManager.CurrentData.GetBitmap, keyed by the travelToFlag
        // string.
        viewHolder.messengerFlag.setImageBitmap(DataManager.CurrentData.GetBitmap(items.travelToFlag));
        viewHolder.recommendedCountry.setText(items.cityCountryName);

        // cityName joins city and country; for example, "Kraków" and "Polska" give "Kraków,
        // Polska". shortName keeps only the city.
        viewHolder.cityName = items.travelToName + ", " + items.cityCountryName;
        viewHolder.shortName = items.travelToName;

        viewHolder.recommendedPrice.setText(items.travelPrice);
        viewHolder.recommendedTime.setText(items.travelTime);
        // cityId and both names are rewritten on every bind, so a recycled row sends the values of
        // the place it shows now.
        viewHolder.cityId = items.travelTo;

        return convertView;

    }

    static class ListViewHolder {

        /**
         * Values copied into DataManager.CurrentData on click and sent as the "cityId" parameter.
         */
        int cityId;

        String cityName;
        String shortName;

        TextView recommendedCity;
        TextView recommendedCountry;
        ImageView messengerFlag;
        ImageView isNew;
        TextView recommendedPrice;
        TextView recommendedTime;
        ImageView iconCar;
        ImageView iconBus;
        ImageView iconAirplane;

    }

    public OnClickListener onRecommendedPlacesClick = new OnClickListener() {

        public void onClick(View v) {
            // The current city id and names are stored before the download starts, so they are
            // already set whether the task succeeds or fails.
            DataManager.CurrentData.currentCityId = ((ListViewHolder) v.getTag()).cityId;

            DataManager.CurrentData.currentCityName = ((ListViewHolder) v.getTag()).cityName;
            DataManager.CurrentData.currentCityShortName = ((ListViewHolder) v.getTag()).shortName;

            RestInputParams inputParams = new RestInputParams();
            // The int id is sent as its decimal string; for example, 17 becomes "17".
            inputParams.add(new BasicNameValuePair("cityId",
                    String.valueOf(((ListViewHolder) v.getTag()).cityId)));

            new DownloadInfoAboutCity(ctx).execute(inputParams);
        }
    };
    
     class DownloadInfoAboutCity extends
            AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        /**
         * The same activity as the outer ctx; it is used to open RecommendationActivity.
         */
        FragmentActivity ctx;

        public DownloadInfoAboutCity(FragmentActivity context) {
            super(context);
            ctx = context;
            
        }

        @Override
        public BaseResponse DoBackgroundWork(RestInputParams... restInputParams) throws Exception {
            
            // Nothing is passed back through the result, which is always null.
            DataManager.CurrentData.DownloadInfoAboutCity(restInputParams);
            return null;
        }

        @Override
        public void HandleException(Exception ex) {

            // Failure runs the same twelve flag resets and opens the same screen as
            // HandleCorrectResult. So a failed download still leads to RecommendationActivity, and
            // no message is shown.
            RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
            RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
            RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
            RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
            RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
            RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
            RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
            RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
            RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;

            Intent i = new Intent(ctx, RecommendationActivity.class);
            ctx.startActivity(i);
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            // The twelve resets here match HandleException one for one; a new flag has to be added
            // to both lists.
            RecommendedPlacesActivity.isDownloadedRecommendedHotels = false;
            RecommendedPlacesActivity.isDownloadedRecommendedAttractions = false;
            RecommendedPlacesActivity.isDownloadedRecommendedHolidayRentals = false;
            RecommendedPlacesActivity.isDownloadedRecommendedCommunity = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPosts = false;
            RecommendedPlacesActivity.isDownloadedRecommendedRestaurants = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPlaces = false;
            RecommendedPlacesActivity.isDownloadedRecommendedThingsToDo = false;
            RecommendedPlacesActivity.isDownloadedRecommendedDeals = false;
            RecommendedPlacesActivity.isDownloadedRecommendedGoodies = false;
            RecommendedPlacesActivity.isDownloadedRecommendedPhotosPanoramas = false;
            RecommendedPlacesActivity.isDownloadedRecommendedHowToGet = false;

            Intent i = new Intent(ctx, RecommendationActivity.class);
            ctx.startActivity(i);

        }
    }

}
