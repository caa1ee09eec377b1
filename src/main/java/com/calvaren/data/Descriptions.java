/*
 * Serializable pair of description type and text.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Descriptions implements Serializable {
	private static final long serialVersionUID = 1L;
	public String type, description;
}
