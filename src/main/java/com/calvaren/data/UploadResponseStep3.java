package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable response holding two photo link strings.
 */
public class UploadResponseStep3 implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public String photoLink;
	public String photoLinkPage;

}
