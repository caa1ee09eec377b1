/*
 * Holds one country's flag image address.
 */
package com.calvaren.data;

public class CountrySingle  {

	public String flagUrl;

}
