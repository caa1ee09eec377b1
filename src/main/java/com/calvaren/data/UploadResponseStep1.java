package com.calvaren.data;

import java.io.Serializable;

/**
 * Serializable response holding a single uploadResult in the field result.
 */
public class UploadResponseStep1 implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public uploadResult result;
}
