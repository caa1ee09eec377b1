package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable city record with a long geonameId and country, name and continent strings.
 */
public class geoCityDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	public long geonameId;
	public String countryCode, name, continentCode, countryName;

}
