// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * What a marker is made from; each setter returns this, so calls can be chained.
 */
public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		// A null position is kept here, while the Maps API throws IllegalArgumentException.
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * The stand-in map draws no marker images, so the icon is not kept.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
