// Stand-in for Twitter Kit (not the real SDK): the Fabric kit, with the active session kept in memory.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private static final SessionManager SESSION_MANAGER = new SessionManager();

    public Twitter(TwitterAuthConfig authConfig) {
    }

    public static SessionManager getSessionManager() {
        return SESSION_MANAGER;
    }

    public static TwitterApiClient getApiClient() {
        return new TwitterApiClient();
    }

    public static void logOut() {
        SESSION_MANAGER.setActiveSession(null);
    }
}
