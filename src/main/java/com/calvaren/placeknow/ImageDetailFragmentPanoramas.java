/*
 * Builds one swipeable page for a 360 panorama. newInstance stores both URLs in the fragment's
 * arguments, and onCreate reads them back into fields. onCreateView inflates the page and wires
 * the tap that launches BrowserActivity, and onViewCreated starts the thumbnail download into the
 * ImageView found there. Because the URLs live in the arguments, a page the system rebuilds gets
 * them again.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;

/**
 * Pager page of one 360 panorama: it shows the panorama's thumbnail, and a tap opens the panorama
 * itself in BrowserActivity. The thumbnail is loaded with ImageLoader, as in the panorama list, so
 * the page works under any host activity.
 */
public class ImageDetailFragmentPanoramas extends Fragment {
    private static final String THUMBNAIL_DATA_EXTRA = "extra_thumbnail_data";
    private static final String PANORAMA_DATA_EXTRA = "extra_panorama_data";
    private String mThumbnailUrl;
    private String mPanoramaUrl;
    private ImageView mImageView;

    /**
     * Factory method to generate a new instance of the fragment given the thumbnail and panorama
     * urls.
     *
     * @param thumbnailUrl The image shown on the page
     * @param panoramaUrl The panorama opened on a tap
     * @return A new instance of ImageDetailFragmentPanoramas with both urls in its arguments
     */
    public static ImageDetailFragmentPanoramas newInstance(String thumbnailUrl, String panoramaUrl) {
        final ImageDetailFragmentPanoramas f = new ImageDetailFragmentPanoramas();

        final Bundle args = new Bundle();
        args.putString(THUMBNAIL_DATA_EXTRA, thumbnailUrl);
        args.putString(PANORAMA_DATA_EXTRA, panoramaUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * The system recreates fragments through this public no-argument constructor, which is why the
     * URLs travel in the arguments bundle instead of constructor parameters.
     */
    public ImageDetailFragmentPanoramas() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a page not made by newInstance, so every page must be built
        // there.
        mThumbnailUrl = getArguments().getString(THUMBNAIL_DATA_EXTRA);
        mPanoramaUrl = getArguments().getString(PANORAMA_DATA_EXTRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment_panoramas, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        // The same extras as PanoramaDetailsActivity's "view panorama" button.
        mImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), BrowserActivity.class);
                i.putExtra("url", mPanoramaUrl);
                i.putExtra("panorama", true);
                startActivity(i);
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned mImageView, so the loader has a target; each page
        // makes its own ImageLoader on the application context.
        new ImageLoader(getActivity().getApplicationContext()).DisplayImage(mThumbnailUrl, mImageView);
    }
}
