/*
 * Supplies a two-page pager of partner lists, with the air fragment at index 0 and the ground
 * fragment at any other index. instantiateItem points the two fields at the fragments the pager
 * actually uses. That lets onAnimationFinished pass the end of an animation on to both live pages.
 */
package com.zallatia.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.valravio.step.fragments.PartnersAirFragment;
import com.valravio.step.fragments.PartnersGroundFragment;

/**
 * Both pages are created once with the adapter. getItem returns the same instances on every call,
 * and pages that the pager restores take their places.
 */
public class PartnersPagerAdapter extends FragmentStatePagerAdapter {
	private PartnersAirFragment airFragment = new PartnersAirFragment();
	private PartnersGroundFragment groundFragment = new PartnersGroundFragment();

	public PartnersPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int index) {
		Fragment f = null;
		
		if(index == 0) {
			f = airFragment;
		} else {
			f = groundFragment;
		}
		
		return f;
	}
	
	/**
	 * Uses the same mapping as getItem. With retain true it marks the page to be kept across
	 * configuration changes, while false leaves any earlier setting as it was.
	 */
	public Fragment getItem(int index, boolean retain) {
		Fragment f = null;
		
		if(index == 0) {
			f = airFragment;
		} else {
			f = groundFragment;
		}
		
		if(retain) {
			f.setRetainInstance(true);
		}
		
		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		if (position == 0) {
			airFragment = (PartnersAirFragment) f;
		} else {
			groundFragment = (PartnersGroundFragment) f;
		}
		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

	public void onAnimationFinished() {
		airFragment.onAnimationFinished();
		groundFragment.onAnimationFinished();
	}
}
