/*
 * Serializable wrapper holding a list of NearbyCities in one public field.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class ListNearbyCities implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<NearbyCities> list;
}
