package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper for a hotel list; keep serialVersionUID unless the serialized form changes.
 */
public class HotelList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<Hotel> hotels;

}
