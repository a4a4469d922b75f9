// Stand-in for Twitter Kit (not the real SDK): the account call, answered from the active session without network.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    /** Answers on the main thread with the active session's user; without a session, a failure. */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        final TwitterSession session = Twitter.getSessionManager().getActiveSession();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null) {
                callback.failure(new TwitterException("No active session"));
            } else {
                callback.success(new Result<>(new User(session.getName())));
            }
        });
    }
}
