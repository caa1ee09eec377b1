/*
 * Holder of a weather icon address plus id, main and description, which are package-private.
 */
package com.calvaren.data;

public class Weather {
	
	public String iconUrl;

	String id, main, description;

}
