// Stand-in for Twitter Kit (not the real SDK): the outcome of a sign-in or request.
package com.twitter.sdk.android.core;

public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}
