/*
 * Groups one entry's ODetails, OPhotos and OBest parts; OffersQTravel holds a list of these.
 */
package com.calvaren.data;

public class OQTravel {

    public ODetails o_details;

    public OPhotos o_photos;

    public OBest o_best;
}
