package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper around a public RecommendedPlaces list named list, null until set.
 */
public class RecommendedList implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<RecommendedPlaces> list;

    public RecommendedList() {
        super();
    }

}
