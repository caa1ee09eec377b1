// Small working replacement of the augmented-reality library class com.test.ar.ARData: the state
// that the AR screen shares: the markers, the current location, the orientation of the camera and
// the radius within which markers are shown.
package com.test.ar;

import android.hardware.GeomagneticField;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ARData {
	/** Keyed by type and id, so a marker that comes again replaces the one shown before. */
	private static final Map<String, Marker> markers = new LinkedHashMap<String, Marker>();
	private static Location currentLocation = new Location("default");
	/** Degrees by which magnetic north lies east of true north at the current location. */
	private static float declination = 0;
	private static Matrix rotationMatrix = new Matrix();
	private static float radius = 20;

	static {
		// Until the sensors tell otherwise the device is upright and looks north.
		rotationMatrix.set(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	private ARData() {
	}

	public static synchronized void addMarkers(Collection<Marker> newMarkers) {
		for (Marker marker : newMarkers) {
			markers.put(marker.getType() + ":" + marker.getId(), marker);
		}
	}

	public static synchronized List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers.values());
	}

	/**
	 * The last location fix; before the first one, a location at 0, 0 from the provider "default".
	 */
	public static synchronized Location getCurrentLocation() {
		return currentLocation;
	}

	public static synchronized void setCurrentLocation(Location location) {
		currentLocation = location;
		declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
				(float) location.getAltitude(), System.currentTimeMillis()).getDeclination();
	}

	static synchronized float getDeclination() {
		return declination;
	}

	/**
	 * The orientation of the camera: its rows are the camera's forward, screen-up and screen-right
	 * directions, each given by its (magnetic) north, up and east parts. The identity matrix is a
	 * device held upright that looks north. PitchAzimuthCalculator takes its azimuth from it.
	 */
	public static synchronized Matrix getRotationMatrix() {
		return rotationMatrix;
	}

	public static synchronized void setRotationMatrix(Matrix matrix) {
		rotationMatrix = matrix;
		PitchAzimuthCalculator.calcPitchBearing(matrix);
	}

	/**
	 * Markers farther away than this many kilometres are not shown.
	 */
	public static synchronized float getRadius() {
		return radius;
	}

	public static synchronized void setRadius(float kilometres) {
		radius = kilometres;
	}
}
