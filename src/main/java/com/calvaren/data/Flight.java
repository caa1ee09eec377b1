/*
 * Wrapper holding one TicketFlight under the name flight.
 */
package com.calvaren.data;

public class Flight {
	
	public TicketFlight flight;
}
