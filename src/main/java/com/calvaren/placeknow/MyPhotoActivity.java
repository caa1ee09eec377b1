/*
 * Lists the cities in which the user has photos. onCreate sets up the layout and action bar, then
 * runs DownloadMyPhotosCityList with empty parameters. On success, a MyPhotosAdapter over
 * DataManager.CurrentData.downloadMyPhotosCityList.cities is bound to the list. On failure, the
 * list is hidden and an empty-state text and an add-photo button leading to AddPhotoActivity are
 * shown. The back key and the left action bar button both follow isFromUploaded: when it is true
 * they return to MainActivity with isLogged set, otherwise they just finish.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.MyPhotosAdapter;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.Utils;

public class MyPhotoActivity extends BaseActivityWithRestart {
    Button btnRight;
    Boolean isFromUploaded;
    Button btnAddPhoto;
    ListView listViewMyPhotos;
    MyPhotosAdapter adapterMyPhotos;
    TextView tvTitle;
    TextView txtAnySave;
    /**
     * Same navigation as onBackPressed.
     */
    private View.OnClickListener onActionBarBtnLeftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFromUploaded) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity instance forward and removes the
                // activities above it in the task, this one included.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("isLogged", true);
                startActivity(i);
            } else {
                MyPhotoActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content view is set even when restarting, but the fields and the download below are
        // set up only on a fresh start.
        setContentView(R.layout.activity_myphoto);

        if (!isRestarting) {
            final Intent intent = getIntent();
            // Defaults to false when the extra is missing.
            isFromUploaded = intent.getBooleanExtra("isFromUploaded", false);

            View viewActionBar = findViewById(R.id.action_bar);
            Button btnLeft = (Button) viewActionBar.findViewById(R.id.btn_action_bar_left);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(R.string.back);
            btnLeft.setOnClickListener(onActionBarBtnLeftClick);
            tvTitle = (TextView) viewActionBar.findViewById(R.id.textT);
            tvTitle.setText(R.string.my_photos);
            btnRight = (Button) viewActionBar.findViewById(R.id.btn_action_bar_right);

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


            // The city-list request carries no parameters.
            RestInputParams nameValuePairs = new RestInputParams();

            // The callbacks use listViewMyPhotos, txtAnySave and btnAddPhoto, which are assigned
            // just below, so they depend on running after onCreate has finished.
            new DownloadMyPhotosCityList(this).execute(nameValuePairs);
            listViewMyPhotos = (ListView) findViewById(R.id.listViewMyPhotos);

            btnAddPhoto = (Button) findViewById(R.id.btn_addPhoto);
            txtAnySave = (TextView) findViewById(R.id.txtAnySave);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance().setContext(this);
        EasyTracker.getInstance().activityStop(this);


    }

    @Override
    public void onBackPressed() {
        if (isFromUploaded) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("isLogged", true);
            startActivity(i);
        } else {
            MyPhotoActivity.this.finish();
        }
    }

    class DownloadMyPhotosCityList extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

        FragmentActivity ctx;

        public DownloadMyPhotosCityList(FragmentActivity ctx) {
            super(ctx);
            this.ctx = ctx;
        }

        // This is run in a background thread
        @Override
        public BaseResponse DoBackgroundWork(
                RestInputParams... params) throws Exception {
            DataManager.CurrentData
                    .DownloadMyPhotosCityList(params);
            return null;
        }

        @Override
        public void HandleException(Exception e) {
            // Every failure, whatever the exception, is shown as having no photos yet, and the
            // screen switches from the list to the empty state.
            Utils.ShowMessage(R.string.not_added_any_phot, Gravity.CENTER);
            listViewMyPhotos.setVisibility(View.GONE);
            txtAnySave.setVisibility(View.VISIBLE);
            btnAddPhoto.setVisibility(View.VISIBLE);
            // The add-photo handler is attached only on this failure path, the same place the
            // button is made visible.
            btnAddPhoto.setOnClickListener(onAddPhotoClick);
        }

        @Override
        public void HandleCorrectResult(BaseResponse result) {

            // The adapter reads the city list that DataManager filled during DoBackgroundWork; the
            // result argument is not used.
            adapterMyPhotos = new MyPhotosAdapter(ctx, DataManager.CurrentData
                    .downloadMyPhotosCityList.cities);
            listViewMyPhotos.setAdapter(adapterMyPhotos);

        }
    }

    /**
     * Opens AddPhotoActivity on top of this screen without finishing it.
     */
    private View.OnClickListener onAddPhotoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), AddPhotoActivity.class);
            MyPhotoActivity.this.startActivity(i);
        }
    };
}
