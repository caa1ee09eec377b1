/*
 * Serializable holiday rental with details, photos, amenities, descriptions, address and rates. It
 * also holds like, been and want-to-see counts with their Boolean flags, coordinates and a
 * geonameId. The bed field is package-private; the others are public.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class HolidayRental implements Serializable {
	private static final long serialVersionUID = 1L;

	public Details details;

	public List<PhotosRentals> photos;
	public List<Amenities> amenities;
	public List<Descriptions> descriptions;
	public DetailAddress address;

	public Boolean hasBeenAlreadyClick, likesAlreadyClick, wantToSeeAlreadyClick;
	public String hasBeen, likes, wantToSee, geoAddress, fk_id,photo_url;
	public Rates rates;
	String bed;
	public double latitude, longitude;
	public int geonameId;

}
