/*
 * Inflates the leaderboards layout with attachToRoot false, so the returned view is not yet added
 * to container; the fragment does nothing else.
 */
package com.valravio.step.fragments.achievements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.BaseFragment;
import com.valravio.step.R;

public class LeaderboardsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_achievements_leaderboards, container, false);
	}



}
