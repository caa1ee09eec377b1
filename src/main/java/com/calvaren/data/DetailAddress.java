/*
 * Holds two address lines.
 */
package com.calvaren.data;

public class DetailAddress {
	public String address1, address2;
}
