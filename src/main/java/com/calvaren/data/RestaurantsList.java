package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper around a public list of Restaurants; the list is null until set.
 */
public class RestaurantsList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public List<Restaurants> restaurants;

	public RestaurantsList() {
		super();
	}

}
