/*
 * Serializable wrapper holding a list of Messages in one public field.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class MessagesList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<Messages> messages; 

}
