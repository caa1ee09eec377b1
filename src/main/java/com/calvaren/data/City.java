/*
 * Serializable city entry; its id, photo count and add time are kept as strings, not as numbers.
 */
package com.calvaren.data;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cityName;
	public String cityCountryName;
	public String modCitiesCityId;
	public String photoAddTime;
	public String photoCount;
	public String flagUrl;

}
