/*
 * Builds a three-column thumbnail grid over the shared Images lists. onCreateView takes the grid's
 * mode from DataManager and sizes thumbnails to a third of the screen width. For city photos it
 * rebuilds Images.imageThumbUrls and Images.imageUrls from the pnpsListMore photos, so index i
 * names the same photo in the grid, in ImageDetailActivity2's pager and in the photo list. Sorting
 * and loading more both change the photo list in place and then rebuild the shared lists, which
 * keeps that index match. The ImageFetcher is paused, flushed and closed along with the fragment's
 * lifecycle.
 */
package com.calvaren.placeknow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.bitmaptools.ImageCache;
import com.calvaren.bitmaptools.ImageFetcher;
import com.calvaren.connection.AsyncTaskWithWaiterAndException;
import com.calvaren.connection.BaseResponse;
import com.calvaren.connection.RestInputParams;
import com.calvaren.data.DataManager;
import com.calvaren.data.Images;
import com.calvaren.data.SinglePhotoB;
import com.calvaren.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Grid of photo thumbnails from Images.imageThumbUrls, loaded through its own ImageFetcher.
 * - The user's own photos (DataManager.CurrentData.isFromMyPhotos): the lists were filled from
 *   DataManager.CurrentData.photos, and a tap opens MyPhotoDetailsActivity at that index.
 * - City photos: the lists are filled here from pnpsListMore, a tap opens ImageDetailActivity2 at
 *   that photo, "more" pages in the next photos, and sortList orders them.
 */
public class ImageGridFragment extends Fragment {

	private static final String IMAGE_CACHE_DIR = "thumbs";
	private static final int COLUMNS = 3;

	/**
	 * Made in onCreateView with the thumbnail size, so it exists only once a view has been built.
	 */
	private ImageFetcher mImageFetcher;
	private ImageAdapter mAdapter;
	private int mImageThumbSize;
	GridView gridView;
	Button btnMore;
	TextView noData;
	/**
	 * Copied from DataManager when the view is built, so the tap handler keeps this grid's mode
	 * even if the shared flag changes later.
	 */
	boolean isFromMyPhotos;
	/** 0 keeps the server's order; 1 is newest first and 2 oldest first. */
	int sortOption;

