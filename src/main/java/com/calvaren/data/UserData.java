package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable user profile record in which userId and unreadMessages are ints and all other
 * fields, birth date included, are Strings.
 */
public class UserData implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public int userId;
	public String userName;
	public String userFacebookId;
	public String userNick;
	public String userEmail;
	public String userCountryIso;
	public String userHomeTown;
	public String userFriendly;
	public String userPlaces;
	public String userHowTravel;
	public String userBirthdate;
	public String userGender;
	public String userSurname;
	public String modCitiesCityId;
	/**
	 * An int, so it reads 0 when never set.
	 */
	public int unreadMessages;
	public String userBudget;

}
