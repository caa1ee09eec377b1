/*
 * Serializable set of address strings; the field names carry language markers such as EN and PL.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Goodies implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	public String recommendationUrl, currencyExchangeENUrl, currencyExchangePLUrl, currencyExchangePLMantaUrl,
	rentCarENUrl, rentCarPLUrl, rentCarPLMantaUrl,booksPLUrl,
	insuranceENUrl, insurancePLUrl, insurancePLMantaUrl,
	transferENUrl, transferPLUrl, transferPLMantaUrl,vacationUrl;

}
