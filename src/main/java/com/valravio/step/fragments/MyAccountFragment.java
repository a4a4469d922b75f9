/*
 * Shows the signed-in member's account screen from the RunInfo singleton: full name, tier text,
 * formatted TP number, and tier-based text colors, icon and background. Below them is a three-page
 * ViewPager filled by ProfilePagerAdapter. The three buttons and page swipes stay in step through
 * the tab and pagerPosition fields: selectedTab draws the underline and label colors, and
 * switchTabs moves the pager. On resume, if no task is running and the stored session id is
 * missing or shorter than two characters, a LoginTask or SocialLoginTask starts. Its callbacks
 * clear task, update RunInfo and the login state, and refresh the adapter's pages.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.LoginTask;
import com.zallatia.android.tasks.SocialLoginTask;
import com.zallatia.android.util.ProfilePagerAdapter;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.Util;
import com.zallatia.android.util.WelcomeTab;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.LoginResponse;
import com.valravio.step.R;

public class MyAccountFragment extends ViewFragment {

	/**
	 * Last chosen page; it outlives a rebuilt view, so switchTabs in onCreateView reopens the same
	 * page (STATUS gives page 1).
	 */
	private WelcomeTab tab = WelcomeTab.MILES;
	TextView name;
	TextView tierLevel;
	TextView tpNumberInput;
	ViewPager pager;
	/**
	 * Page index 0..2 kept from the last swipe, and restored when the view is rebuilt.
	 */
	int pagerPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reaching this screen clears the shared login-in-progress flag.
		WelcomeFragment.PERFORMING_LOGIN = false;

		RunInfo runInfo = RunInfo.instance();
		name = (TextView) view.findViewById(R.id.name);
		name.setText(runInfo.getMyProfile().getFirstName() + " " + runInfo.getMyProfile().getLastName());
		tierLevel = (TextView) view.findViewById(R.id.tierLevel);
		// getTierDescription returns a string resource id, so setText loads the localized tier
		// name.
		tierLevel.setText(getTierDescription(runInfo.getMyAccount().getTierLevel()));
		tpNumberInput = (TextView) view.findViewById(R.id.tpNumberInput);
		tpNumberInput.setText("TP " + Util.formatTpNumber(runInfo.getTpNumber()));

		setColors(runInfo);

		// This local shadows the tierLevel field for the rest of the method. Only SM, SS and SG
		// change the icon and background; any other code keeps the layout's defaults.
		String tierLevel = RunInfo.instance().getMyAccount().getTierLevel();
		if("SM".equals(tierLevel)){
			((ImageView)view.findViewById(R.id.profileIcon)).setImageResource(R.drawable.profile_one);
			view.setBackgroundResource(R.drawable.background_sm_welcome);
		}
		else if("SS".equals(tierLevel)){
			((ImageView)view.findViewById(R.id.profileIcon)).setImageResource(R.drawable.profile_more);
			view.setBackgroundResource(R.drawable.background_ss_welcome);
		}
		else if("SG".equals(tierLevel)){
			((ImageView)view.findViewById(R.id.profileIcon)).setImageResource(R.drawable.profile_up);
			view.setBackgroundResource(R.drawable.background_sg_welcome);
		}

		view.findViewById(R.id.statusButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button only acts when its page is not already current, which avoids a
				// redundant pager move.
				if(tab != WelcomeTab.STATUS){
					tab = WelcomeTab.STATUS;
					switchTabs();
				}

			}
		});

		view.findViewById(R.id.milesButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tab != WelcomeTab.MILES){
					tab = WelcomeTab.MILES;
					switchTabs();
				}

			}
		});

		view.findViewById(R.id.profileButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(tab != WelcomeTab.PROFILE){
					tab = WelcomeTab.PROFILE;
					switchTabs();
				}
			}
		});

		ProfilePagerAdapter pageAdapter = new ProfilePagerAdapter(getChildFragmentManager());

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(pageAdapter);
		// Swipes update the underline, pagerPosition and the tab field, so a button of another page
		// moves the pager.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectedTab(position);
				pagerPosition = position;
				tab = position == 0 ? WelcomeTab.MILES : position == 1 ? WelcomeTab.STATUS : WelcomeTab.PROFILE;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// With a limit of 1, the pages on each side of the current one stay built.
		pager.setOffscreenPageLimit(1);
		// pager, selectedTab and switchTabs are applied in this order, so the underline matches
		// even when setCurrentItem fires no change event.
		pager.setCurrentItem(pagerPosition);
		selectedTab(pagerPosition);
		switchTabs();

		return view;
	}

	/**
	 * Colors the three header texts by tier. A null RunInfo, account or tier leaves the layout
	 * colors. SG has its own if, but since the codes differ, at most one branch applies.
	 */
	private void setColors(RunInfo runInfo) {

		if(runInfo != null && runInfo.getMyAccount() != null && runInfo.getMyAccount().getTierLevel() != null){
			if(runInfo.getMyAccount().getTierLevel().equals("SM")){
				name.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				tierLevel.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				tpNumberInput.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
			}else if(runInfo.getMyAccount().getTierLevel().equals("SS")){
				name.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
				tierLevel.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
				tpNumberInput.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
			}
			if(runInfo.getMyAccount().getTierLevel().equals("SG")){
				name.setTextColor(getMainActivity().getResources().getColor(R.color.profile_up_text));
				tierLevel.setTextColor(getMainActivity().getResources().getColor(R.color.profile_up_text));
				tpNumberInput.setTextColor(getMainActivity().getResources().getColor(R.color.profile_up_text));
			}
		}

	}

	/**
	 * Position 0 is miles, 1 is status and 2 is profile. The chosen button gets a visible
	 * underline and a black label; the other two get no underline and grey labels. Any other
	 * position changes nothing.
	 */
	private void selectedTab(int position){
		if(position == 0){
			view.findViewById(R.id.statusButtonUnderLine).setVisibility(View.GONE);
			view.findViewById(R.id.milesButtonUnderLine).setVisibility(View.VISIBLE);
			view.findViewById(R.id.profileButtonUnderline).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.statusLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((TextView)view.findViewById(R.id.milesLabel)).setTextColor(getResources().getColor(android.R.color.black));
			((TextView)view.findViewById(R.id.profileLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
		}
		else if(position == 1){
			view.findViewById(R.id.statusButtonUnderLine).setVisibility(View.VISIBLE);
			view.findViewById(R.id.milesButtonUnderLine).setVisibility(View.GONE);
			view.findViewById(R.id.profileButtonUnderline).setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.statusLabel)).setTextColor(getResources().getColor(android.R.color.black));
			((TextView)view.findViewById(R.id.milesLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((TextView)view.findViewById(R.id.profileLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
		}
		else if(position == 2){
			view.findViewById(R.id.statusButtonUnderLine).setVisibility(View.GONE);
			view.findViewById(R.id.milesButtonUnderLine).setVisibility(View.GONE);
			view.findViewById(R.id.profileButtonUnderline).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.statusLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((TextView)view.findViewById(R.id.milesLabel)).setTextColor(getResources().getColor(R.color.grey_profile));
			((TextView)view.findViewById(R.id.profileLabel)).setTextColor(getResources().getColor(android.R.color.black));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null task means a login is already in flight, so no second one starts.
		if (task == null) {
			String jSessionId = RunInfo.instance().getJSessionId();

			if (!getResources().getBoolean(R.bool.post_with_facebook)) {
				
				// When post_with_facebook is false, either a PIN login or a social login starts.
				// An empty id, or a one-character id with a missing or one-character social id,
				// takes the PIN login. A one-character session id with a longer social id takes
				// the social login below.
				if (Util.isEmpty(jSessionId) || (jSessionId.length() < 2 && ((Util.isEmpty(RunInfo.instance().getSocialId()) || RunInfo.instance().getSocialId().length() == 1)))) {
					task = new LoginTask(getMainActivity(), this);
					Util.executeAsyncTask(task, RunInfo.instance().getTpNumber(), RunInfo.instance().getPinCode());
					return;
				}
				
				if ((Util.isEmpty(jSessionId) || jSessionId.length() < 2) && !Util.isEmpty(RunInfo.instance().getSocialId())) {
					task = new SocialLoginTask(getMainActivity(), this);
					// The social network enum's string form is passed as the second task argument.
					Util.executeAsyncTask(task, RunInfo.instance().getSocialId(), RunInfo.instance().getSocialNetwork().toString());
					return;
				}
				
			} else if (Util.isEmpty(jSessionId) || jSessionId.length() < 2) {
				task = new LoginTask(getMainActivity(), this);
				Util.executeAsyncTask(task, RunInfo.instance().getTpNumber(), RunInfo.instance().getPinCode());
				return;
			}
			
		}
	}

	@Override
	protected boolean backgroundChangesPerTierLevel() {
		return false;
	}

	/**
	 * Maps a tier code to a label resource. SS and SG have their own strings, and every other
	 * value, null included, falls back to the SM string.
	 */
	private int getTierDescription(String tierLevel) {
		if ("SS".equals(tierLevel)) {
			return R.string.profile_SS;
		} else if ("SG".equals(tierLevel)) {
			return R.string.profile_SG;
		} else {
			return R.string.profile_SM;
		}
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_my_account;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_my_account;
	}

	@Override
	public String getScreenName() {
		return "MyAccount";
	}

	@Override
	public void onPostExecuteSuccess(BaseResponse response) {
		// Clearing task lets the next onResume start a new login if needed.
		task = null;

		if (response instanceof LoginResponse) {
			LoginResponse loginResponse = (LoginResponse) response;

			if (!loginResponse.getSocialInfo().getData().isEmpty()) {

				// Only networks that RunInfo holds no entry for are copied in from the response.
				for (SocialNetwork key : loginResponse.getSocialInfo().getData().keySet()) {
					if (RunInfo.instance().getSocialInfo().getData().get(key) == null) {
						SocialNetwotkAccess value = loginResponse.getSocialInfo().getData().get(key);

						if (RunInfo.instance().getSocialInfo().getData().get(key) != null) {
							RunInfo.instance().getSocialInfo().getData().get(key).setId(value.getId());
						} else {
							RunInfo.instance().getSocialInfo().getData().put(key, value);
						}
					}
				}
			}
			
			// Each network without a stored id is logged out, so the provider session matches the
			// account.
			if(Util.isEmpty(RunInfo.instance().getFacebookId())){
				getMainActivity().facebook().logout();
			}
			if(Util.isEmpty(RunInfo.instance().getTwitterId())){
				getMainActivity().twitter().logout();
			}
			if(Util.isEmpty(RunInfo.instance().getGoogleId())){
				getMainActivity().google().logout();
			}
			if(Util.isEmpty(RunInfo.instance().getInstagramId())){
				getMainActivity().instagram().logout();
			}

			RunInfo runInfo = RunInfo.instance();
			// After the login state is saved, the adapter refresh makes the child pages reread
			// RunInfo.
			Util.setLoggedIn((LoginResponse) response, getMainActivity(), runInfo.getTpNumber(), runInfo.getPinCode(), runInfo.getLanguageCode());
			((ProfilePagerAdapter) pager.getAdapter()).refresh();
		}
	}

	@Override
	public boolean onPostExecuteError(BaseResponse response) {
		task = null;

		if (response instanceof LoginResponse) {
			// The session is ended and the navigation marked as logged out only while the internet
			// is reachable. Offline failures keep the current session.
			if(Util.isInternetActive(getMainActivity())){
				RunInfo.instance().deactivateSession();
				nav().setLoggedOut(true);
			}
		}

		// Returns true for every response type.
		return true;
	}

	/**
	 * Converts the tab field into a page index; any value other than MILES or STATUS goes to page
	 * 2.
	 */
	private void switchTabs() {
		if (tab == WelcomeTab.MILES) {
			pager.setCurrentItem(0);
		} else if (tab == WelcomeTab.STATUS) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(2);
		}
	}

}
