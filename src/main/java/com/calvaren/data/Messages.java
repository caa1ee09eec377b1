/*
 * Serializable message summary with partner identity and location, message text, send time,
 * relative age and a new-message Boolean. MessagesAdapter unboxes messageNew, so a null value
 * throws there.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Messages implements Serializable{
	private static final long serialVersionUID = 1L;
	int messageId;
	int partnerId;
	String messageContent;
	String messageDataSend;
	String partnerName;
	String partnerCity;
	String partnerEmail;
	String howLongAgo;
	public	Boolean messageNew;
	public String partnerCountryFlag;
	public String partnerAvatar;

}
