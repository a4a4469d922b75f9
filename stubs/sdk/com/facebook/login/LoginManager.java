// Stand-in for the Facebook SDK (not the real SDK): the sign-in is an activity started for result, whose extras are the account.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public class LoginManager {

    /** No screen answers this action: whoever plays the person (a test) gives the result. */
    public static final String ACTION_SIGN_IN = "com.facebook.stub.SIGN_IN";
    public static final int REQUEST_CODE = 64206;
    /** Sent with the sign-in: the read permissions asked for (string list). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** The result's string extras: the account signed in with, birthday as MM/dd/yyyy. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_BIRTHDAY = "birthday";
    public static final String EXTRA_GENDER = "gender";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    /** Clears the current token (telling the trackers) and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
