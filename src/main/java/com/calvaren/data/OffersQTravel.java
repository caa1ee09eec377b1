/*
 * Wraps a list of OQTravel entries in the single field o.
 */
package com.calvaren.data;

import java.util.List;

public class OffersQTravel {

    public List<OQTravel> o;
}
