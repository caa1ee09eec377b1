/*
 * Wrapper holding a single CountrySingle under the name country.
 */
package com.calvaren.data;

public class Country  {

	public CountrySingle country;
	
}
