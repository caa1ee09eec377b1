/*
 * Serializable wrapper that holds one Posts object in its post field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePost implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public Posts post;
}
