// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap, made by GoogleMap.addMarker from the options as they were at that call.
 * The stand-in map draws no marker images, so the icon is not kept.
 */
public class Marker {
	private final LatLng position;
	private final String title;
	private final String snippet;

	/**
	 * Used by GoogleMap.addMarker; the options may be changed afterwards without touching this marker.
	 */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
