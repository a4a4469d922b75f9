package com.valravio.step.fragments;

import com.zallatia.android.interfaces.ViewFragment;
import com.valravio.step.R;

/**
 * The programme's terms, a static text. Registration opens it on the back stack.
 */
public class TermsFragment extends ViewFragment {

	@Override
	public int getViewId() {
		return R.layout.fragment_terms;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_terms;
	}

	@Override
	public String getScreenName() {
		return "Terms";
	}
}
