/*
 * Wraps the list of OMaintedesc entries that ODetails holds as o_maintedescs.
 */
package com.calvaren.data;

import java.util.List;

public class OMaintedescs {

    public List<OMaintedesc> o_maintedesc;
}
