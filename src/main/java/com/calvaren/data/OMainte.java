/*
 * Wraps one mainte string; OMaintes.o_mainte holds a list of these.
 */
package com.calvaren.data;

public class OMainte {

    public String mainte;
}
