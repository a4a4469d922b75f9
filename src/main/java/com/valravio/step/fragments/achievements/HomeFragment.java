/*
 * Achievements landing screen: the inherited ViewFragment supplies the layout from getViewId, and
 * this class adds one click handler that asks the navigator for the achievements detail entry.
 */
package com.valravio.step.fragments.achievements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.ViewFragment;
import com.valravio.step.R;

/**
 * Achievements home. Its button is the only way to the detail screen.
 */
public class HomeFragment extends ViewFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs first, and the lookup below reads the inherited view field, not this call's return
		// value, so the handler is attached only after this call.
		super.onCreateView(inflater, container, savedInstanceState);

		view.findViewById(R.id.detailButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nav().showFragment(R.id.nav_achievements_detail, true);
			}
		});

		return view;
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_achievements_home;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_achievements;
	}

	@Override
	public String getScreenName() {
		return "Achievements";
	}
}
