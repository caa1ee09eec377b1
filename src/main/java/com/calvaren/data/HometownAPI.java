/*
 * Holds a Geonames result and its total result count, both package-private.
 */
package com.calvaren.data;

public class HometownAPI {
	
	
	
	Geonames geonames;
	int totalResultsCount;

}
