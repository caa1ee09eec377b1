/*
 * Serializable photo record. Its only constructor sets url, and every other field keeps its
 * default until it is assigned.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePhotoB implements Serializable{
	
	public SinglePhotoB(String url) {
		this.url = url;
	}
	private static final long serialVersionUID = 1L;	
	public String photoId;	
	public String url;	
	public String smallUrl;	
	public String photoAddTime;
	public String photoTitle;
	public int modCitiesCityId;
}
