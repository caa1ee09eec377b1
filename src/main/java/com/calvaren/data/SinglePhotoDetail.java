/*
 * Serializable details of one photo: ids, coordinates, URLs, uploader fields, like, has-been and
 * want-to-see counts as strings, their clicked flags, address and name.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePhotoDetail implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public int photoId;
	public double photoLon;
	public double photoLat;
	public String photoTitle;
	public String photoUrl;
	public String photoUrlBig;
	public String photoUrlSmall;
	public int geonameId;
	public String modUsersUserId;
	public String userNick;
	public String userCity;
	public String userCountryFlag;
	public String userLink;
	public String userAvatar;
	public int modCategoriesCategoryId;
	public String likes;
	public String hasBeen;
	public String wantToSee;
	/**
	 * These three flags are boxed Booleans that default to null, so check them for null before
	 * unboxing.
	 */
	public Boolean likesAlreadyClick;
	public Boolean hasBeenAlreadyClick;
	public Boolean wantToSeeAlreadyClick;
	public String geoAddress;
	public String name;

}
