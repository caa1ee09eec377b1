/*
 * Holds a city, a country and a photo count, all as strings set by the constructor.
 */
package com.calvaren.data;

public class MyPhotos {
	
	String city;
	String country;
	String numberPhotos;
	
	public MyPhotos(String city, String country, String numberPhotos) {
		this.city = city;
		this.country = country;
		this.numberPhotos = numberPhotos;
	}

}
