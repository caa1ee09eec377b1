// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.BitmapDescriptor.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The image of a marker: a bitmap or a drawable resource id. The stand-in map draws no markers, so
 * it only keeps what it was made from.
 */
public class BitmapDescriptor {
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
