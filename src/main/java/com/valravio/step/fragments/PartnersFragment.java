/*
 * Hosts a two-page ViewPager, with page 0 for air and page 1 for ground. It keeps three things in
 * step: the pager's current page, the tab field, and the underline and colour of the two tab
 * buttons. A button click sets tab and calls switchTabs, which moves the pager. The page-change
 * listener then restyles the buttons through selectedTab, notifies both page fragments, and writes
 * pagerPosition and tab back. view is used right after super.onCreateView, so that call has to
 * have inflated the layout named by getViewId.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.PartnersPagerAdapter;
import com.zallatia.android.util.PartnersTab;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

public class PartnersFragment extends ViewFragment {

	public static boolean SCROLL = false;
	/**
	 * Starts at AIR. As a fragment field it outlives the view, so switchTabs reopens the last
	 * selected page when the view is built again.
	 */
	private PartnersTab tab = PartnersTab.AIR;
	/**
	 * Mirrors the pager page; onPageSelected maps 0 to AIR and any other position to GROUND.
	 */
	int pagerPosition = 0;

	ViewPager pager;
	PartnersPagerAdapter pageAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		pager = (ViewPager) view.findViewById(R.id.pager);

		pageAdapter = new PartnersPagerAdapter(getChildFragmentManager());

		pager.setAdapter(pageAdapter);
		// Registered before setCurrentItem, so a non-zero pagerPosition kept from an earlier view
		// reaches onPageSelected and is stored again. Swipes update the tab field too, so a tab
		// button of another page moves the pager.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				selectedTab(position);

				pagerPosition = position;
				tab = position == 0 ? PartnersTab.AIR : PartnersTab.GROUND;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// A limit of 1 keeps the neighbouring page alive, so with two pages both fragments stay
		// created.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(pagerPosition);
		// setCurrentItem does not report a page that is already current, such as 0 on first
		// creation, so the buttons are styled directly here.
		selectedTab(pagerPosition);

		// Runs after the lines above and moves the pager to the page for tab.
		switchTabs();

		view.findViewById(R.id.airButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Skips the pager move when AIR is already the tab.
						if (tab != PartnersTab.AIR) {
							tab = PartnersTab.AIR;
							switchTabs();
						}
					}
				});

		view.findViewById(R.id.groundButton).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (tab != PartnersTab.GROUND) {
							tab = PartnersTab.GROUND;
							switchTabs();
						}
					}
				});

		if (!RunInfo.instance().isSessionActive()) {
			Util.fixBackgroundRepeat(view, R.id.footer);
		}

		return view;
	}


	/**
	 * Forwards the end of this screen's animation to the pager adapter.
	 */
	@Override
	protected void onAnimationFinished() {
		pageAdapter.onAnimationFinished();
	}
	
	/**
	 * Position 0 underlines the air button, blackens its label and greys the ground label; any
	 * other position does the reverse. The getItem results are cast to the page types, so the
	 * adapter must return the air fragment at 0 and the ground fragment at 1, or a
	 * ClassCastException follows.
	 */
	private void selectedTab(int position) {
		if (position == 0) {
			view.findViewById(R.id.airButtonUnderLine).setVisibility(View.VISIBLE);
			view.findViewById(R.id.groundButtonUnderline).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.airButtonLabel)).setTextColor(getResources().getColor(android.R.color.black));
			((TextView)view.findViewById(R.id.groundButtonLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((PartnersAirFragment) pageAdapter.getItem(0, false)).enter();
	        ((PartnersGroundFragment) pageAdapter.getItem(1, false)).leave();
		} else {
			view.findViewById(R.id.airButtonUnderLine).setVisibility(View.GONE);
			view.findViewById(R.id.groundButtonUnderline).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.airButtonLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((TextView)view.findViewById(R.id.groundButtonLabel)).setTextColor(getResources().getColor(android.R.color.black));
			((PartnersAirFragment) pageAdapter.getItem(0, false)).leave();
	        ((PartnersGroundFragment) pageAdapter.getItem(1, false)).enter();
		}
	}
	
	/**
	 * Maps AIR to page 0 and GROUND to page 1, matching onPageSelected. Any other tab value leaves
	 * the pager where it is.
	 */
	private void switchTabs() {
		if (tab == PartnersTab.AIR ) {
			pager.setCurrentItem(0);
		} else if (tab == PartnersTab.GROUND) {
			pager.setCurrentItem(1);
		}
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_partners;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_partners;
	}

	@Override
	public String getScreenName() {
		return "Partners";
	}

}
