package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable route entry with name, price and time as strings, plus lists of Transport and
 * Segment items.
 */
public class Route implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String price;
    public String time;
    public List<Transport> transport;
    public List<Segment> segments;

    public Route() {
        super();
    }

}
