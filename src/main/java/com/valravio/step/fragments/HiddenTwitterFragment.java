/*
 * Logs in to Twitter through a TwitterLoginButton and reports the result to an
 * ISocialLoginListener. init must register the Twitter kit, along with Crashlytics, with Fabric
 * before any of this works. login stores the listener and clicks the button, and the result
 * returns through onActivityResult. On success, the access is stored in RunInfo and an email
 * request is made; either outcome then calls getName, which reads the display name and calls
 * loggedIn. Only a failure of the button's login reports canceled; failures to get the email or
 * the name still end in loggedIn with whatever data was gathered.
 */
package com.valravio.step.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.Util;
import com.valravio.step.R;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

public class HiddenTwitterFragment extends BaseFragment {

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    TwitterLoginButton loginButton;

    private ISocialLoginListener listener;

    /**
     * Filled in stages by the login callback, the email callback and getName; replaced at the
     * start of each successful login.
     */
    SocialNetworkData socialNetworkData = new SocialNetworkData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hidden_twitter, container, false);
        loginButton = (TwitterLoginButton) view.findViewById(R.id.twitter_login_button);
        loginButton.setCallback(new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                // A new object for each login, so an email or last name from an earlier login does
                // not carry over.
                socialNetworkData = new SocialNetworkData();
                // The session comes from the session manager and is the one passed to
                // requestEmail.
                TwitterSession session = Twitter.getSessionManager().getActiveSession();
                // The numeric user ID becomes a string by concatenation with "".
                RunInfo.instance().getSocialInfo().getData().put(SocialNetwork.TWITTER, new SocialNetwotkAccess("" + result.data.getUserId()));

                TwitterAuthClient authClient = new TwitterAuthClient();

                // The email request is asynchronous, so the lines after it run first and set the
                // network, the ID and a provisional first name.
                authClient.requestEmail(session, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        // Store the email address
                        socialNetworkData.setEmail(result.data);

                        getName();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        // Continue without the email address
                        getName();
                    }
                });
                socialNetworkData.setSocialNetwork(SocialNetwork.TWITTER);
                socialNetworkData.setSocialId("" + result.data.getUserId());

                // The screen name is a provisional first name; getName replaces it when
                // verifyCredentials succeeds. For example, the display name "Step Fan" gives first
                // name "Step" and last name "Fan".
                socialNetworkData.setFirstname(result.data.getUserName());
            }

            @Override
            public void failure(TwitterException exception) {
                // The dialog shows only when offline; the listener is told canceled either way.
                if(!Util.isInternetActive(getMainActivity())){
                    Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
                }
                if (listener != null) {
                    listener.canceled();
                }
            }
        });

        return view;
    }

    private void getName(){
        Twitter.getApiClient().getAccountService().verifyCredentials(false, false, new Callback<User>() {

            @Override
            public void success(Result<User> userResult) {
                // Splits at the first space; with no space, only the first name is replaced and
                // the last name stays unset.
                if(userResult.data.name.indexOf(' ')>-1){
                    socialNetworkData.setFirstname(userResult.data.name.substring(0, userResult.data.name.indexOf(' ')));
                    socialNetworkData.setLastname(userResult.data.name.substring(userResult.data.name.indexOf(' ')+1));
                }
                else{
                    socialNetworkData.setFirstname(userResult.data.name);
                }
                // Not null-checked; login sets listener before clicking, and this runs only after
                // a login that started from that click.
                listener.loggedIn(socialNetworkData);
            }

            @Override
            public void failure(TwitterException exception) {
                // Even when verifyCredentials fails, the login is reported as successful, with the
                // screen name as the first name.
                listener.loggedIn(socialNetworkData);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the button's callback would never receive the login result.
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the twitter login button.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    public void login(ISocialLoginListener listener) {
        this.listener = listener;
        loginButton.performClick();
    }



    /**
     * Static and tied to a Context, so it can run before any instance exists; it must run before
     * the button or Twitter's API client is used.
     */
    public static void init(Context context) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(context, new Crashlytics(), new Twitter(authConfig));
    }


    /**
     * Removes and saves the stored access before ending the Twitter session.
     */
    public void logout(){
        RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.TWITTER);
        RunInfo.instance().save(getMainActivity());
        Twitter.logOut();
    }
}
