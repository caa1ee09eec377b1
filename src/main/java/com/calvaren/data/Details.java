/*
 * Holds rental detail strings: names, addresses, currency and room counts.
 */
package com.calvaren.data;

public class Details {
	public String urlManta;
	public String url;
	public String currency;
	public String name;
	public String bedroom_count;
	public String bathroom_count;

}
