/*
 * Serializable wrapper that holds a single AboutCity in its city field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class AboutCityInfoList implements Serializable {

	private static final long serialVersionUID = 1L;
	public AboutCity city;
}
