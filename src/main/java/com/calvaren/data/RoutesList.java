package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper around a public list of Route entries, null until set.
 */
public class RoutesList implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public List<Route> routes;

	public RoutesList() {
		super();
	}

}
