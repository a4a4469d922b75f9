// Stand-in for the Facebook SDK (not the real SDK): told of each change of the current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Tracks from its creation until stopTracking. */
public abstract class AccessTokenTracker {

    static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKERS.remove(this);
    }
}
