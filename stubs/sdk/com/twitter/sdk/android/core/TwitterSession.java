// Stand-in for Twitter Kit (not the real SDK): the session of the account signed in with.
package com.twitter.sdk.android.core;

/** Also holds the account's name and email, which the user and email requests answer. */
public class TwitterSession {

    private final long userId;
    private final String userName;
    private final String name;
    private final String email;

    public TwitterSession(long userId, String userName, String name, String email) {
        this.userId = userId;
        this.userName = userName;
        this.name = name;
        this.email = email;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
