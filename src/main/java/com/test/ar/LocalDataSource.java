/*
 * Turns the saved items held in DataManager.CurrentData.myArMap into IconMarkers for the augmented
 * view. getMarkers filters out incomplete items and reuses one list per instance.
 */
package com.test.ar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.calvaren.bitmaptools.Utils;
import com.calvaren.data.DataManager;
import com.calvaren.data.SavedItem;
import com.calvaren.placeknow.R;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource extends DataSource {
	/**
	 * Shared by all instances and set only by createIcon, which decodes the launcher drawable.
	 */
	private static Bitmap icon = null;
	/**
	 * Cleared and filled again by each call to getMarkers.
	 */
	private List<Marker> cachedMarkers = new ArrayList<Marker>();

	public LocalDataSource() {
		super();
	}

	public LocalDataSource(Resources res) {
		super();
		if (res == null)
			throw new NullPointerException();
	}

	protected void createIcon(Resources res) {
		if (res == null) {
			throw new NullPointerException();
		}

		icon = BitmapFactory.decodeResource(res, R.drawable.ic_launcher);
	}

	@Override
	public List<Marker> getMarkers() {
		cachedMarkers.clear();
		for (SavedItem item : DataManager.CurrentData.myArMap.list) {
			// An item needs a title, an icon, an object id, a non-zero type and non-zero
			// coordinates; an item at latitude 0 or longitude 0, e.g. on the equator, is dropped
			// as well.
			if ((Utils.NotEmpty(item.title) && Utils.NotEmpty(item.icon) && Utils.NotEmpty(item.obj_id) && item.type != 0) && item.lat != 0 && item.lng != 0) {
				// Altitude is fixed at 0 and the colour at blue. The bitmap is looked up from the
				// item's icon value, and the type is stored as a string for markerTouched to
				// parse.
				cachedMarkers.add(new IconMarker(item.title, item.lat, item.lng, 0, Color.BLUE, DataManager.CurrentData.GetBitmap(item.icon), item.obj_id, String.valueOf(item.type)));
			}
		}

		// The same list object is returned on every call, so a later call on this instance empties
		// and refills a list a caller may still hold.
		return cachedMarkers;
	}
}
