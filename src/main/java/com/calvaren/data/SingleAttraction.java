/*
 * Serializable wrapper that holds one Attractions object in its attraction field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleAttraction implements Serializable {

	private static final long serialVersionUID = 1L;
	public Attractions attraction;
}
