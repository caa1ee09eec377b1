/*
 * Serializable full deal: id, place, time, address, coordinates, text and a list of photos.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class DealsB implements Serializable {
	private static final long serialVersionUID = 1L;

	public String entryId, place, time, address;
	public Double lat, lng;

	public String entryContent, entryPostTitle;
	public List<PhotosRentals> entryPhotos;
}
