/*
 * A named list of NameValuePair, so request parameters travel as one typed argument to background
 * tasks.
 */
package com.calvaren.connection;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

@SuppressWarnings("serial")
public class RestInputParams extends ArrayList<NameValuePair> {

}
