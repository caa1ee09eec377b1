/*
 * Serializable wrapper for a list of attractions.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class AttractionsList implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<Attractions> attractions;
}
