package com.zallatia.android.util;

/**
 * Names the two partner categories, air and ground.
 */
public enum PartnersTab {
	AIR,
	GROUND
}
