/*
 * An exception that carries a ServerMessage and a status string. getMessage returns the
 * ServerMessage text, so code that shows e.getMessage() shows the server's text. A null
 * ServerMessage makes getMessage throw a NullPointerException.
 */
package com.calvaren.connection;

public class ServerException extends Exception {
	private static final long serialVersionUID = 1L;
	ServerMessage ServerMessage;

	@SuppressWarnings("unused")
	String Status;

	public ServerException(ServerMessage serverMessage, String status) {
		this.ServerMessage = serverMessage;
		this.Status = status;
	}

	public ServerMessage getServerMessage() {
		return ServerMessage;
	}

	@Override
	public String getMessage() {
		return getServerMessage().message;
	}

}
