/*
 * Serializable response carrying one UserData object in its user field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class LoginResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public UserData user;

}
