/*
 * Serializable user entry. Avatar, country code, friendly, id, link and nick are public, and the
 * other fields are package-private.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Community implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userAvatar;
	public String countryCode;
	public int friendly;
	public int userId;
	public String userLink;
	public String userNick;
	String userName;
	String name;
	String userAge;
	String userLastLogin;
	String userGender;
	
}
