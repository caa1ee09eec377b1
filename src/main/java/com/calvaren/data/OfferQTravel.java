/*
 * Holds a single string field, o_desc, and nothing else.
 */
package com.calvaren.data;

public class OfferQTravel {

    public String o_desc;
}
