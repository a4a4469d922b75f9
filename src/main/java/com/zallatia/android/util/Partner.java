/*
 * An immutable trio of int values, each final and set once in the constructor.
 */
package com.zallatia.android.util;

public class Partner {

	public final int logo;
	public final int message;
	public final int site;
	
	public Partner(int logo, int message, int site) {
		this.logo = logo;
		this.message = message;
		this.site = site;
	}
	
}
