/*
 * Serializable wrapper that holds one SinglePhotoDetail in its photo field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePhotoList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public SinglePhotoDetail photo;
}
