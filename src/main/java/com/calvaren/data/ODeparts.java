/*
 * Wraps the list of ODepart entries that ODetails holds as o_departs.
 */
package com.calvaren.data;

import java.util.List;

public class ODeparts {

    public List<ODepart> o_depart;
}
