/*
 * Serializable attraction record. AttractionsAdapter shows attr_name and sends attr_id and type in
 * the detail request. It loads url as the row image, or a placeholder image when url is empty.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Attractions implements Serializable {

	private static final long serialVersionUID = 1L;
	public String hasBeen;
	public String likes;
	public String wantToSee;
	public String attr_name;
	public String attr_id;
	public String attr_summary;
	public String type;
	public double attr_lat;
	public double attr_lon;
	public Boolean wantToSeeAlreadyClick;
	public Boolean hasBeenAlreadyClick;
	public Boolean likesAlreadyClick;
	int rating;
	public List<Opinion> opinions;
	public List<PhotosRentals> photos;
	public String url;
	public String geoAddress;
	public int geonameId;
	public BusinessGratis businessGratis;
}
