/*
 * Serializable wrapper that holds one SinglePanoDetail in its panorama field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePanoList implements Serializable {

	private static final long serialVersionUID = 1L;
	public SinglePanoDetail panorama;
}
