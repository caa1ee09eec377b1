/*
 * Holds a code and its terms text; it is not Serializable.
 */
package com.calvaren.data;

public class Bon {
	public String bonCode;
	public String bonTerms;
}
