/*
 * Logs in to Instagram through an InstagramApp OAuth flow and reports the result to an
 * ISocialLoginListener. login checks connectivity, builds a new InstagramApp, attaches the shared
 * OAuth listener and starts authorization. On success, the display name is split into first and
 * last names, the ID and access token are stored in RunInfo's social data, and the listener gets
 * the filled SocialNetworkData. logout removes the stored access, saves RunInfo and resets the
 * token if an InstagramApp was ever built.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.util.InstagramApp;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class HiddenInstagramFragment extends BaseFragment {


    private ISocialLoginListener loginListener;
    private InstagramApp mApp;
    /**
     * One object per fragment, reused by every login; each success overwrites the network, ID and
     * names, and no email is ever set here.
     */
    SocialNetworkData socialNetworkData = new SocialNetworkData();


    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

        @Override
        public void onSuccess() {

            socialNetworkData.setSocialNetwork(SocialNetwork.INSTAGRAM);
            socialNetworkData.setSocialId(mApp.getId());
            String fullname = mApp.getName();
            // The name is split at the first space: "Ana Maria Silva" gives first name "Ana" and
            // last name "Maria Silva". A null name or one with no space becomes the whole first
            // name, with an empty last name.
            if(fullname==null ||  fullname.indexOf(' ')==-1) {
                socialNetworkData.setFirstname(mApp.getName());
                socialNetworkData.setLastname("");
            }
            else{
                socialNetworkData.setFirstname(mApp.getName().substring(0, fullname.indexOf(' ')));
                socialNetworkData.setLastname(mApp.getName().substring(fullname.indexOf(' ')+1));
            }

            //Set Access
            RunInfo.instance().getSocialInfo().getData().put(SocialNetwork.INSTAGRAM, new SocialNetwotkAccess(mApp.getId(), mApp.getAccessToken()));
            // Not null-checked here, but login sets loginListener before authorize, so it holds
            // whatever the caller passed.
            loginListener.loggedIn(socialNetworkData);

        }

        @Override
        public void onFail(String error) {
            if (loginListener != null) {
                loginListener.canceled();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hidden_instagram, container, false);
    }

    public void login(ISocialLoginListener loginListener) {
        // When offline, only the dialog appears: the listener is not stored and never called back.
        if(!Util.isInternetActive(getMainActivity())){
            Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
        }
        else {
            this.loginListener = loginListener;
            // A new InstagramApp is built on each login, so mApp always refers to the latest
            // attempt.
            mApp = new InstagramApp(getMainActivity(), "YOUR_INSTAGRAM_CLIENT_ID",
                    "YOUR_INSTAGRAM_CLIENT_SECRET", "instagram://connect");
            mApp.setListener(listener);
            mApp.authorize();
        }

    }

    public void logout(){
        RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.INSTAGRAM);
        RunInfo.instance().save(getMainActivity());
        // mApp stays null until a login has got past the connectivity check.
        if(mApp!=null){
            mApp.resetAccessToken();
        }
    }
}
