/*
 * Lets the user get a photo either from the camera into a new JPEG file under the public Pictures
 * folder or by choosing one from a gallery app. Both paths store the chosen file path in the
 * static ResultFilePath, set RESULT_OK, finish, and start AddPhotoStep1Activity with that path.
 * For the camera, createImageFile must run before capture, because onActivityResult reads the path
 * back from ResultFilePath rather than from the result intent. Analytics tracking is started in
 * onStart and stopped in onStop.
 */
package com.calvaren.placeknow;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.calvaren.tools.BaseActivityWithRestart;
import com.calvaren.tools.LocationGetter;
import com.calvaren.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddPhotoActivity extends BaseActivityWithRestart {
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private final static int PICK_IMAGE = 300;
    private final static int MAKE_PHOTO = 400;

    private final static String JPEG_FILE_PREFIX = "photo";
    /**
     * Public and static, so the path stays readable after this activity finishes. It is written by
     * createImageFile and by returnResult.
     */
    public static String ResultFilePath = null;

    /**
     * These stay at their 0.0 defaults when no location was available at creation.
     */
    private double photoLatitude;
    private double photoLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_addphoto);

        // When isRestarting is set, no button gets a listener and the coordinates are not read.
        if (!isRestarting) {

            View view_addPhoto = findViewById(R.id.action_bar);
            Button btnLeft = (Button) view_addPhoto
                    .findViewById(R.id.btn_action_bar_left);
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(R.string.cancel);
            btnLeft.setOnClickListener(onActionBarBtnLeftClick);

            TextView titleTV = (TextView) view_addPhoto.findViewById(R.id.textT);
            titleTV.setText(R.string.add_photo);

            Button btnAddPhotoAparat = (Button) findViewById(R.id.btn_addPhoto_aparat);
            btnAddPhotoAparat.setOnClickListener(onAddPhotoAparatClick);

            Button btnAddPhotoBib = (Button) findViewById(R.id.btn_addPhoto_bib);
            btnAddPhotoBib.setOnClickListener(onAddPhotoBibClick);

            // The location is read only once, here. A null leaves both fields at 0.0, which
            // onActivityResult treats as no location.
            Location loc = LocationGetter.GetCurrentBestLocation();

            if (loc != null) {
                photoLatitude = loc.getLatitude();
                photoLongitude = loc.getLongitude();

            }
        }
    }

    private OnClickListener onAddPhotoAparatClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // On a device without a camera, a PickerInfo dialog with action 2 is shown instead of
            // starting a capture.
            if (!getApplicationContext().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                DialogFragment newFragment = new PickerInfo();
                Bundle args = new Bundle();
                args.putInt("action", 2);
                newFragment.setArguments(args);

                newFragment.show(getSupportFragmentManager(), "pickerinfo");
            } else {
                try {
                    // createImageFile also records the new file's path in ResultFilePath, which is
                    // what the MAKE_PHOTO result relies on.
                    File f = createImageFile();

                    if (f == null) {
                        throw new Exception("błąd zapisu na karcie pamięci");
                    }

                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // EXTRA_OUTPUT makes the camera app write the full image into the prepared
                    // file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(f));
                    startActivityForResult(takePictureIntent, MAKE_PHOTO);
                } catch (Exception e) {
                    // Any failure, including an IOException from file creation, is passed to
                    // Utils, and its message is shown only when it is not empty.
                    Utils.HandleException(e);

                    if (Utils.NotEmpty(e.getMessage()))
                        Utils.ShowMessage(e.getMessage());
                }
            }

        }
    };

    private OnClickListener onAddPhotoBibClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(Intent.ACTION_PICK,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");

            PackageManager pm = getPackageManager();
            final List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);

            // The chooser is shown only when more than one app can handle the pick. With a single
            // app, the intent is launched directly.
            if (activities.size() > 1) {
                Intent chooser = Intent.createChooser(i, "Gallery");

                startActivityForResult(chooser, PICK_IMAGE);
            } else {
                startActivityForResult(i, PICK_IMAGE);
            }

        }
    };

    /**
     * The name is "photo" plus a yyyyMMdd_HHmmss timestamp and "_". createTempFile adds random
     * characters before ".jpg", so two captures in the same second still get different files.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Poniżej tworzymy nazwę pliku imageFileName. Będzie się ona składać z daty, godziny, minuty i sekundy.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
        // Tworzymy plik określając jego nazwę, podając wcześniej zdefiniowane prefix i surtix. Podajemy także nazwę katalogu docelowego
        //oraz dodajemy rozszerzennie.
        File image = File.createTempFile(imageFileName, ".jpg",
                getAlbumDir());
        // Saved so onActivityResult can find the file once the camera returns.
        ResultFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns null, after showing a message, when external storage is not mounted. It also returns
     * null when the folder can neither be created nor found.
     */
    private File getAlbumDir() {
        // Zdefiniuj katalog, w którym chcesz przechowywać zrobione zdjęcia.
        File storageDir = null;

        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {

            storageDir = new File(
                    android.os.Environment
                            .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                    "PlaceKnow");

            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so the exists check
                // keeps an existing folder instead of discarding it.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        storageDir = null;
                    }
                }
            }

        } else {
            Utils.ShowMessage(R.string.b_d_zapisu_na_karcie_pami_ci);
        }

        return storageDir;
    }

    /**
     * The result carries no Intent data, so the caller must read ResultFilePath. finish only
     * schedules the close, so the caller's remaining statements still run.
     */
    public void returnResult(String filePath) {
       ResultFilePath = filePath;
       this.setResult(RESULT_OK);
       finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are cancelled or have any other code are ignored for both requests.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            getPhotoFromGallery(data);
        }

        if (requestCode == MAKE_PHOTO && resultCode == RESULT_OK) {

            // Passing ResultFilePath back into itself leaves the path unchanged. The call only
            // sets RESULT_OK and finishes, and the next step is still launched below.
            this.returnResult(ResultFilePath);

            Intent go = new Intent(getApplicationContext(), AddPhotoStep1Activity.class);
            // Only the camera path passes the captured coordinates, with isLocation set when a
            // location was known (0.0, 0.0 stands for none).
            go.putExtra("isLocation", photoLatitude != 0.0 || photoLongitude != 0.0);
            go.putExtra("actionBarTitle", getString(R.string.add_photo));
            go.putExtra("filePath", ResultFilePath);
            go.putExtra("photoLatitude", photoLatitude);
            go.putExtra("photoLongitude", photoLongitude);
            startActivity(go);

        }
    }

    /**
     * The tracker gets this activity as its context before each start and stop call.
     */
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

    /**
     * Used by the gallery path. It sends no location extras, so AddPhotoStep1Activity receives no
     * isLocation flag from here.
     */
    public void goForward(String filePath) {
        Intent go = new Intent(getApplicationContext(),
                AddPhotoStep1Activity.class);
        go.putExtra("actionBarTitle", getString(R.string.add_photo));
        go.putExtra("filePath", filePath);
        startActivity(go);

    }

    /**
     * Turns the picked content Uri into a filesystem path by querying the DATA column. A result
     * with no Uri does nothing.
     */
    public void getPhotoFromGallery(Intent data) {

        Uri _uri = data.getData();

        if (_uri != null) {
            //User had pick an image.
            Cursor cursor = getContentResolver()
                    .query(_uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
            //Link to the image
            final String filePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
            // The cursor is closed as soon as the single path value has been read.
            if (cursor != null)
                cursor.close();

            // No local path (e.g. a remote image) is treated like a remote file.
            if (filePath == null || filePath.contains("http")) {
                //brzydki sposób (maybe convert)
                Utils.ShowMessage(R.string.wybierz_plik_z_lokalnej_pami_ci, Gravity.CENTER);
            } else {
                // The suffix check is case-sensitive. For example, "a.JPG" is rejected and "a.jpg"
                // is accepted.
                if (!filePath.endsWith(".jpg"))
                    Utils.ShowMessage(R.string.only_jpg, Gravity.CENTER);
                else {
                    // The result is recorded first, then AddPhotoStep1Activity is started with the
                    // same path.
                    this.returnResult(filePath);
                    this.goForward(filePath);
                }

            }
        }
    }

    /**
     * Cancel closes the screen without setting a result.
     */
    private OnClickListener onActionBarBtnLeftClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
