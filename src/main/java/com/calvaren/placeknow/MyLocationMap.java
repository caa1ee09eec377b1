/*
 * Shows a map with one marker per entry of DataManager.CurrentData.myLocationMap.list plus a
 * marker for the position passed in the pLat/pLon extras, and opens a detail screen when a place
 * marker's info window is tapped. onCreate builds the action bar and calls setUpMapIfNeeded, which
 * gets the map from the fragment and runs setUpMap only while mMapOther is still null, or shows a
 * Play services error dialog when the map is unavailable. Each place marker stores its list index
 * as its snippet. A click parses that index back, looks up the same static list, builds request
 * parameters from the entry's type and runs DownloadDetailPlaces. That task downloads through
 * DataManager off the UI and, on success, starts the activity matching the type. The list must
 * keep the same order between placing markers and clicking them, or an index points at a different
 * entry.
 */
package com.calvaren.placeknow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.MethodManager;
import com.calvaren.tools.Utils;

import org.apache.http.message.BasicNameValuePair;

public class MyLocationMap extends BaseActivityWithRestart{
    GoogleMap mMapOther;
    Boolean isLocation;
    /**
     * Position from the intent extras, 0 when an extra is absent; a 0 in either value suppresses
     * the own-position marker and the camera move.
     */
    double pLat, pLon;


    TextView tvTitle;

