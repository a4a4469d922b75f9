// Stand-in for Twitter Kit (not the real SDK): the app's key and secret, which no server checks here.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
