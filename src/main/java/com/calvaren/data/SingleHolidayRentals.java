/*
 * Serializable wrapper that holds a single HolidayRental in its rental field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleHolidayRentals implements Serializable {

	private static final long serialVersionUID = 1L;
	public HolidayRental rental;
}
