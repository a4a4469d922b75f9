// Stand-in for the Facebook SDK (not the real SDK): the profile of the account signed in with, kept in memory.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String firstName;

    Profile(String firstName) {
        this.firstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getFirstName() {
        return firstName;
    }
}
