/*
 * Serializable wrapper that holds one Restaurants object in its restaurant field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleRestaurant implements Serializable {

	private static final long serialVersionUID = 1L;
	public Restaurants restaurant;
}
