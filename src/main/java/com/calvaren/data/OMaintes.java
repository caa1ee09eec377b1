/*
 * Wraps the list of OMainte entries that ODetails holds as o_maintes.
 */
package com.calvaren.data;

import java.util.List;

public class OMaintes {

    public List<OMainte> o_mainte;
}
