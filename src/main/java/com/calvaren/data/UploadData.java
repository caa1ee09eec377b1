/*
 * Serializable upload record whose four fields are package-private and set only by the
 * constructor, in argument order.
 */
package com.calvaren.data;

import java.io.Serializable;

public class UploadData implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public UploadData(int id2, int city_id2,
			int category_id2, String desc2) {
		id = id2;
		city_id = city_id2;
		category_id = category_id2;
		desc = desc2;
	}
	
	int id;
	int city_id;
	int category_id;
	String desc;

}
