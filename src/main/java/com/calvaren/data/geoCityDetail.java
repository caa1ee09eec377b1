package com.calvaren.data;

/**
 * geonameId is a long. The code and name fields are plain Strings.
 */
public class geoCityDetail {


	public long geonameId;
	public String countryCode, name, continentCode, countryName;

}
