/*
 * Serializable wrapper that holds a single Hotel in its hotel field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleHotel implements Serializable {

	private static final long serialVersionUID = 1L;
	public Hotel hotel;
}
