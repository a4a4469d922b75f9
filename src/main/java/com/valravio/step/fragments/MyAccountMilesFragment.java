/*
 * Shows the member's miles balance and the miles due to expire with their date, read from RunInfo.
 * Buttons open the statement screen or, when the transfer_miles_available resource is true, the
 * transfer screen. refresh fills the texts and sets tier colors. onCreateView calls it once the
 * two TextViews are bound, and it can be called again to redraw after new data arrives.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.interfaces.IRefreshFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.MainActivity;
import com.valravio.step.R;

public class MyAccountMilesFragment extends BaseFragment implements IRefreshFragment {

	private TextView milesBalance;
	private TextView milesToExpire;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_account_miles, container, false);

		milesBalance = (TextView) view.findViewById(R.id.milesBalance);
		milesToExpire = (TextView) view.findViewById(R.id.milesToExpire);

		// refresh needs milesBalance and milesToExpire, so it runs only after both are bound.
		refresh();

		view.findViewById(R.id.statementsButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainActivity.instance.nav().showFragment(R.id.nav_statement, true);
			}
		});

		// TRANSFERIR MILHAS
		if(getMainActivity().getResources().getBoolean(R.bool.transfer_miles_available)){
			view.findViewById(R.id.transferMilesButton).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The shared transfer request is marked for reset before the transfer screen
					// opens.
					TransferMilesFragment.request.setDoReset(true);
					MainActivity.instance.nav().showFragment(R.id.nav_transfer, true);
				}
			});
		}else{
			// When transfer is unavailable, the button is removed from the layout instead of being
			// left without a listener.
			view.findViewById(R.id.transferMilesButton).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void refresh() {

		// Without an attached activity, no strings or colors can be loaded, so nothing changes.
		if (getMainActivity() != null) {
			RunInfo runInfo = RunInfo.instance();

			milesBalance.setText(RunInfo.instance().getMyAccount().getMilesBalance() + " " + getMainActivity().getString(R.string.miles));
			milesToExpire.setText(RunInfo.instance().getMyAccount().getMilesToExpire() + " " + getMainActivity().getString(R.string.expire) + " "
					+ Util.getDate(getMainActivity(), runInfo.getMyAccount().getMilesToExpireDate()));

			// Only SM and SS set colors here; other tiers keep the layout's text colors.
			if("SM".equals(runInfo.getMyAccount().getTierLevel())){
				milesBalance.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				milesToExpire.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
			}
			else if("SS".equals(runInfo.getMyAccount().getTierLevel())){
				milesBalance.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
				milesToExpire.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
			}

		}
	}

}
