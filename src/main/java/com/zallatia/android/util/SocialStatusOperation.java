/*
 * Names the two operations on a social network account: link or unlink.
 */
package com.zallatia.android.util;

public enum SocialStatusOperation {
    LINK,
    UNLINK
}
