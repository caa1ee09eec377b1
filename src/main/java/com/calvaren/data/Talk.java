/*
 * Serializable message with sender and receiver details, an int deleted field for each side, and
 * content and send date. Outside this package only three of its strings can be reached.
 */
package com.calvaren.data;

import java.io.Serializable;

public class Talk implements Serializable {

	private static final long serialVersionUID = 1L;
	int messageId;

	int senderId;
	String senderCity;
	public String senderCountryFlag;
	public String senderAvatar;
	String senderName;
	String senderEmail;
	int messageSenderDeleted;

	int receiverId;
	String receiverCity;
	String receiverName;
	String receiverEmail;
	int messageReceiverDeleted;

	String messageContent;
	String messageDateSend;
	public String messageTimeAgo;

}
