/*
 * Serializable record of one segment with descriptive strings such as duration, price and
 * transport, a list of Brand entries and three ticket strings.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Segment implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String name;
	public String duration;
	public String price;
	public String transfer;
	public String frequency;
	public String transport;
	public List<Brand> brand;
	public String ticketEN;
	public String ticketPL;
	public String ticketPLManta;

}
