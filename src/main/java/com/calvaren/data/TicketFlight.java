/*
 * Plain holder of three ticket-purchase address strings; it is not Serializable.
 */
package com.calvaren.data;

public class TicketFlight {
	
	public String buyTicketsUrlEN; 
	public String buyTicketsUrlPL; 
	public String butTicketsUrlPLManta; 	
}
