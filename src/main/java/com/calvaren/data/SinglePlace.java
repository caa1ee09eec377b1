/*
 * Serializable wrapper that holds one DetailPlace in its place field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SinglePlace implements Serializable {

	private static final long serialVersionUID = 1L;
	public DetailPlace place;
}
