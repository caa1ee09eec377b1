/*
 * Holds three int counters: p_pages, p_offers and p_page.
 */
package com.calvaren.data;

public class  PQTravel {

    public int p_pages;

    public int p_offers;

    public int p_page;
}
