/*
 * Turns a URL into a bitmap on ImageWorker's background thread. download reads the whole response
 * into memory, a first decode reads only the bounds, calculateInSampleSize picks the reduction,
 * and a second decode builds the reduced bitmap. Both decodes share the one byte array, so the
 * network is hit once per image.
 */
package com.calvaren.bitmaptools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.calvaren.tools.Utils;

/**
 * ImageWorker that downloads the image from its URL and decodes it at a reduced size: the largest
 * power-of-two reduction that keeps both sides at least imageSize pixels.
 */
public class ImageFetcher extends ImageWorker {
	private int mImageSize;

	public ImageFetcher(Context context, int imageSize) {
		super(context);
		mImageSize = imageSize;
	}

	/**
	 * A failed download gives null, and the view keeps its placeholder.
	 */
	@Override
	protected Bitmap processBitmap(String url) {
		try {
			byte[] data = download(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, no bitmap is built; only outWidth and outHeight are
			// filled.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options.outWidth,
					options.outHeight, mImageSize);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Utils.HandleException(e);
			return null;
		}
	}

	/**
	 * For example a 2000x1500 image with imageSize 640 gives 2, decoding to 1000x750.
	 */
	static int calculateInSampleSize(int width, int height, int imageSize) {
		int inSampleSize = 1;
		// Doubling stops before either side would fall below imageSize, so a 300x300 image with
		// imageSize 640 keeps 1 and is decoded at full size.
		while (width / (inSampleSize * 2) >= imageSize
				&& height / (inSampleSize * 2) >= imageSize) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds each to connect and to wait for data; a timeout is an IOException and so
		// ends as a null bitmap.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			return out.toByteArray();
		} finally {
			// Runs whether or not reading failed, so the connection is always released.
			connection.disconnect();
		}
	}
}
