/*
 * Serializable wrapper holding a list of Community members.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class CommunityList implements Serializable  {
	private static final long serialVersionUID = 1L;

	public List<Community> community;
}
