package com.calvaren.data;

/**
 * Groups four public parts, p, offer, trips and offers, each null until set.
 */
public class ResponseQTravel {
	
	public PQTravel p;
	public OfferQTravel offer;
	public Trips trips;
	public OffersQTravel offers;

	public ResponseQTravel() {

	}

}
