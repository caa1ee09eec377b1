/*
 * Holds contact and street address fields, all as strings.
 */
package com.calvaren.data;

public class BusinessAddress {
	public String city;
	public String email;
	public String phone;
	public String postcode;
	public String street;
	public String street_number;
	public String website;
}
