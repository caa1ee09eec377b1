/*
 * Serializable reply carrying user data and a registration success flag.
 */
package com.calvaren.data;

import java.io.Serializable;

public class FacebookResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public UserData user;
	
	public Boolean didRegisterSuccesfully;

}
