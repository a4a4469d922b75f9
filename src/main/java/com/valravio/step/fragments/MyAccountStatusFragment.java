/*
 * Shows the account's status miles and flights flown, each with the amount left to reach the next
 * level, colours them by tier code, and offers a button that opens a card screen. refresh reads
 * every value from RunInfo.instance().getMyAccount(). onCreateView binds the views, calls refresh
 * once, then wires the button.
 */
package com.valravio.step.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.IRefreshFragment;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.R;
import com.valravio.step.VictoriaCardActivity;
import com.valravio.step.VictoriaCardActivityV7;

public class MyAccountStatusFragment extends ViewFragment implements IRefreshFragment
{
	private TextView statusMiles;
	private TextView milesToNextLevel;
	private TextView flights;
	private TextView flightsToNextLevel;
	private View dottedLine1;
	private View dottedLine2;
	private View dottedLine3;

	@Override
	public int getViewId()
	{
		return -1;
	}

	@Override
	public int getMenuItemId()
	{
		return R.id.nav_my_account;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_my_account_status, container, false);

		statusMiles = (TextView)view.findViewById(R.id.statusMiles);
		milesToNextLevel = (TextView)view.findViewById(R.id.milesToNextLevel);
		flights = (TextView)view.findViewById(R.id.flights);
		flightsToNextLevel = (TextView)view.findViewById(R.id.flightsToNextLevel);
		dottedLine1 = view.findViewById(R.id.dottedLine1);
		dottedLine2 = view.findViewById(R.id.dottedLine2);
		dottedLine3 = view.findViewById(R.id.dottedLine3);

		// Runs after every field is bound, since refresh writes to all of them.
		refresh();
		
		view.findViewById(R.id.victoriaCardButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline: only the error dialog is shown and no activity starts.
				if (!Util.isInternetActive(getMainActivity())) {
					Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
				}
				else {
					// Below API 9 (Gingerbread) the V7 card activity is opened; otherwise
					// VictoriaCardActivity.
					boolean isPreGingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
					startActivity(new Intent(getMainActivity(), isPreGingerbread ? VictoriaCardActivityV7.class : VictoriaCardActivity.class));
				}
			}
		});

		return view;
	}

	@Override
	public void refresh()
	{
		if (getMainActivity() != null)
		{
			RunInfo info = RunInfo.instance();
			// Example: a balance of 1200 shows as "1200 " followed by the miles_status string; the
			// next line yields "[ <next_level> 300 <miles> ]" for 300 miles left.
			statusMiles.setText(info.getMyAccount().getStatusMilesBalance() + " " + getMainActivity().getString(R.string.miles_status));
			milesToNextLevel.setText("[ " + getMainActivity().getString(R.string.next_level) + " " + info.getMyAccount().getMilesUntilNextLevel() + " " + getMainActivity().getString(R.string.miles) + " ]");
			flights.setText(info.getMyAccount().getSegmentsFlown() + " " + getMainActivity().getString(R.string.flights));
			flightsToNextLevel.setText("[ " + getMainActivity().getString(R.string.next_level) + " " + info.getMyAccount().getSegmentsUntilNextLevel() + " " + getMainActivity().getString(R.string.flights) + " ]");
			// "SM" tints the miles texts and the first divider with profile_one_text and turns the
			// flight texts black. "SS" recolours only the miles side. Any other code changes no
			// colours, so the views keep the layout's colours or those set by an earlier refresh.
			if ("SM".equals(info.getMyAccount().getTierLevel()))
			{
				dottedLine2.setBackgroundResource(R.drawable.dotted_line_sm);
				statusMiles.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				dottedLine1.setBackgroundColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				milesToNextLevel.setTextColor(getMainActivity().getResources().getColor(R.color.profile_one_text));
				
				flights.setTextColor(getMainActivity().getResources().getColor(android.R.color.black));
				flightsToNextLevel.setTextColor(getMainActivity().getResources().getColor(android.R.color.black));
				dottedLine3.setBackgroundColor(getMainActivity().getResources().getColor(android.R.color.black));
			}
			else if ("SS".equals(info.getMyAccount().getTierLevel()))
			{
				dottedLine2.setBackgroundResource(R.drawable.dotted_line_ss);
				statusMiles.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
				dottedLine1.setBackgroundColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
				milesToNextLevel.setTextColor(getMainActivity().getResources().getColor(R.color.profile_more_text));
			}
		}
	}
	
	@Override
	public String getScreenName() {
		return null;
	}
}
