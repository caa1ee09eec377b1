/*
 * Serializable holder for a single transport name.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Transport implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String name;
}
