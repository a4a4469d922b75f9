/*
 * Shared app-wide constants: date patterns, length bounds for input checks, alpha levels, request
 * codes, cache keys with lifetimes, and validation result codes. Nothing here computes anything,
 * and callers read the values directly.
 */
package com.zallatia.android.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The lint suppression covers building SimpleDateFormat without an explicit locale, so these
 * formats take the device's default locale when the class loads.
 */
@SuppressLint("SimpleDateFormat")
public class Constants {

	public static final float LETTER_SPACING = -4.0f;

	public static final SimpleDateFormat BIRTHDATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	/**
	 * Same day/month/four-digit-year pattern as BIRTHDATE_FORMAT, but a separate instance.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	
	public static final int TP_NUMBER_LENGTH = 9;
	public static final int ACTION_BAR_ALPHA = 240;
	public static final int WHITE_BLOCK_TOP_ALPHA = 230;
	public static final int WHITE_BLOCK_ALPHA = 230;
	public static final int SEPARATOR_ALPHA = 100;
	public static final int AUTO_SWIPE_INTERVAL = 12000;

	/**
	 * Each MIN/MAX pair gives a lower and an upper length for one kind of input; whether callers
	 * treat the bounds as inclusive is up to them.
	 */
	public static final int PIN_CODE_MIN_LENGTH = 4;
	public static final int PIN_CODE_MAX_LENGTH = 6;
	
	public static final int PHONE_MIN_LENGTH = 6;
	public static final int PHONE_MAX_LENGTH = 19;
	
	public static final int COUNTRY_CODE_MIN_LENGTH = 1;
	public static final int COUNTRY_CODE_MAX_LENGTH = 4;
	
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 123;
	public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 146;

	public static final String FAQ_CACHE_NAME = "faq";

	public static final String CRISIS_INFO_CACHE_KEY = "crisisInfo";
	public static final int CRISIS_INFO_TTL = 900;

	public static final String LOCATION_CACHE_KEY = "currentLocation";
	public static final String LOCATION_COUNTRY_CACHE_KEY = "currentLocationCountry";
	public static final Locale DEFAULT_LOCALE = new Locale("at");
	public static final String WEATHER_RESPONSE_CACHE_KEY = "currentLocationResponse";
	public static final int WEATHER_TTL = 900;
	
	public static final int SELECT_PHOTO_FROM_GALERY = 100;
	public static final int TAKE_PHOTO_USING_CAMERA = 1888;
	
	/**
	 * Both airport-list cache keys and TTL constants are plain numbers; any unit other than the
	 * one marked here is set by the code that reads them.
	 */
	public static final int AIRPORTS_LIST_DAYS_TO_EXPIRE_CACHE = 1;	// in days
	
	/**
	 * Validation outcome codes: zero for success, one for invalid.
	 */
	public static final int SUCESS_VALIDATION = 0;
	public static final int INVALID_VALIDATION = 1;
}
