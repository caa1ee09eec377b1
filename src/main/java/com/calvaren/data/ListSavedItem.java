/*
 * Serializable wrapper holding a list of SavedItem in one public field.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class ListSavedItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<SavedItem> list;
}
