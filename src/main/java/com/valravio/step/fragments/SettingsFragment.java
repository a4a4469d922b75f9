/*
 * Lets the user pick Portuguese or English and restarts the activity with that choice applied. The
 * two tab buttons only change which label looks selected. Save reads the selection back from the
 * PT underline's visibility, stores the code in RunInfo and applies it, then relaunches the
 * current intent with this fragment's class name attached. While a session is active, the
 * background follows the account's tier level.
 */
package com.valravio.step.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class SettingsFragment extends ViewFragment {
    TextView en, pt;
    View ptUnderLine, enUnderLine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        en = (TextView) view.findViewById(R.id.enLabel);
        pt = (TextView) view.findViewById(R.id.ptLabel);
        enUnderLine = view.findViewById(R.id.enUnderLine);
        ptUnderLine = view.findViewById(R.id.ptUnderLine);

        // All four views must be looked up before this call, since switchTabs uses them; the
        // starting tab comes from the language_code resource, and any value other than "PT"
        // selects English.
        switchTabs(getString(R.string.language_code));

        view.findViewById(R.id.ptButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchTabs("PT");
                    }
                });

        view.findViewById(R.id.enButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchTabs("EN");
                    }
                });

        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The PT underline doubles as the selection state: visible means Portuguese,
                // anything else means English.
                if (ptUnderLine.getVisibility() == View.VISIBLE) {
                    analytics().sendEvent(getScreenName(), "Language", "PT");
                    RunInfo.instance().setLanguageCode(getMainActivity(), "PT");
                    Util.applyLanguage(getMainActivity(), "PT");
                } else {
                    analytics().sendEvent(getScreenName(), "Language", "EN");
                    RunInfo.instance().setLanguageCode(getMainActivity(), "EN");
                    Util.applyLanguage(getMainActivity(), "EN");
                }
                // The activity's own intent is reused, keeping its extras, and the "fragment"
                // extra names this class for the new instance; finish runs before startActivity.
                Intent i = getMainActivity().getIntent();
                i.putExtra("fragment",SettingsFragment.class.getName());
                getMainActivity().finish();
                startActivity(i);
            }
        });

        // Only tiers SM, SS and SG get their own background; any other tier, or no active session,
        // keeps the layout's background.
        if (RunInfo.instance().isSessionActive()) {
            String tierLevel = RunInfo.instance().getMyAccount().getTierLevel();
            if ("SM".equals(tierLevel)) {
                view.setBackgroundResource(R.drawable.background_sm_welcome);
            } else if ("SS".equals(tierLevel)) {
                view.setBackgroundResource(R.drawable.background_ss_welcome);
            } else if ("SG".equals(tierLevel)) {
                view.setBackgroundResource(R.drawable.background_sg_welcome);
            }
        }
        return view;
    }

    /**
     * Draws one label in black with its underline and greys the other with its underline hidden;
     * only the views change, never the stored language.
     */
    private void switchTabs(String languageCode) {

        if ("PT".equals(languageCode)) {
            pt.setVisibility(View.VISIBLE);
            pt.setTextColor(getResources().getColor(android.R.color.black));
            ptUnderLine.setVisibility(View.VISIBLE);

            en.setTextColor(getResources().getColor(R.color.grey_profile));
            enUnderLine.setVisibility(View.GONE);
        } else {
            pt.setTextColor(getResources().getColor(R.color.grey_profile));
            ptUnderLine.setVisibility(View.GONE);

            en.setVisibility(View.VISIBLE);
            en.setTextColor(getResources().getColor(android.R.color.black));
            enUnderLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getViewId() {
        // A size above 4 uses the full layout, and a size of exactly 4 or below takes the small
        // one.
        return Util.getScreenPhysicalSize(getMainActivity()) > 4
                ? R.layout.fragment_settings : R.layout.fragment_settings_small;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_settings;
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }

    @Override
    protected boolean backgroundChangesPerTierLevel() {
        return false;
    }
}
