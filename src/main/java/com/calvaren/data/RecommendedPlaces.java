package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable record for one recommended destination. It is filled field by field and read by
 * RecommendedPlacesAdapter.
 */
public class RecommendedPlaces implements Serializable {

    private static final long serialVersionUID = 1L;

    String cityCountryName;
    int travelTo;
    String travelToName;
    public String travelToFlag;
    public String travelPrice;
    public String travelTime;
    /**
     * getView unboxes all four Boolean flags, so each one must be set and not null.
     */
    Boolean travelCar;
    Boolean travelTrain;
    Boolean travelFlight;
    Boolean isNew;

    public RecommendedPlaces() {
        super();
    }

}
