package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable upload slot data in which slot, token, user token, user id and expiry are all
 * stored as Strings.
 */
public class uploadResult implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public String slot;
	public String token;
	public String userToken;
	public String userId;
	public String expires;

}
