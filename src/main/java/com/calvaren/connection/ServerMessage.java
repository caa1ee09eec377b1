/*
 * Holds a code, a message and stack trace text; ServerException reports the message field.
 */
package com.calvaren.connection;

@SuppressWarnings("unused")
public class ServerMessage {
	public String code;
	public String message;
	public String stackTrace;
}
