/*
 * Serializable deal summary; every field is a string, including the photo address.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Deals implements Serializable {
	private static final long serialVersionUID = 1L;

	public String place, time, entryPhotos, entryId, entryContent, entryPostTitle;

}
