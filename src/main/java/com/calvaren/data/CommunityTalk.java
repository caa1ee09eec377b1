/*
 * One talk message: whether it is the user's own, sender, time, place and text.
 */
package com.calvaren.data;

public class CommunityTalk {
	Boolean isMe;
	String who;
	String when;
	String where;
	String msg;

	public CommunityTalk(Boolean isMe, String who, String when, String where, String msg) {
		super();
		this.isMe = isMe;
		this.who = who;
		this.when = when;
		this.where = where;
		this.msg = msg;
	}

}
