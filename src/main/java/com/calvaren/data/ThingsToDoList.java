/*
 * Serializable wrapper holding a list of ThingsToDo items in the field things.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class ThingsToDoList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<ThingsToDo> things; 
}
