/*
 * Serializable record for one tour or activity, with every value, including price, coordinates and
 * likes, stored as a String.
 */
package com.calvaren.data;

import java.io.Serializable;

public class ThingsToDo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String source;
	public String id;
	public String bookingType;
	public String duration;
	/**
	 * Boxed Boolean, so it can be null when unset.
	 */
	public Boolean likesAlreadyClick;
	public String linkManta;
	public String tourName;
	public String minPrice;
	public String currency;
	public String bigImage;
	public String tour_id;
	public String link;
	public String geonameid;
	public String tourType;
	public String fulldescription;
	public String lat;
	public String lng;
	public String startingTime;
	public String likes;
	public String supplier;
	public String startingPlace;
	public String IATA;
	public String placeknow_votes;

}
