package com.calvaren.connection;

/**
 * Result type of the background tasks. The tasks keep what they download on DataManager, so no
 * member is needed here.
 */
public class BaseResponse {

}
