/*
 * Serializable hotel record with public fields for identity, position, price, photos,
 * descriptions, facilities and counters kept as strings, plus Boolean flags for each counter.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Hotel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String address;
	/**
	 * HotelAdapter parses only the first character as the star count, so a value such as "4.5"
	 * shows four stars.
	 */
	public String stars;
	public double longitude;
	public double latitude;
	public String currencycode;
	public String minrate;
	public String photoUrl;
	public String descPl;
	public String descEn;
	public String hotelUrl;
	public String photo_url;
	public List<Facilities> facilities;
	public String likes;
	public String wantToSee;
	public String hasBeen;
	public String hotelUrlManta;
	public String geoAddress;
	public Boolean likesAlreadyClick;
	public Boolean wantToSeeAlreadyClick;
	public Boolean hasBeenAlreadyClick;
	public int geonameId;

}
