/*
 * Two static, synchronized maps from URL to bitmap, one for photos and one for icons; background
 * work calls the download methods to fill them, and the UI thread reads them through the getters.
 * Both download methods share Download, which skips empty or already present URLs and stores only
 * what decodes as an image. Nothing in this class removes an entry, so every image stays in memory
 * for the life of the process.
 */
package com.calvaren.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Images fetched ahead by the background tasks and read afterwards on the UI thread, kept in
 * memory by their URL. Icons have a store of their own.
 */
public class ImageCacheSingle {
	/**
	 * Synchronized because filling and reading happen on different threads.
	 */
	static final Map<String, Bitmap> bitmaps = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	static final Map<String, Bitmap> icons = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Nothing to set up: the images are kept in memory only, so the context is not needed. The
	 * images already kept stay.
	 */
	public static void Initialize(Context context) {
	}

	/**
	 * Runs on the caller's thread, so not on the UI thread. An empty URL has nothing to fetch. A
	 * URL fetched before is not fetched again.
	 */
	public static void DownloadFile(String url) throws Exception {
		Download(url, bitmaps);
	}

	public static void DownloadFileIcon(String url) throws Exception {
		Download(url, icons);
	}

	/**
	 * Null when the URL was not fetched, or its content was not an image.
	 */
	public static Bitmap GetBitmap(String url) {
		return bitmaps.get(url);
	}

	public static Bitmap GetBitmapIcon(String url) {
		return icons.get(url);
	}

	/**
	 * The kept image scaled to width x height pixels.
	 */
	public static Bitmap GetBitmap2(String url, int width, int height) {
		Bitmap bitmap = bitmaps.get(url);
		if (bitmap == null)
			return null;
		// Filtered scaling; for example, a kept 400x300 image asked for at 200x150 comes back at
		// that size, while the kept one is unchanged.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	static void Download(String url, Map<String, Bitmap> store) throws Exception {
		if (!Utils.NotEmpty(url) || store.containsKey(url))
			return;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds each for connecting and for reading; a timeout is thrown to the caller.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			// decodeStream gives null for content that is not an image; then nothing is stored, so
			// a later call tries the URL again.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null)
				store.put(url, bitmap);
		} finally {
			// In finally, so the connection is released even when reading throws.
			connection.disconnect();
		}
	}
}
