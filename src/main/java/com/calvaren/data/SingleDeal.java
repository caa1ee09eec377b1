/*
 * Serializable wrapper whose only field holds one DealsB object, named deal.
 */
package com.calvaren.data;

import java.io.Serializable;

public class SingleDeal implements Serializable {

	private static final long serialVersionUID = 1L;
	public DealsB deal;
}
