/*
 * Serializable wrapper that holds one ThingsToDo object in its thing field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleThingsToDo implements Serializable {

	private static final long serialVersionUID = 1L;
	public ThingsToDo thing;
}
