/*
 * Serializable wrapper holding a geoCityDetail in the field position.
 */
package com.calvaren.data;

import java.io.Serializable;

public class geoCity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public geoCityDetail position;

}
