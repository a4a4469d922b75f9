package com.valravio.step.helpers;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views and events. No analytics service is reachable, so each hit is written to
 * Android's log under the tag "Analytics".
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public Analytics(Context context) {
    }

    public void sendScreenView(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void sendEvent(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action);
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
