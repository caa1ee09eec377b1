/*
 * A serializable wrapper holding a list of Places in places.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class PlacesList implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<Places> places;
}
