/*
 * A serializable record of a nearby city: its name, country name, geonameid and a flag image
 * reference.
 */
package com.calvaren.data;

import java.io.Serializable;

public class NearbyCities implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;

    public String countryName;

    public String geonameid;

    public String cityFlag;
}
