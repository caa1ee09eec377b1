/*
 * Non-serializable holder of nine phone strings, in three prefix groups that each have Lark, Mark
 * and All variants.
 */
package com.calvaren.data;

public class StartUpClass {
	
	public String hotel_phoneLark;	
	public String hotel_phoneMark;
	public String hotel_phoneAll;
	public String ticket_phoneLark;	
	public String ticket_phoneMark;
	public String ticket_phoneAll;	
	public String qtravel_phoneLark;	
	public String qtravel_phoneMark;
	public String qtravel_phoneAll;

}
