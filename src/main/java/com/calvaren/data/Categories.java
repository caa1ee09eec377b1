/*
 * Serializable wrapper for a list of Category.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class Categories implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<Category> categories;

	
}
