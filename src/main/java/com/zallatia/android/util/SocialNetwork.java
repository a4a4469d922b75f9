/*
 * Lists the social networks used as keys, for example in the SocialInfo access map.
 */
package com.zallatia.android.util;

public enum SocialNetwork {
    FACEBOOK,
    TWITTER,
    GOOGLE,
    INSTAGRAM,
    LINKEDIN
}
