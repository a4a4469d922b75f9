// Stand-in for Twitter Kit (not the real SDK): the user fields the app reads.
package com.twitter.sdk.android.core.models;

public class User {

    public final String name;

    public User(String name) {
        this.name = name;
    }
}