	public ImageGridFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_image_grid, container, false);
		isFromMyPhotos = DataManager.CurrentData.isFromMyPhotos;

		// Three thumbnails fill one row of the screen, e.g. 720 px wide gives 240 px squares.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mImageThumbSize = displayMetrics.widthPixels / COLUMNS;

		// Thumbnails use their own "thumbs" cache, apart from the pager's "images" cache.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
		mImageFetcher.setImageFadeIn(false);

		gridView = (GridView) v.findViewById(R.id.gridView);
		btnMore = (Button) v.findViewById(R.id.showMorePhotos);
		noData = (TextView) v.findViewById(R.id.txtNoData);

		if (!isFromMyPhotos) {
			// The shared lists may still hold another grid's photos (the user's own), so they are
			// rebuilt from the city photos this grid shows.
			fillImageLists();
			// As in the other lists, a full first page of 10 or more offers the next page.
			if (photos().size() > 9) {
				btnMore.setVisibility(View.VISIBLE);
				btnMore.setOnClickListener(onMoreClick);
			}
		}

		mAdapter = new ImageAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(onPhotoClick);
		// Checked once, when the view is built; later loads do not change the empty message.
		if (Images.imageThumbUrls.size() == 0)
			noData.setVisibility(View.VISIBLE);

		return v;
	}

	/**
	 * Returns the live list held by DataManager rather than a copy, so sorting and appending here
	 * change what other screens read at the same index.
	 */
	private List<SinglePhotoB> photos() {
		return DataManager.CurrentData.pnpsListMore.pnps.photos;
	}

	/**
	 * Rebuilds both shared lists from the city photos, so entry i of each is photo i.
	 */
	private void fillImageLists() {
		// Both lists are cleared first so their lengths equal the photo count; without this,
		// entries would pile up after each sort.
		Images.imageThumbUrls.clear();
		Images.imageUrls.clear();
		for (SinglePhotoB item : photos()) {
			Images.imageThumbUrls.add(item.smallUrl);
			Images.imageUrls.add(item.url);
		}
	}

	/**
	 * Called by PickerSortPhotos. 1 puts the newest photos first and 2 the oldest, by
	 * photoAddTime; any other value (0, this grid's own, when nothing was ever picked) keeps the
	 * current order.
	 */
	public void sortList(int sortOption) {
		// Kept so that later "more" pages are put in the same order and the picker can reopen on
		// it.
		this.sortOption = sortOption;
		applySort();
		mAdapter.notifyDataSetChanged();
		// Jumps back to the first cell, since the reordered grid no longer matches the old scroll
		// position.
		gridView.setSelection(0);
	}

	private void applySort() {
		if (sortOption == 1) {
			// Collections.sort is stable, so photos with equal times keep their old relative
			// order. Missing times count as the empty string, which sorts before any text: with
			// times "b", null and "a", option 1 gives b, a, null and option 2 gives null, a, b.
			Collections.sort(photos(), new Comparator<SinglePhotoB>() {
				@Override
				public int compare(SinglePhotoB a, SinglePhotoB b) {
					return addTime(b).compareTo(addTime(a));
				}
			});
		} else if (sortOption == 2) {
			Collections.sort(photos(), new Comparator<SinglePhotoB>() {
				@Override
				public int compare(SinglePhotoB a, SinglePhotoB b) {
					return addTime(a).compareTo(addTime(b));
				}
			});
		}
		// Runs even when neither option matched, so the shared lists are always rebuilt from the
		// photo list after this call.
		fillImageLists();
	}

	// The server sends times as text that sorts in time order ("2013-06-01 10:00:00").
	private static String addTime(SinglePhotoB photo) {
		return photo.photoAddTime == null ? "" : photo.photoAddTime;
	}

	private OnItemClickListener onPhotoClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isFromMyPhotos) {
				// The user's photos keep the order of DataManager.CurrentData.photos, which
				// MyPhotoDetailsActivity indexes with numberItem.
				Intent intent = new Intent(getActivity(), MyPhotoDetailsActivity.class);
				intent.putExtra("numberItem", position);
				startActivity(intent);
			} else {
				// City photos open the full-size pager at the tapped photo.
				Intent intent = new Intent(getActivity(), ImageDetailActivity2.class);
				// Valid as a pager page because fillImageLists built imageUrls in the same order
				// as the grid.
				intent.putExtra(ImageDetailActivity2.EXTRA_IMAGE, position);
				startActivity(intent);
			}
		}
	};

	private OnClickListener onMoreClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RestInputParams nameValuePairs = new RestInputParams();
			nameValuePairs.add(new BasicNameValuePair("cityId", String
					.valueOf(DataManager.CurrentData.currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("start", "0"));
			// beginRow counts the photos held; panoramas are not paged here.
			nameValuePairs.add(new BasicNameValuePair("beginRow", String.valueOf(photos().size())));
			nameValuePairs.add(new BasicNameValuePair("beginRow2", "0"));
			new DownloadMorePhotos(getActivity()).execute(nameValuePairs);
		}
	};

	/**
	 * Downloads the next photos into pnpsListM (DataManager also appends their URLs to the shared
	 * lists) and adds them to the photos this grid shows.
	 */
	class DownloadMorePhotos extends AsyncTaskWithWaiterAndException<RestInputParams, Void, BaseResponse> {

		public DownloadMorePhotos(FragmentActivity ctx) {
			super(ctx);
		}

		@Override
		public BaseResponse DoBackgroundWork(RestInputParams... params) throws Exception {
			DataManager.CurrentData.DownloadRecommendedPhotosMore(params);
			return null;
		}

		@Override
		public void HandleException(Exception e) {
			Utils.ShowMessage(R.string.nodata);
		}

		@Override
		public void HandleCorrectResult(BaseResponse result) {
			// After this, photos().size() grows by the block size, which the next "more" tap sends
			// as beginRow.
			photos().addAll(DataManager.CurrentData.pnpsListM.pnps.photos);
			// A chosen order also covers the new photos.
			applySort();
			mAdapter.notifyDataSetChanged();
			// A block of 9 or fewer photos is the last one.
			if (DataManager.CurrentData.pnpsListM.pnps.photos.size() <= 9)
				btnMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag set in onPause so loads continue once the fragment is visible again.
		mImageFetcher.setExitTasksEarly(false);
		// Rebinds every cell, so the grid reflects the shared Images lists as they are now.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// Flushes the cache on each pause; the cache is closed only in onDestroy.
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No fetcher exists when the screen was closed for a restart before any view was made.
		if (mImageFetcher != null)
			mImageFetcher.closeCache();
	}

	/**
	 * One square ImageView per thumbnail URL.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Images.imageThumbUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return Images.imageThumbUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ImageView imageView;
			// A new cell is a center-cropped ImageView whose height is mImageThumbSize, a third of
			// the screen width; center crop fills whatever width the column gives. A recycled cell
			// is reused as it is.
			if (convertView == null) {
				imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new GridView.LayoutParams(
						GridView.LayoutParams.MATCH_PARENT, mImageThumbSize));
			} else {
				imageView = (ImageView) convertView;
			}
			// Called for new and recycled cells alike, so a reused view is pointed at this
			// position's URL instead of keeping the last one.
			mImageFetcher.loadImage(Images.imageThumbUrls.get(position), imageView);
			return imageView;
		}
	}
}
