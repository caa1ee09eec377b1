/*
 * Serializable holder for an icon string.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Brand  implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public String icon;
}
