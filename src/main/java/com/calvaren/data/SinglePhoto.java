/*
 * Serializable record of one photo with numeric ids, a title, coordinates, category and city
 * names, and four URL string fields.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePhoto implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public int photoId;
	public int modCategoriesCategoryId;
	public String photoTitle;
	public String photoUrl;
	public String photoUrlBig;
	public String photoUrlSmall;
	public String photoUrlPage;
	public double photoLon;
	public double photoLat;
	public String categoryName;
	public String name;
	public String cityName;
	
}
