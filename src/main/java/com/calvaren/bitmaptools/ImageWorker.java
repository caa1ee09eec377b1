/*
 * loadImage first asks the ImageCache; on a miss it binds a new BitmapWorkerTask to the view
 * through an AsyncDrawable and runs it on the thread pool. The task calls the subclass's
 * processBitmap, caches the result and, back on the UI thread, sets it only if the view's drawable
 * still leads to that same task. The cache is attached by addImageCache, and mExitTasksEarly,
 * written from the UI thread and read by the tasks, lets the screen stop pending work.
 */
package com.calvaren.bitmaptools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images into ImageViews in the background, through a memory cache. While an image loads,
 * its view shows a transparent placeholder that also ties the view to its loading task, so a view
 * reused for another URL drops the older load. Subclasses say how an image is obtained.
 */
public abstract class ImageWorker {
	/**
	 * Length of the fade in milliseconds.
	 */
	private static final int FADE_IN_TIME = 200;

	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	/**
	 * volatile because the UI thread sets it while worker threads read it in doInBackground.
	 */
	private volatile boolean mExitTasksEarly = false;
	protected Resources mResources;

	protected ImageWorker(Context context) {
		mResources = context.getResources();
	}

	/**
	 * Produces the image for the URL on a background thread, or null when it cannot be had.
	 */
	protected abstract Bitmap processBitmap(String url);

	/**
	 * A cached image is set at once; otherwise it is loaded in the background. A null URL loads
	 * nothing.
	 */
	public void loadImage(String url, ImageView imageView) {
		if (url == null)
			return;
		Bitmap bitmap = null;
		// Until addImageCache runs there is no cache, and every call loads again.
		if (mImageCache != null)
			bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(url, imageView)) {
			BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			// The placeholder must be in place before the task runs, since doInBackground checks
			// that the view's drawable still leads to this task.
			imageView.setImageDrawable(new AsyncDrawable(task));
			// The thread pool lets several images load at once instead of one after another.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.findOrCreateCache(fragmentManager, cacheParams);
	}

	/**
	 * When true, a loaded image fades in over the empty view instead of appearing at once.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * While true (the screen is paused), pending loads end without fetching or setting anything.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * The cache lives only in memory, so there is nothing to write out.
	 */
	public void flushCache() {
	}

	/**
	 * The memory cache stays, since a screen may keep loading with this worker afterwards.
	 */
	public void closeCache() {
	}

	/**
	 * Stops the load that is bound to the view, if any.
	 */
	public static void cancelWork(ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null)
			task.cancel(true);
	}

	/**
	 * False when the view is already loading this URL. A load of another URL is cancelled.
	 */
	static boolean cancelPotentialWork(String url, ImageView imageView) {
		BitmapWorkerTask task = getBitmapWorkerTask(imageView);
		if (task != null) {
			if (url.equals(task.url))
				return false;
			// A task cancelled this way skips onPostExecute, so the older image never lands on the
			// reused view.
			task.cancel(true);
		}
		return true;
	}

	static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			// Any other drawable, such as a loaded image, means no load is bound to the view.
			if (drawable instanceof AsyncDrawable)
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
		}
		return null;
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		String url;
		private final WeakReference<ImageView> imageViewReference;

		BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			Bitmap bitmap = null;
			// The fetch is skipped for a cancelled task, for a view that is collected or now bound
			// to another task, and while the screen is paused.
			if (!isCancelled() && getAttachedImageView() != null && !mExitTasksEarly)
				bitmap = processBitmap(url);
			// The image is cached even if the view has moved on, so a later loadImage for the same
			// URL finds it at once.
			if (bitmap != null && mImageCache != null)
				mImageCache.addBitmapToCache(url, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Checked again on the UI thread, since either may have changed while processBitmap
			// ran.
			if (isCancelled() || mExitTasksEarly)
				return;
			ImageView imageView = getAttachedImageView();
			if (bitmap != null && imageView != null)
				setImageBitmap(imageView, bitmap);
		}

		/**
		 * The view, as long as it is still bound to this task.
		 */
		ImageView getAttachedImageView() {
			ImageView imageView = imageViewReference.get();
			// getBitmapWorkerTask accepts a null view, so a collected view also gives null here.
			if (this == getBitmapWorkerTask(imageView))
				return imageView;
			return null;
		}
	}

	/**
	 * Transparent placeholder that remembers the task loading into its view.
	 */
	static class AsyncDrawable extends ColorDrawable {
		/**
		 * Weak, so the placeholder does not keep a task alive; once the task is collected the view
		 * counts as unbound.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
			super(Color.TRANSPARENT);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// The first layer matches the transparent placeholder, so the image fades in from an
			// empty view.
			TransitionDrawable transition = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mResources, bitmap) });
			imageView.setImageDrawable(transition);
			transition.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}
}
