// Stand-in for the Facebook SDK (not the real SDK): turns the sign-in's activity result into the login.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Called by LoginManager; the last callback registered gets the sign-in results. */
    public void registerCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * The sign-in's result extras (LoginManager.EXTRA_*) become the current token and profile and
     * the LoginResult; a cancel calls onCancel, a result without an account onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (data == null || data.getExtras() == null) {
            loginCallback.onError(new FacebookException("The sign-in returned no account"));
        } else {
            Bundle account = data.getExtras();
            AccessToken accessToken = new AccessToken(account);
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(account.getString(LoginManager.EXTRA_FIRST_NAME)));
            loginCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
