/*
 * Serializable amenity entry; only site_amenity is public, and the other fields are
 * package-private.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Amenities implements Serializable {

	private static final long serialVersionUID = 1L;
	public String site_amenity;
	String description;
	int order;
	String parent_amenity;
}
