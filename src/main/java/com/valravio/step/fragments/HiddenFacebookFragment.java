/*
 * Runs Facebook login through a LoginButton inside this fragment and turns the result into
 * SocialNetworkData for an ISocialLoginListener. Calls must come in order: onCreateView creates
 * callbackManager and the token tracker, setupFaceBookLogin (which needs getView) finds the button
 * and registers its callback, and only then can login(listener) click it. The login result comes
 * back through onActivityResult to callbackManager; then a Graph "/me" request fills the data and
 * notifies the listener. Separately, the tracker logs out the app session whenever the Facebook
 * token becomes null, unless DO_NOT_LOGOUT_FROM_APP suppresses it once.
 */
package com.valravio.step.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

import java.util.Arrays;

import org.json.JSONException;

public class HiddenFacebookFragment extends BaseFragment {

    /**
     * Created in onCreateView and stopped in onDestroy.
     */
    private AccessTokenTracker accessTokenTracker;
    private boolean accessTokenLoaded;

    private ISocialLoginListener listener;

    /**
     * Static one-shot switch shared by all instances: the next null-token event resets it to false
     * and skips the app logout that time.
     */
    public static boolean DO_NOT_LOGOUT_FROM_APP = false;

    private AccessToken accessToken;
    private LoginButton loginButton;

    /**
     * Created anew on each onCreateView and shared by the login button and LoginManager
     * registrations; it only receives results because onActivityResult forwards them.
     */
    public CallbackManager callbackManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hidden_facebook, container, false);

        // Must exist before loginIfNecessary below and setupFaceBookLogin register with it.
        callbackManager = CallbackManager.Factory.create();

        // This happens before the tracker below is built.
        if(Util.isEmpty(RunInfo.instance().getFacebookId())){
            //No Facebook id stored, make sure no Facebook login remains
            clearAccessToken();
        }
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken outAccessToken,
                    AccessToken inAccessToken) {
                // The second argument, inAccessToken, is the new current token, and the field
                // takes it.
                accessTokenLoaded = true;
                accessToken = inAccessToken;
                // A null token means the Facebook session ended, so the app session is ended too
                // if RunInfo reports one active.
                if(inAccessToken == null){
                    if(DO_NOT_LOGOUT_FROM_APP){
                        DO_NOT_LOGOUT_FROM_APP = false;
                    }
                    else{
                        if(RunInfo.instance().isSessionActive()){
                            Util.logout(getMainActivity());
                        }
                    }
                }
            }
        };
        // handle the default token here
        accessToken = AccessToken.getCurrentAccessToken();
        // Decides on the token read just above, which may already be null after the clear at the
        // top of this method.
        loginIfNecessary();

        return view;
    }

    /**
     * Uses getView, so it is valid only after onCreateView has returned; login clicks loginButton,
     * so this must run first.
     */
    public void setupFaceBookLogin(){


        loginButton = (LoginButton) getView().findViewById(R.id.login_button);


        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // Final so the asynchronous Graph callback can set it as the social ID.
                final String id = loginResult.getAccessToken().getUserId();
                String accessToken = loginResult.getAccessToken().getToken();

                //Set Access
                RunInfo.instance().getSocialInfo().getData().put(SocialNetwork.FACEBOOK, new SocialNetwotkAccess(id));

                // The fields parameter selects which profile fields "/me" returns; the callback
                // reads these names.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,gender,first_name,last_name,birthday,email");
                GraphRequest request = new GraphRequest(
                        loginResult.getAccessToken(),
                        "/me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                // If response is null, neither loggedIn nor canceled is called.
                                SocialNetworkData snd;
                                // Email and gender stay null when the JSON lacks them and are set
                                // on snd as null.
                                String email = null;
                                String gender = null;
                                // The listener gets loggedIn when the response carries a JSON
                                // object, and canceled on a missing object or a JSONException.
                                if (response != null) {
                                    try {
                                        if (response.getJSONObject() != null) {
                                            if (response.getJSONObject().has("email")) {
                                                email = response.getJSONObject().getString("email");
                                            }
                                            if (response.getJSONObject().has("gender")) {
                                                gender = response.getJSONObject().getString("gender");
                                            }

                                            Profile currProfile = Profile.getCurrentProfile();
                                            if (currProfile != null) {
                                                String firstName = currProfile.getFirstName();
                                            }

                                            snd = new SocialNetworkData();

                                            // A birthday with only the year visible is left out.
                                            if (response.getJSONObject().optString("birthday").length() >= 5) {
                                                String bDate = response.getJSONObject().getString("birthday");
                                                // Swaps the first two date parts, for example
                                                // "25/12/1990" becomes "12/25/1990".
                                                String month = bDate.substring(3, 5);
                                                // A length-5 value such as "05/31" becomes "31/05",
                                                // with substring(5) empty; a missing birthday gives
                                                // optString "", and a year-only "1990" has length 4,
                                                // so neither reaches here. The swap assumes the
                                                // separator is at index 2.
                                                bDate = month + "/" + bDate.substring(0, 2) + bDate.substring(5);
                                                snd.setBirthdate(bDate);
                                            }

                                            if (response.getJSONObject().has("first_name")) {
                                                snd.setFirstname(response.getJSONObject().getString("first_name"));
                                            }
                                            if (response.getJSONObject().has("last_name")) {
                                                snd.setLastname(response.getJSONObject().getString("last_name"));
                                            }
                                            snd.setEmail(email);
                                            snd.setGender(gender);
                                            snd.setSocialNetwork(SocialNetwork.FACEBOOK);
                                            // The social ID comes from the login token's user ID,
                                            // not from the JSON "id" field.
                                            snd.setSocialId(id);

                                            if (listener != null) {
                                                listener.loggedIn(snd);
                                            }
                                        } else if (listener != null) {
                                            listener.canceled();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.canceled();
                                        }
                                    }
                                }
                            }
                        }
                );
                // The request runs asynchronously, so onSuccess returns before the listener hears
                // anything.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // The no-internet dialog shows only when offline; the listener is told canceled
                // either way.
                if(!Util.isInternetActive(getMainActivity())){
                    Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
                }

                if (listener != null) {
                    listener.canceled();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // Unlike onCancel, this path uses getActivity and does not call the listener.
                if(!Util.isInternetActive(getActivity())){
                    Util.showOkDialog(getActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
                }
            }
        });
    }

    /**
     * With no token, it registers a callback whose methods do nothing. With a token but no stored
     * Facebook ID, it logs out of Facebook, and that token change goes through the tracker created
     * in onCreateView.
     */
    private void loginIfNecessary() {
        if (accessToken == null) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    // login callback here.
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                        }
                    });
        } else {
            if(Util.isEmpty(RunInfo.instance().getFacebookId())){
                LoginManager.getInstance().logOut();
            }
        }
    }

    /**
     * The listener set here is the one the Graph callback and onCancel report to.
     */
    public void login(ISocialLoginListener listener) {
        this.listener = listener;
        loginButton.performClick();
    }

    public void logout(){
        // The stored access is removed and RunInfo is saved before the Facebook token is cleared.
        RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.FACEBOOK);
        RunInfo.instance().save(getMainActivity());
        clearAccessToken();
    }

    private void clearAccessToken() {
        accessToken = null;
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tracker, whose callback would otherwise keep calling getMainActivity after the
        // fragment is gone.
        accessTokenTracker.stopTracking();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result returns through the activity result; without the forwarding below,
        // neither Facebook callback would fire.
        super.onActivityResult(requestCode, resultCode, data);
        //Forward the result to the Facebook callback manager
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
