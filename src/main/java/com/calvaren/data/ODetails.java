/*
 * Holds one offer's detail fields. Most are strings, o_hcat is an int, and four nested wrappers
 * (OTrans, OMaintedescs, OMaintes, ODeparts) each carry a list. OQTravel holds it as o_details.
 */
package com.calvaren.data;

public class ODetails {

    public String o_tourop;

    public String o_hname;

    public String o_code;

    public int o_hcat;

    public String o_currency;

    public String o_desc;

    public String o_actual;

    public String o_bprice;

    public String o_bprice_currency;

    public String o_name;

    public String o_city;

    public String o_country;

    public String o_tourop_small_logo;

    public String o_tourop_big_logo;

    public OTrans o_trans;

    public OMaintedescs o_maintedescs;

    public OMaintes o_maintes;

    public ODeparts o_departs;

    public String o_link;

    public String o_link_reserv;
}
