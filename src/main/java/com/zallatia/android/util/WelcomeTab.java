/*
 * Enumerates three welcome tabs: status, miles and profile.
 */
package com.zallatia.android.util;

public enum WelcomeTab {

    STATUS,
    MILES,
    PROFILE

}
