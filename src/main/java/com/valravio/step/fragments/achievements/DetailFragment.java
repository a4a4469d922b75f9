/*
 * Hosts a two-tab pager of achievement pages, with the levels and leaderboards buttons jumping to
 * pages 0 and 1 and an underline (line1 or line2) marking the current tab. The page listener keeps
 * pagerPosition and the underline in step with both swipes and button taps. Because pagerPosition
 * is a field, it outlives a rebuild of the view on the same instance, so the last page is
 * restored.
 */
package com.valravio.step.fragments.achievements;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.AchievementsDetailAdapter;
import com.valravio.step.R;

public class DetailFragment extends ViewFragment {
	/**
	 * Starts at 0, so the first build shows the levels page.
	 */
	int pagerPosition = 0;

	ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		AchievementsDetailAdapter pageAdapter = new AchievementsDetailAdapter(getChildFragmentManager());

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(pageAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				pager.requestLayout();
				selectedTab(position);
				pagerPosition = position;
			}
		});
		// Keeps one page on each side of the current page alive.
		pager.setOffscreenPageLimit(1);

		pager.setCurrentItem(pagerPosition);

		// Set directly because the listener is not relied on to fire for the initial page.
		selectedTab(pagerPosition);

		view.findViewById(R.id.levels).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});

		view.findViewById(R.id.leaderboards).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});

		return view;
	}

	/**
	 * Positions other than 0 and 1 leave both underlines as they are.
	 */
	private void selectedTab(int position) {
		if (position == 0) {
			view.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.line2).setVisibility(View.GONE);
		} else if (position == 1){
			view.findViewById(R.id.line1).setVisibility(View.GONE);
			view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_achievements_challenges_detail;
	}

	@Override
	public int getMenuItemId() {
		return -1;
	}

	public String getScreenName() {
		return "Achievement Detail";
	}
}
