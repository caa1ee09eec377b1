// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.BitmapDescriptor.
package com.google.android.gms.maps.model;

/**
 * The image of a marker. The stand-in map draws no markers, so it keeps nothing of the image.
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
