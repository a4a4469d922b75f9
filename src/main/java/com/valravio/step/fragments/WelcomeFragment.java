/*
 * Builds the welcome screen, choosing its layout, button labels, button actions and footer theme
 * from whether RunInfo reports an active session. The session check runs again at each point,
 * including inside the login click handler, so a click acts on the session state at click time
 * rather than at build time. On resume without a session, and unless the static PERFORMING_LOGIN
 * flag is set, it logs out of four social providers.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class WelcomeFragment extends ViewFragment
{
	/**
	 * Static, so it is shared by all instances; while it is true, onResume skips the social
	 * logouts.
	 */
	public static boolean PERFORMING_LOGIN = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The lookups below read the inherited view field, so this call stays ahead of them.
		super.onCreateView(inflater, container, savedInstanceState);

		TextView loginButton = (TextView) view.findViewById(R.id.loginButton);

		if (RunInfo.instance().isSessionActive()) {
			loginButton.setText(R.string.nav_my_account);
		} else {
			loginButton.setText(R.string.nav_login);
		}

		View registerButton = view.findViewById(R.id.registerButton);

		if (RunInfo.instance().isSessionActive()) {
			registerButton.setVisibility(View.GONE);
		} else {
			registerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RegistrationFragment.request.setDoReset(true);

					nav().showFragment(R.id.nav_registration, true);
				}
			});
		}

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (RunInfo.instance().isSessionActive()) {
					nav().showFragment(R.id.nav_my_account, true);
				} else {
					nav().showFragment(R.id.nav_login, true);
				}
			}
		});

		if (RunInfo.instance().isSessionActive()) {
			setTheme(R.id.footerWelcome);
		}

		return view;
	}

	@Override
	protected boolean backgroundChangesPerTierLevel(){
	    return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (!RunInfo.instance().isSessionActive() && !PERFORMING_LOGIN) {
			getMainActivity().facebook().logout();
			getMainActivity().google().logout();
			getMainActivity().twitter().logout();
			getMainActivity().instagram().logout();
		}
	}

	@Override
	public int getViewId() {
		// Example: with a session and a physical screen size of 4.5, 4.5 >= 4.0 picks
		// fragment_welcome; without a session, 4.5 < 5.2 picks fragment_welcome_small.
		int layout = R.layout.fragment_welcome;

		if (RunInfo.instance().isSessionActive()) {
			if (Util.getScreenPhysicalSize(getMainActivity()) >= 4.0) {
				layout = R.layout.fragment_welcome;
			} else {
				layout = R.layout.fragment_welcome_small;
			}
		} else {
			if (Util.getScreenPhysicalSize(getMainActivity()) >= 5.2) {
				layout = R.layout.fragment_welcome;
			} else {
				layout = R.layout.fragment_welcome_small;
			}
		}

		return layout;
	}

	public int getMenuItemId() {
		return R.id.nav_welcome;
	}

	public String getScreenName() {
		return "Welcome";
	}
}
