package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable record for one restaurant. RestaurantsAdapter reads its id, name, address, cat_name
 * and imgUrl.
 */
public class Restaurants implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String address;
    public String phone;

    public String imgUrl;
    public List<PhotosRestuarants> photos;
    public String hasBeen;
    public String wantToSee;
    public String likes;
    public int stars;
    public List<Opinion> opinions;
    public String cat_name;
    public String geoAddress;
    public int geonameId;
    public double lat;
    public double lng;

    /**
     * These boxed Booleans start as null until something sets them.
     */
    public Boolean hasBeenAlreadyClick;
    public Boolean wantToSeeAlreadyClick;
    public Boolean likesAlreadyClick;

    public Restaurants() {
        super();
    }

}
