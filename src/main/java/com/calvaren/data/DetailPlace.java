/*
 * Serializable place detail. It holds like, been and want-to-see counts as strings and Boolean
 * flags for each. It also has two coordinate pairs, texts, ids, opinions, two photo lists and a
 * geonameId.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class DetailPlace implements Serializable {
	private static final long serialVersionUID = 1L;
	public Boolean hasBeenAlreadyClick, likesAlreadyClick, wantToSeeAlreadyClick;
	public double lat, lng, entryLat, entryLot;
	public String hasBeen, likes, wantToSee, name, entryContent, entryName, address, geoAddress, source, id, entryId, catName;
	public List<Opinion> opinions;
	public List<SinglePhoto> photos;
	public List<SinglePhotoB> entryPhotos;
	public int geonameId;
}
