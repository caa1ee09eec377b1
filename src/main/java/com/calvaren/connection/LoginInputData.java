/*
 * Holds a username and password given to the constructor; only code in the same package can read
 * the fields.
 */
package com.calvaren.connection;

public class LoginInputData {
	String username;
	String password;

	public LoginInputData(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
