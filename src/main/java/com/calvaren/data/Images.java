/*
 * Two shared static lists of image and thumbnail URL strings; both start empty, and only the
 * references are final.
 */
package com.calvaren.data;

import java.util.ArrayList;
import java.util.List;

public class Images {
	public static final List<String> imageUrls  = new ArrayList<String>();
	public static final List<String> imageThumbUrls  = new ArrayList<String>();
    
}
