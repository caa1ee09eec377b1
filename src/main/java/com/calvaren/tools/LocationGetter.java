/*
 * All state is static. StartGettingLocationForPrecision stores the target precision and the
 * LocationManager, offers each provider's last known fix and registers the one listener for every
 * provider. Each fix, old or new, goes through Offer, which decides whether it replaces the kept
 * one. The listener unregisters itself from every provider once the kept fix is accurate enough.
 */
package com.calvaren.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Collects location fixes from every provider the device has and keeps the best one. Listening
 * stops once a fix is as accurate as the precision asked for; the next start listens again.
 * Callers only read the best fix so far, which is null until the first one arrives.
 */
public class LocationGetter {
	/**
	 * In milliseconds: 120000.
	 */
	static final long TWO_MINUTES = 2 * 60 * 1000;

	static LocationManager locationManager;
	static Location currentBestLocation = null;
	/**
	 * Compared with getAccuracy, so in meters.
	 */
	static int precision;

	static LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			Offer(location);
			// Offer has just run with a non-null location, so the kept fix exists; the test is on
			// the kept fix, which may be older than the one just received.
			if (currentBestLocation.hasAccuracy()
					&& currentBestLocation.getAccuracy() <= precision)
				locationManager.removeUpdates(this);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Safe to call again: the earlier listening is replaced. A provider that is off or not
	 * permitted is skipped.
	 */
	public static void StartGettingLocationForPrecision(Context context, int precision) {
		LocationGetter.precision = precision;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Removing first keeps the single listener from being registered twice.
		locationManager.removeUpdates(listener);
		for (String provider : locationManager.getAllProviders()) {
			try {
				// The last known fix is offered first, so a reading may exist before any update
				// arrives; Offer ignores a null one.
				Offer(locationManager.getLastKnownLocation(provider));
				// Zero time and zero distance ask for every update; the main looper delivers them
				// on the main thread, whatever thread called this.
				locationManager.requestLocationUpdates(provider, 0, 0, listener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				Utils.HandleException(e);
			} catch (IllegalArgumentException e) {
				Utils.HandleException(e);
			}
		}
	}

	public static Location GetCurrentBestLocation() {
		return currentBestLocation;
	}

	/**
	 * A fix replaces the kept one when it is more than two minutes newer, or not older by that
	 * much and more accurate, or newer and at least as accurate.
	 */
	static void Offer(Location location) {
		if (location == null)
			return;
		if (currentBestLocation == null) {
			currentBestLocation = location;
			return;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// A fix without accuracy counts as the least accurate.
		float accuracy = location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
		float bestAccuracy = currentBestLocation.hasAccuracy() ? currentBestLocation
				.getAccuracy() : Float.MAX_VALUE;
		// Example with a kept 30 m fix: one 60 s newer at 50 m is refused, one 180 s newer
		// replaces it whatever its accuracy, and one 90 s older at 10 m replaces it.
		if (timeDelta > TWO_MINUTES
				|| (timeDelta >= -TWO_MINUTES && accuracy < bestAccuracy)
				|| (timeDelta > 0 && accuracy <= bestAccuracy))
			currentBestLocation = location;
	}
}
