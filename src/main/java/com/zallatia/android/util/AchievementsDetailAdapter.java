/*
 * Supplies the two pages of the achievements detail pager, each a fresh fragment instance that the
 * state pager adapter can save and restore as pages leave the screen.
 */
package com.zallatia.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valravio.step.fragments.achievements.ChallengesFragment;
import com.valravio.step.fragments.achievements.LeaderboardsFragment;

/**
 * The achievements detail pages: index 0 gives the levels, any other index the leaderboards.
 */
public class AchievementsDetailAdapter extends FragmentStatePagerAdapter {

	public AchievementsDetailAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int index) {
		if (index == 0) {
			return new ChallengesFragment();
		}
		return new LeaderboardsFragment();
	}

	@Override
	public int getCount() {
		// Must match the branches in getItem: raising it without a new case would show
		// leaderboards again on the added page.
		return 2;
	}
}
