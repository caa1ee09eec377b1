/*
 * Serializable pair of a category id and its name.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	public String categoryName;
	public int categoryId;

	public Category(int _id, String _name) {
		categoryId = _id;
		categoryName = _name;
	}

	/**
	 * Returns the name, so list widgets that use toString display it.
	 */
	@Override
	public String toString() {
		return categoryName;
	}
}
