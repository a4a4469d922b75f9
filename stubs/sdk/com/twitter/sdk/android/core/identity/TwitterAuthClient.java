// Stand-in for Twitter Kit (not the real SDK): the sign-in's constants and the email request.
package com.twitter.sdk.android.core.identity;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /** No screen answers this action: whoever plays the person (a test) gives the result. */
    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.stub.SIGN_IN";
    public static final int REQUEST_CODE = 140;
    /** The result's extras: the account signed in with; the user id is a long, the rest strings. */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    /** Answers on the main thread with the session's email; without one, a failure. */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null || session.getEmail() == null) {
                callback.failure(new TwitterException("No email"));
            } else {
                callback.success(new Result<>(session.getEmail()));
            }
        });
    }
}
