package com.valravio.step.fragments.achievements;

import com.zallatia.android.interfaces.ViewFragment;
import com.valravio.step.R;

/**
 * Static page: the challenge's title and text come from its layout.
 */
public class ChallengeAcceptFragment extends ViewFragment {

	@Override
	public int getViewId() {
		return R.layout.fragment_achievements_challenge_accept;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_achievements_challenge;
	}

	@Override
	public String getScreenName() {
		return "Achievement Challenge";
	}
}
