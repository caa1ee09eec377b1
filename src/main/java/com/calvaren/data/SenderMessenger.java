/*
 * Serializable wrapper that holds a single Talk in its message field.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SenderMessenger implements Serializable {

	private static final long serialVersionUID = 1L;
	public Talk message;

}
