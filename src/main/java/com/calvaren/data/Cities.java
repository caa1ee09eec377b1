/*
 * Serializable wrapper for a list of City.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Cities implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<City> cities;
}
