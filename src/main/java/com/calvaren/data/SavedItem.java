/*
 * Serializable record of one saved entry, which SavedPlacesListAdapter shows as a list row and
 * uses to open details or delete it.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SavedItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String id;	
	public String user_id;	
	/**
	 * Picks the detail download and screen the list adapter opens on a tap; that adapter handles 0
	 * to 8 and 10.
	 */
	public int type;	
	public String obj_id;	
	public String city_id;
	public String photoUrl;
	public String icon;
	public String name;
	public String category;
	public String title;
	public double distance;
	public String address;
	public double latitude;
	public double longitude;
	public double elevation;
	public double lat;
	public double lng;
	public String stars;
}
