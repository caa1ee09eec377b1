/*
 * Serializable holder of one facility name.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Facilities implements Serializable {
	private static final long serialVersionUID = 1L;
	public String facilityName;
}
