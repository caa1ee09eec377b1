package com.calvaren.data;

/**
 * Outer holder whose public qtravel field carries a Qtravel.
 */
public class QtravelMain {
	
	public Qtravel qtravel;

	public QtravelMain() {
	}

}
