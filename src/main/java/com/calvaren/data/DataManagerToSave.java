/*
 * Serializable holder of the device id, shared through the static CurrentData instance.
 */
package com.calvaren.data;

import java.io.Serializable;

public class DataManagerToSave implements Serializable  {
	private static final long serialVersionUID = 1L;
	public static DataManagerToSave CurrentData = new DataManagerToSave();

	public String deviceId;
}
