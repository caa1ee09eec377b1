/*
 * Plain record of one trip offer, with every field a String with a t_ prefix.
 */
package com.calvaren.data;

public class Trip {
	
	public String t_departure;
	public String t_currency;
	public String t_bprice;
	public String t_datefrom;
	public String t_period;
	public String t_transport;
	public String t_maintenance;
	
}
