/*
 * Two static ApiConnection instances, created when the class loads and shared by every caller.
 */
package com.calvaren.connection;

public class SharedConnection {
	public static final ApiConnection Connection = new ApiConnection();
	public static final ApiConnection ConnectionUpload = new ApiConnection();
}
