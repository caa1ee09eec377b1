/*
 * Non-serializable holder for a user's contact data, a message, three int agreement values, chosen
 * offer fields and a list of Participants.
 */
package com.calvaren.data;

import java.util.List;

public class SearchUserSendData {
	
	public int agreement1;
	public int agreement2;	
	public int agreement3;	
	public String content;
	public String offerCode;
	public String offerDateFrom;
	public String offerPrice;
	public String offerTitle;
	public String offerTransport;
	public List<Participants> participants;
	public String userAddress;
	public String userCodeNCity;	
	public String userEmail;
	public String userName;
	public String userPhone;
}
