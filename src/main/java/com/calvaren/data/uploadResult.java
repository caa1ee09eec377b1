package com.calvaren.data;

/**
 * Every value is a String, including userId and expires.
 */
public class uploadResult {
	
	public String slot;
	public String token;
	public String userToken;
	public String userId;
	public String expires;

}
