/*
 * Serializable wrapper holding a list of HolidayRental items named rentals.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class HolidayRentalsList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<HolidayRental> rentals;
}
