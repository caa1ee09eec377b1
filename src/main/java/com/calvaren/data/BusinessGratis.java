/*
 * Holds an address, a list of strings, an offer and prices.
 */
package com.calvaren.data;

import java.util.List;

public class BusinessGratis {
	public BusinessAddress address;
	public List<String> inside_attr;
	public String offer;
	public String prices;
}
