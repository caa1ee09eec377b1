/*
 * Holds a participant's name, birth and sex as plain strings.
 */
package com.calvaren.data;

public class Participants {
 
	public String name;
	
	public String birth;
	
	public String sex;
}
