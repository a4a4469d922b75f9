/*
 * Application subclass that restores the cached UI language at start-up and after each
 * configuration change, and initialises the Facebook SDK once in onCreate.
 */
package com.zallatia.android.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.facebook.FacebookSdk;

public class TapAndroid extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        updateUILanguage(getBaseContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUILanguage(getBaseContext());
    }

    /**
     * Reloads the cached run info and applies its stored language to the given context.
     */
    private void updateUILanguage(Context context) {
        // Loading comes first so that the language code read next reflects the cached data.
        RunInfo.loadDataFromCache(context);
        String languageCode = RunInfo.instance().getLanguageCode();
        Util.applyLanguage(context, languageCode);
    }
}
