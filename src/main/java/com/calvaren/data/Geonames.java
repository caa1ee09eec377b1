/*
 * Package-private geonameId, country code and country name.
 */
package com.calvaren.data;

public class Geonames {

	long geonameId;
	String countryCode;
	String countryName;
}
