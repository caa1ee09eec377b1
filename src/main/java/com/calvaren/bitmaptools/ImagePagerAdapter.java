/*
 * Feeds a ViewPager with one ImageDetailFragment per position; each fragment, once its activity is
 * created, hands its resource id and ImageView to TakeTourActivity.loadBitmap. BitmapWorkerTask
 * decodes a resource on a worker thread at a size fitted to the display, stores it in the shared
 * LruCache under String.valueOf(resId), and posts it to its ImageView. The view's tag holds the
 * latest task for that view, which is how a stale result is kept off a view that has started
 * another load.
 */
package com.calvaren.bitmaptools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import com.calvaren.placeknow.TakeTourActivity;

/**
 * Pages of the tour: page n shows TakeTourActivity.imageResIds[n]. The images are decoded from
 * resources in the background into the given memory cache, keyed by their resource id as text.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private final int mSize;
	private final Context context;
	private final LruCache<String, Bitmap> mMemoryCache;

	public ImagePagerAdapter(FragmentManager fm, int size, Context context,
			LruCache<String, Bitmap> memoryCache) {
		super(fm);
		mSize = size;
		this.context = context;
		mMemoryCache = memoryCache;
	}

	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager may destroy and rebuild pages, so each page carries only its position in its
		// arguments and looks its image up again.
		return ImageDetailFragment.newInstance(position);
	}

	public static int getSizeInBytes(Bitmap bitmap) {
		// For example, 4000 row bytes times 750 rows gives 3000000 bytes.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Decodes one drawable, reduced by a power of two while it stays at least as large as the
	 * screen's width and half its height, and puts it in the cache. The image is set on the view
	 * only if the view still waits for this task.
	 */
	public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Weak, so a page's view can be collected while the decode still runs.
			imageViewReference = new WeakReference<ImageView>(imageView);
			// Replaces any earlier task in the tag, which makes that task's onPostExecute leave
			// the view alone.
			imageView.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			int resId = params[0];
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resId, options);
			options.inSampleSize = 1;
			// On a 1080x1920 screen, a 4000x3000 drawable doubles to 2 (2000 >= 1080 and 1500 >=
			// 960) and stops before 4 (1000 < 1080), so it decodes to 2000x1500.
			while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
					&& options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels / 2) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			// A drawable that cannot be decoded gives null, which is not cached.
			if (bitmap != null)
				mMemoryCache.put(String.valueOf(resId), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// A collected view or a tag naming a newer task drops the bitmap here, though it stays
			// in the cache.
			if (bitmap != null && imageView != null && imageView.getTag() == this)
				imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * One page: a single image filling the pager.
	 */
	public static class ImageDetailFragment extends Fragment {
		private int position;
		private ImageView mImageView;

		public static ImageDetailFragment newInstance(int position) {
			ImageDetailFragment f = new ImageDetailFragment();
			Bundle args = new Bundle();
			args.putInt(TakeTourActivity.EXTRA_IMAGE, position);
			f.setArguments(args);
			return f;
		}

		public ImageDetailFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read from the arguments, which survive the fragment being rebuilt, rather than kept
			// only in a field.
			position = getArguments().getInt(TakeTourActivity.EXTRA_IMAGE);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mImageView = new ImageView(getActivity());
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return mImageView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// Loading waits until here because mImageView exists only after onCreateView, and the
			// cast below throws ClassCastException in any activity other than TakeTourActivity.
			super.onActivityCreated(savedInstanceState);
			((TakeTourActivity) getActivity()).loadBitmap(
					TakeTourActivity.imageResIds[position], mImageView);
		}
	}
}
