/*
 * Fills a diagnostic screen by appending a space and then a value to the existing text of each
 * label. The values are the installed version name, the production services URL, the four social
 * IDs held by RunInfo, and three boolean feature flags from resources. All of this happens once,
 * in onCreateView.
 */
package com.valravio.step.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.valravio.step.R;

/**
 * Debug Settings, Helper information screen, with several info about the application
 *
 */
public class DebugSettingsFragment extends ViewFragment {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        // Only getPackageInfo can throw NameNotFoundException here, and it runs first, so if it
        // throws, the version label and every label after it keep their text as laid out.
        try {
            ((TextView)view.findViewById(R.id.version)).append(" "+getMainActivity().getPackageManager().getPackageInfo(getMainActivity().getPackageName(), 0).versionName);
            ((TextView)view.findViewById(R.id.version)).append("");
            ((TextView)view.findViewById(R.id.endpoint)).append(" "+getEndpoint());
            ((TextView)view.findViewById(R.id.facebookId)).append(" "+RunInfo.instance().getFacebookId());
            ((TextView)view.findViewById(R.id.twitterId)).append(" "+RunInfo.instance().getTwitterId());
            ((TextView)view.findViewById(R.id.googleId)).append(" "+RunInfo.instance().getGoogleId());
            ((TextView)view.findViewById(R.id.instagramId)).append(" "+RunInfo.instance().getInstagramId());
            ((TextView)view.findViewById(R.id.showTransferMiles)).append(" "+getResources().getBoolean(R.bool.transfer_miles_available));
            ((TextView)view.findViewById(R.id.postFacebook)).append(" "+getResources().getBoolean(R.bool.post_with_facebook));
            ((TextView)view.findViewById(R.id.achievements)).append(" "+getResources().getBoolean(R.bool.achievements_available));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ERROR", e.getMessage());
        }
        return view;
    }

    private String getEndpoint(){
        // Always the production URL string resource, whatever the build.
        return getString(R.string.zallatia_services_url_prd);
    }


    /*  BaseFragment  */

    @Override
    public int getViewId(){
        return R.layout.fragment_debug_settings;
    }

    /**
     * Returns the resource id of the menu item
     */
    @Override
    public int getMenuItemId() {
        return R.id.nav_debugSettings;
    }

    /**
     * Returns the screen name for analytics purposes
     */
    @Override
    public String getScreenName() {
        return "DebugSettings";
    }
}
