/*
 * Shows one image, passed as a URL in the fragment arguments, loading it with the ImageFetcher
 * owned by the host activity. The host is matched against a fixed list of activity types; if none
 * matches, nothing is loaded. When the photo flag is set, tapping the image opens FullScreen with
 * the same URL. onDestroy cancels pending image work and clears the view.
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

import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.bitmaptools.ImageWorker;

public class ImageDetailFragment2 extends Fragment {
    /**
     * Argument key for the image URL, shared by both factories and onCreate.
     */
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";
    private String mImageUrl;
    private ImageView mImageView;
    private ImageFetcher mImageFetcher;
    /**
     * Whether a tap opens the full-screen view. It is read from the "photo" argument and is false
     * when only a URL was given.
     */
    Boolean mPhoto;

    /**
     * Factory method to generate a new instance of the fragment given an image url.
     *
     * @param imageUrl The image url to load
     * @return A new instance of ImageDetailFragment2 with the image url in its arguments
     */
    public static ImageDetailFragment2 newInstance(String imageUrl) {
        final ImageDetailFragment2 f = new ImageDetailFragment2();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);

        return f;
    }
    
    /**
     * Same as the one-argument factory, plus the flag that enables tap-to-full-screen. The
     * one-argument form leaves the flag unset, so onCreate reads false.
     */
    public static ImageDetailFragment2 newInstance(String imageUrl, Boolean photo) {
        final ImageDetailFragment2 f = new ImageDetailFragment2();

        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        args.putBoolean("photo", photo);
        f.setArguments(args);

        return f;
    }

    public ImageDetailFragment2() {}

    /**
     * Reads the image url and the photo flag from the arguments; use the factory method
     * {@link ImageDetailFragment2#newInstance(String)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle the URL is null.
        mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;
        mPhoto = getArguments() != null ? getArguments().getBoolean("photo", false) : null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment_2, container, false);
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        // A listener is attached only when the flag is set; FullScreen receives the URL under
        // "mImageUrl".
        if(mPhoto){
        	mImageView.setOnClickListener(new OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			Intent i = new Intent(getActivity(), FullScreen.class);
        			i.putExtra("mImageUrl", mImageUrl);
        			startActivity(i);
        		}
        	});
        }
       
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first class in this chain that matches the host is used. A host of any other type
        // leaves mImageFetcher null and the view empty.
        if (ImageDetailActivity2.class.isInstance(getActivity())) {
            mImageFetcher = ((ImageDetailActivity2) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        } else if (DetailPosts.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailPosts) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailHolidayRental.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailHolidayRental) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailRestaurants.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailRestaurants) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailAttractions.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailAttractions) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailQTravel.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailQTravel) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailDeals.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailDeals) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (DetailPlaces.class.isInstance(getActivity())){
        	mImageFetcher = ((DetailPlaces) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }else if (RecommendationActivity.class.isInstance(getActivity())){
        	mImageFetcher = ((RecommendationActivity) getActivity()).getImageFetcher();
            mImageFetcher.loadImage(mImageUrl, mImageView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel any pending image work
        if (mImageView != null) {
            ImageWorker.cancelWork(mImageView);
            mImageView.setImageDrawable(null); // release the displayed image
        }
    }
    
}
