/*
 * Two static arrays for image and thumbnail URLs, both declared empty.
 */
package com.calvaren.data;

public class Images2 {
	public static final String[] imageUrls = new String[] {
	};

	public static final String[] imageThumbUrls = new String[] {
	};
}
