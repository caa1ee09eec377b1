/*
 * Serializable forecast entry: weather, time text and temperature text.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Forecast implements Serializable {
	private static final long serialVersionUID = 1L;


	public Weather weather;
	public String dt;
	public String temp;

}
