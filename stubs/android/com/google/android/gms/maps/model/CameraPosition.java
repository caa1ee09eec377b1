// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.CameraPosition.
package com.google.android.gms.maps.model;

/**
 * Where the camera of a map looks: the centre point and the zoom level.
 */
public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	/**
	 * A null target is kept here, while the Maps API throws on it.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
