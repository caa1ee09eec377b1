/*
 * Keeps decoded bitmaps in an LruCache whose budget and item sizes are both counted in kilobytes,
 * and parks that cache on a view-less fragment added under the tag "ImageCache". findOrCreateCache
 * is the entry point: it looks the fragment up, adds it if absent, and fills its imageCache field
 * once, so later calls for the same FragmentManager return the same instance. ImageWorker then
 * reads and writes through getBitmapFromMemCache and addBitmapToCache.
 */
package com.calvaren.bitmaptools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * Memory cache of decoded images keyed by URL. It is kept in a retained fragment of the screen's
 * FragmentManager, so a screen recreated after a rotation finds the images it had.
 */
public class ImageCache {
	/**
	 * Used as the fragment tag, so there is one RetainFragment, and so one cache, per
	 * FragmentManager.
	 */
	private static final String TAG = "ImageCache";

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Settings of a cache. The size is in kilobytes. The cache lives in memory only, so the
	 * context and the name are not needed.
	 */
	public static class ImageCacheParams {
		/**
		 * Default budget of 5120 kilobytes, since sizeOf below also counts in kilobytes.
		 */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
		}

		/**
		 * Sets the size as a share of the app's heap; 0.25f gives a quarter of it.
		 */
		public void setMemCacheSizePercent(float percent) {
			// For example, a maxMemory of 67108864 bytes with 0.25f gives 16777216 / 1024 = 16384
			// kilobytes.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	ImageCache(ImageCacheParams cacheParams) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 1000x750 bitmap at 4 bytes a pixel has 4000 row bytes, so it counts 4000 * 750
				// / 1024 = 2929 against the kilobyte budget.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Returns the cache that the FragmentManager keeps for its screen, making it on first use.
	 */
	static ImageCache findOrCreateCache(FragmentManager fragmentManager,
			ImageCacheParams cacheParams) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// The commit runs later, so a second lookup right away could still miss; the cache is
			// therefore stored on this instance directly below.
			fragmentManager.beginTransaction().add(retainFragment, TAG)
					.commitAllowingStateLoss();
		}
		// A cache is made only once per fragment, so the cacheParams of later calls are ignored.
		if (retainFragment.imageCache == null)
			retainFragment.imageCache = new ImageCache(cacheParams);
		return retainFragment.imageCache;
	}

	void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	/**
	 * Fragment without a view that survives its activity's recreation and carries the cache.
	 */
	public static class RetainFragment extends Fragment {
		ImageCache imageCache;

		public RetainFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retaining keeps this same object, and with it the imageCache field, across
			// configuration changes.
			setRetainInstance(true);
		}
	}
}
