/*
 * City data that can be serialized: a forecast list, coordinates and six integer ranking scores.
 * Only the two name fields are package-private.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class AboutCity implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<Forecast> forecast;
	String cityName;
	String cityCountryName;
	public double longtitude;
	public double latitude;
	public int rankingEntertainment;
	public int rankingCulture;
	public int rankingFamily;
	public int rankingFood;
	public int rankingLuxury;
	public int rankingAdrenaline;
}
