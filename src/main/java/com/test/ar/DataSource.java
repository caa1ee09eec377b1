/*
 * Supplies the list of markers for the augmented view; each subclass decides where they come from.
 */
package com.test.ar;

import java.util.List;

public abstract class DataSource {
	public abstract List<Marker> getMarkers();
}
