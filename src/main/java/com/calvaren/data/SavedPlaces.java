/*
 * Serializable summary of one city's saved entries, shown as one row by SavedPlacesAdapter.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SavedPlaces implements Serializable {
		private static final long serialVersionUID = 1L;
	public String placesCount;
	String cityId;
	String cityName;
	String countryName;
	String countryFlag;
}
