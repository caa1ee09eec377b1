/*
 * Serializable wrapper holding a list of Talk messages in the field messages.
 */
package com.calvaren.data;

import java.io.Serializable;
import java.util.List;

public class TalkList implements Serializable {
    
	private static final long serialVersionUID = 1L;
	public List<Talk> messages;
}
