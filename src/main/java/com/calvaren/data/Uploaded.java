package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable wrapper holding a PhotosId in the field uploaded.
 */
public class Uploaded implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public PhotosId uploaded;

}
