// Small working replacement of the LazyList library class com.fedorvlasov.lazylist.ImageLoader:
// loads an image from its URL on a background thread, keeps it in a small in-memory cache and shows
// it in the ImageView that asked for it, if that view still wants that URL.
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
	private static final String TAG = "ImageLoader";
	/** Larger images are decoded at a power-of-two fraction of their size, down to this side. */
	private static final int MAX_SIDE = 1024;
	/** Shown while an image loads, and left in place when it cannot be loaded. */
	private static final int LOADING_COLOR = Color.rgb(0xDD, 0xDD, 0xDD);

	/** Shared by all loaders, so an image loaded on one screen is at hand on the next. */
	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
				@Override
				protected int sizeOf(String url, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The URL each view was last asked to show: the last one asked for wins. */
	private final Map<ImageView, String> imageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is ignored because this class keeps no file cache, unlike LazyList, which stores
	 * downloads in a cache folder.
	 */
	public ImageLoader(Context context) {
	}

	/**
	 * Shows the image at url in imageView: at once when it is cached, else after it has loaded.
	 * A null or empty url clears the view.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			imageView.setImageDrawable(null);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A grey colour stands in while loading, where LazyList shows its placeholder drawable.
		imageView.setImageDrawable(new ColorDrawable(LOADING_COLOR));
		executor.execute(new PhotoLoader(url, imageView));
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!url.equals(imageViews.get(imageView))) {
				return;
			}
			final Bitmap bitmap;
			try {
				bitmap = decode(download(url));
			} catch (IOException e) {
				Log.w(TAG, "Cannot load " + url, e);
				return;
			}
			if (bitmap == null) {
				Log.w(TAG, "Not an image: " + url);
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private static byte[] download(String url) throws IOException {
		// A raw "|" (the static maps' markers parameter) is not a legal URI character and the
		// replacement server refuses it, so it goes out percent-encoded, which means the same.
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setInstanceFollowRedirects(true);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
