/*
 * Serializable wrapper for a list of SavedPlaces, the type that SavedPlacesAdapter renders.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class SingleSavedPlaces implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public List<SavedPlaces> list;
}
