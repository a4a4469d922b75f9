// Stand-in for Twitter Kit (not the real SDK): a click starts the sign-in for result from the button's activity.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).startActivityForResult(new Intent(TwitterAuthClient.ACTION_SIGN_IN), TwitterAuthClient.REQUEST_CODE);
        return true;
    }

    /**
     * The sign-in's result extras (TwitterAuthClient.EXTRA_*) become the active session and a
     * success; a cancel, or a result without an account, is a failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthClient.REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.failure(new TwitterException("Sign-in canceled"));
            return;
        }
        TwitterSession session = new TwitterSession(data.getLongExtra(TwitterAuthClient.EXTRA_USER_ID, 0),
                data.getStringExtra(TwitterAuthClient.EXTRA_USER_NAME),
                data.getStringExtra(TwitterAuthClient.EXTRA_NAME),
                data.getStringExtra(TwitterAuthClient.EXTRA_EMAIL));
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
