/*
 * Fixed client identifier, client secret and callback URI strings, shared app-wide as compile-time
 * constants.
 */
package com.zallatia.android.util;

public class ApplicationData {

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	public static final String CALLBACK_URL = "instagram://connect";
}