    Button btnRight;
    /**
     * Reassigned for every marker; each object is passed to addMarker right after it is built.
     */
    MarkerOptions markerOptions;
    /**
     * Scratch fields holding the coordinates of the list entry currently being placed in
     * setUpMap's loop.
     */
    double photoLatitude, photoLongitude;
    private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyLocationMap.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When isRestarting is set, none of the layout, extras or map setup below runs.
        if (!isRestarting) {
            setContentView(R.layout.activity_savedplaces_map);
            Intent intent = getIntent();
            pLat = intent.getDoubleExtra("pLat", 0);
            pLon = intent.getDoubleExtra("pLon", 0);

            View viewActionBar = findViewById(R.id.action_bar);
            Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
            btnLeft.setVisibility(View.VISIBLE);

            btnLeft.setOnClickListener(onActionBarBtnLeftClick);
            tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
            tvTitle.setText(R.string.my_location);
            btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);
            // The listener is removed only once the title wraps to two or more lines; while the
            // title fits on one line, it keeps running on every layout pass. On wrapping, the
            // title is ellipsized and the right button is hidden to give it room.
            ViewTreeObserver vto = tvTitle.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int numberOfLines = tvTitle.getLineCount();
                    if (numberOfLines > 1) {
                        tvTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                        btnRight.setVisibility(View.GONE);
                    }
                }
            });

            setUpMapIfNeeded();
        }

    }

    /**
     * Calls setUpMapIfNeeded; its null check on mMapOther keeps a repeated call from adding the
     * markers twice.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        setUpMapIfNeeded();
    }

    /**
     * Leaves mMapOther null when the fragment returns no map, so a later call tries again.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMapOther == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMapOther = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map3))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMapOther != null) {
                setUpMap();
            } else {
                // If Play services report SUCCESS but the map is still null, nothing is shown;
                // getErrorDialog uses request code 0, and a null dialog is skipped.
                int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                if (resultCode != ConnectionResult.SUCCESS) {
                    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
                    if (errorDialog != null) {
                        errorDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Sets the info window adapter and click listener, adds a marker for every saved place
     * and one for the user's position, and moves the camera to that position.
     * <p>
     * This should only be called once and when we are sure that {@link #mMapOther} is not null.
     */
    private void setUpMap() {
        // Because getInfoWindow returns null, the map keeps its default frame and asks
        // getInfoContents for the inner view.
        mMapOther.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker arg0) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // A new view is inflated for every marker that opens, with no parent.
                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);

                TextView tvName = (TextView) v.findViewById(R.id.tv_name);

                tvName.setText(marker.getTitle());

                // hide the button when there is no title or for the user's own position
                if (!Utils.NotEmpty(marker.getTitle()) || marker.getTitle().equals("My Localization"))
                {

                    TextView btnShow = (TextView) v.findViewById(R.id.btn_show);
                    btnShow.setVisibility(View.GONE);
                }

                return v;
            }
        });
        mMapOther.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {


            @Override
            public void onInfoWindowClick(Marker marker) {
                String id;
                // The own-position marker, matched by the same title string set in the block
                // below, does nothing on click.
                if ("My Localization".equals(marker.getTitle())) {
                } else {

                    // The snippet is the list index written as a string in the marker loop, for
                    // example "3" for the fourth entry, so the click resolves to the entry that
                    // was placed.
                    id = marker.getSnippet();
                    int i = Integer.parseInt(id);
                    String idToSend = DataManager.CurrentData.myLocationMap.list.get(i).obj_id;
                    int type = DataManager.CurrentData.myLocationMap.list.get(i).type;
                    RestInputParams nameValuePairs = new RestInputParams();
                    nameValuePairs.add(new BasicNameValuePair("id", idToSend));

                    // Types 0 and 10 send the app language plus type "normal" or "business"; types
                    // 5 and 8 send source "1" or "2"; any other type sends only id. For example,
                    // type 10 in a Polish-language app sends id, language=pl and type=business.
                    if (type == 0)//attractions
                    {
                        if (MethodManager.CurrentData.isPolishLanguageOfApp()) {//language
                            nameValuePairs.add(new BasicNameValuePair("language", "pl"));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("language", "en"));
                        }

                        nameValuePairs.add(new BasicNameValuePair("type", "normal"));

                    } else if (type == 5) {
                        nameValuePairs.add(new BasicNameValuePair("source", "1"));
                    } else if (type == 8) {
                        nameValuePairs.add(new BasicNameValuePair("source", "2"));
                    } else if (type == 10)//business
                    {
                        if (MethodManager.CurrentData.isPolishLanguageOfApp()) {//language
                            nameValuePairs.add(new BasicNameValuePair("language", "pl"));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("language", "en"));
                        }

                        nameValuePairs.add(new BasicNameValuePair("type", "business"));

                    }
                    // The type given here selects both the download call and the screen opened on
                    // success.
                    new DownloadDetailPlaces(MyLocationMap.this, type).execute(nameValuePairs);

                }
            }
        });


        for (int i = 0; i < DataManager.CurrentData.myLocationMap.list.size(); i++) {


            photoLatitude = DataManager.CurrentData.myLocationMap.list.get(i).latitude;
            photoLongitude = DataManager.CurrentData.myLocationMap.list.get(i).longitude;
            String name = DataManager.CurrentData.myLocationMap.list.get(i).name;
            String id = String.valueOf(i);

            // Entries with a latitude or longitude of exactly 0 get no marker. The index still
            // advances, so snippets stay aligned with list positions: if entry 1 is skipped, entry
            // 2 still carries "2".
            if (photoLatitude != 0 && photoLongitude != 0) {
                final LatLng currentPos = new LatLng(photoLatitude, photoLongitude);

                markerOptions = new MarkerOptions();
                markerOptions.title(name);
                markerOptions.snippet(id);
                markerOptions.position(currentPos);
                // The marker icon is the bitmap that DataManager returns for the entry's icon
                // value.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(DataManager.CurrentData.
                        GetBitmap(DataManager.CurrentData.myLocationMap.list.get(i).icon)));
                mMapOther.addMarker(markerOptions);
            }
        }


        // The own marker and the camera animation need both coordinates non-zero; otherwise the
        // camera stays where the map starts.
        if (pLat != 0 && pLon != 0) {
            final LatLng currentPos = new LatLng(pLat, pLon);

            markerOptions = new MarkerOptions()
                    .position(currentPos)
                    .title("My Localization")
                    .icon(BitmapDescriptorFactory
                            .fromResource(DataManager.CurrentData.GoogleMapsMarker))
            ;
            mMapOther.addMarker(markerOptions);
            // Animates to the user's position at zoom level 12.5, after the place markers are
            // already added.
            mMapOther.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPos, 12.5f));

        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // The context is set before activityStart, and onStop repeats the pair with activityStop,
        // so tracking spans the visible period.
        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStop(this);

    }

    /**
     * Runs the DataManager download matching typeOfAction on a background thread, then opens the
     * detail activity for that type. Nothing is passed back as the result, so the success path
     * uses no response data.
     */
    class DownloadDetailPlaces extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        FragmentActivity ctx;
        int typeOfAction;

        public DownloadDetailPlaces(FragmentActivity ctx, int type) {
            super(ctx);
            this.ctx = ctx;
            typeOfAction = type;
        }

        // This is run in a background thread
        @Override
        public BaseResponse DoBackgroundWork(
                RestInputParams... params) throws Exception {

            // Types 0 and 10 both use DownloadDetailAttractions, and 5 and 8 both use
            // DownloadDetailPlaces. A type with no branch, such as 9, downloads nothing and still
            // counts as a correct result.
            if (typeOfAction == 0)//attractions
            {
                DataManager.CurrentData
                        .DownloadDetailAttractions(params);
            } else if (typeOfAction == 1)//photo
            {
                DataManager.CurrentData.GetPhotoInfo(params);
            } else if (typeOfAction == 2)//hotel
            {
                DataManager.CurrentData.DownloadDetailHotel(params);
            } else if (typeOfAction == 3)//restaurant
            {
                DataManager.CurrentData.DownloadDetailRestaurants(params);
            } else if (typeOfAction == 4)//panorama
            {
                DataManager.CurrentData.GetPanoramaInfo(params);
            } else if (typeOfAction == 5) //places
            {
                DataManager.CurrentData.DownloadDetailPlaces(params);
            } else if (typeOfAction == 6)//deals
            {
                DataManager.CurrentData.DownloadDetailDeal(params);
            } else if (typeOfAction == 7)//rentals
            {
                DataManager.CurrentData.DownloadDetailHolidayRentals(params);
            } else if (typeOfAction == 8)//places
            {
                DataManager.CurrentData.DownloadDetailPlaces(params);
            } else if (typeOfAction == 10)//business
            {
                DataManager.CurrentData
                        .DownloadDetailAttractions(params);
            }
            return null;
        }

        @Override
        public void HandleException(Exception e) {
            // Shows a centered no-data message; no screen is opened.
            Utils.ShowMessage(R.string.nodata, Gravity.CENTER);
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {


            // Every screen except deals gets fromGeoMap=true; photo details also get
            // isFromSavedPlaces=true. A type with no branch here starts nothing.
            if (typeOfAction == 0 || typeOfAction == 10)//attractions, business
            {
                Intent intent = new Intent(ctx, DetailAttractions.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);
            } else if (typeOfAction == 1)//photo
            {
                Intent photoDetailsIntent = new Intent(ctx, PhotoDetailsActivity.class);

                photoDetailsIntent.putExtra("fromGeoMap", true);
                photoDetailsIntent.putExtra("isFromSavedPlaces", true);
                ctx.startActivity(photoDetailsIntent);
            } else if (typeOfAction == 2)//hotel
            {
                Intent intent = new Intent(ctx, DetailHotel.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);

            } else if (typeOfAction == 3)//restaurant
            {
                Intent intent = new Intent(ctx, DetailRestaurants.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);
            } else if (typeOfAction == 4)//panorama
            {
                Intent photoDetailsIntent = new Intent(ctx, PanoramaDetailsActivity.class);
                photoDetailsIntent.putExtra("fromGeoMap", true);

                ctx.startActivity(photoDetailsIntent);
            } else if (typeOfAction == 5)//places
            {
                Intent intent = new Intent(ctx, DetailPlaces.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);
            } else if (typeOfAction == 6)//deals
            {
                Intent intent = new Intent(ctx, DetailDeals.class);

                ctx.startActivity(intent);
            } else if (typeOfAction == 7)//rentals
            {

                Intent intent = new Intent(ctx, DetailHolidayRental.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);
            } else if (typeOfAction == 8)//places
            {
                Intent intent = new Intent(ctx, DetailPlaces.class);
                intent.putExtra("fromGeoMap", true);
                ctx.startActivity(intent);
            }
        }
    }
}
