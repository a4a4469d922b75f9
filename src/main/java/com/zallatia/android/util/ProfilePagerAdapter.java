/*
 * Serves three account pages to a view pager: miles at index 0, status at index 1 and profile at
 * any higher index. getItem and instantiateItem add pages to the fragments list, and destroyItem
 * removes them. refresh walks that list.
 */
package com.zallatia.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.IRefreshFragment;
import com.valravio.step.fragments.MyAccountMilesFragment;
import com.valravio.step.fragments.MyAccountProfileFragment;
import com.valravio.step.fragments.MyAccountStatusFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Every getItem call builds a new page. fragments holds the pages the pager shows, restored ones
 * included, so refresh reaches each of them.
 */
public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> fragments = new ArrayList<>();
	
	public ProfilePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	@Override
	public Fragment getItem(int index) {
		Fragment f = null;
		
		if(index == 0) {
			f = new MyAccountMilesFragment();
		} else if(index == 1) {
			f = new MyAccountStatusFragment();
		} else {
			f = new MyAccountProfileFragment();
		}
		
		f.setRetainInstance(true);
		fragments.add(f);
		
		return f;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		// getItem has already added a freshly built page, so this check stops it being listed
		// twice. Pages the pager restored from saved state are still picked up here.
		if (!fragments.contains(f)) {
			fragments.add(f);
		}
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the page here keeps refresh from reaching a page the pager has let go.
		fragments.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return 3;
	}

	public void refresh() {
		// Each tracked page must implement IRefreshFragment, or the cast throws
		// ClassCastException.
		for(Fragment f: fragments) {
			((IRefreshFragment)f).refresh();
		}
	}
}
