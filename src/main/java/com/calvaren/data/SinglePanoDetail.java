/*
 * Serializable details of one panorama: ids, name, description, URLs, coordinates, address and
 * want-to-see data.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePanoDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;	
	public String pan_id;	
	public String name;	
	public int geonameId;	
	public String description;	
	public String url;	
	public String wantToSee;
	/**
	 * A boxed Boolean that may be null, so unboxing it without a check can throw.
	 */
	public Boolean wantToSeeAlreadyClick;
	public double latitude;
	public double longitude;
	public String thumbnail;
	public String geoAddress;

}
