/*
 * Wraps a list of Trip records in the field trip.
 */
package com.calvaren.data;

import java.util.List;

public class Trips {
	
	public List<Trip> trip;
}
