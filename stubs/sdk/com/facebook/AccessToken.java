// Stand-in for the Facebook SDK (not the real SDK): the token of the account signed in with, kept in memory.
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import java.util.ArrayList;

public class AccessToken {

    private static AccessToken current;

    /** The account signed in with: the sign-in result's extras, which the Graph stand-in answers from. */
    final Bundle account;

    AccessToken(Bundle account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets the current token and, when it changes, tells the trackers. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.TRACKERS)) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    public String getUserId() {
        return account.getString(LoginManager.EXTRA_ID);
    }

    public String getToken() {
        return account.getString(LoginManager.EXTRA_TOKEN);
    }
}
