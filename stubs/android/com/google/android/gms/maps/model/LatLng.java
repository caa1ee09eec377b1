// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.LatLng.
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees.
 */
public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Values are kept as given, while the Maps API clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + ", " + longitude;
	}
}
