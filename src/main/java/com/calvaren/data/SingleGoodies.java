/*
 * Serializable wrapper whose only field holds one Goodies object, named goodies.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleGoodies implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public Goodies goodies;
}
