/*
 * Wraps one maintedesc string; OMaintedescs.o_maintedesc holds a list of these.
 */
package com.calvaren.data;

public class OMaintedesc {

    public String maintedesc;
}
