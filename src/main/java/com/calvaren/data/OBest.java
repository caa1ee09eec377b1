/*
 * A plain holder for an offer's string fields: o_b_mainte, period, from and to dates, price with
 * currency, person, link and trans.
 */
package com.calvaren.data;

public class OBest {

    public String o_b_mainte;

    public String o_b_period;

    public String o_b_datefr;

    public String o_b_dateto;

    public String o_b_price;

    public String o_b_currency;

    public String o_b_person;

    public String o_b_link;

    public String o_b_trans;
}
