/*
 * A serializable record of one place: name, category, id, source, image address, photos, street
 * address and coordinates. PlacesAdapter displays it and sends its id and source when a row is
 * tapped.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Places implements Serializable {
    private static final long serialVersionUID = 1L;

    public String catName;

    public String name;

    public List<SinglePhoto> photos;

    public String id;

    public String source;

    public String imgUrl;

    public String address;

    public double lng;

    public double lat;

    int stars;


}
