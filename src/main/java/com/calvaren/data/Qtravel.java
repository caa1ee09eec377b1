package com.calvaren.data;

/**
 * Holder whose public response field carries a ResponseQTravel.
 */
public class Qtravel {
	
	public ResponseQTravel response;

	public Qtravel() {

	}

}
