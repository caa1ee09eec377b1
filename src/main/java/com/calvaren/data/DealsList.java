/*
 * Serializable wrapper holding a list of Deals.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class DealsList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Deals> deals;
}
