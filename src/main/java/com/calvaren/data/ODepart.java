/*
 * Wraps one depart string; ODeparts.o_depart holds a list of these.
 */
package com.calvaren.data;

public class ODepart {

    public String depart;
}
