package com.calvaren.data;

/**
 * Holds two public strings, day_min_rate and day_max_rate, both null until set.
 */
public class Rates {

    public String day_min_rate;
    public String day_max_rate;

    public Rates() {
    }
}
