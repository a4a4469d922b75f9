/*
 * Runs the social-account linking screen: each of the four provider buttons starts that provider's
 * login through the main activity, and a successful callback goes to continueLoggedIn.
 * continueLoggedIn starts a LINK status update for the current tp number, clears the pending
 * social network on RegistrationFragment.request, saves RunInfo and marks navigation as logged in.
 * The continue button skips linking and goes straight to the logged-in state. Button text size is
 * set once in onCreateView, after all four buttons have been found.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.UpdateSocialStatusTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialStatusOperation;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.BaseResponse;
import com.valravio.step.R;

public class LoginFacebookFragment extends ViewFragment<String, Void, BaseResponse> {

	
	private TextView facebookButton;
	private TextView googleButton;
	private TextView twitterButton;
	private TextView instagramButton;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// view is not assigned in this class, so super.onCreateView must run first or every
		// findViewById here fails.
		facebookButton = (TextView)view.findViewById(R.id.facebookButton);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMainActivity().facebook().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						continueLoggedIn(data);
						
					}
					
					// Cancelling does nothing, so the user stays on this screen and can pick
					// another provider or continue.
					@Override
					public void canceled() {
						
					}
				});
				
			}
		});
		
		twitterButton = (TextView)view.findViewById(R.id.twitterButton);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMainActivity().twitter().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						continueLoggedIn(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
				
		googleButton = (TextView)view.findViewById(R.id.googleButton);
		googleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMainActivity().google().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						continueLoggedIn(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
		instagramButton= (TextView)view.findViewById(R.id.instagramButton);
		instagramButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMainActivity().instagram().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						continueLoggedIn(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
		
		// Marks the user logged in without linking any social account.
		view.findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nav().setLoggedIn(true);
				
			}
		});
		
		
		

		((TextView)view.findViewById(R.id.title)).setText(R.string.social_connect_title);
		
		
		setupSocialLoginButtons();
		
		return view;
	}
	
	/**
	 * Picks a text size in dip from the screen's physical size, first match wins; for example 4.5
	 * fails the checks against 6 and 5 and passes the one against 4.3, giving 13, and exactly 4
	 * falls through to 11. Must run after onCreateView has found all four buttons.
	 */
	private void setupSocialLoginButtons(){
		
		int textSize = 0;
		
		
		if(Util.getScreenPhysicalSize(getMainActivity())> 6)
			textSize = 17;
		else if (Util.getScreenPhysicalSize(getMainActivity())> 5)
			textSize = 15;
		else if (Util.getScreenPhysicalSize(getMainActivity())> 4.3)
			textSize = 13;
		else if (Util.getScreenPhysicalSize(getMainActivity())> 4)
			textSize = 12;
		else
			textSize = 11;

		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
		twitterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
		googleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
		instagramButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
	}
	
	private void continueLoggedIn(SocialNetworkData data){
		// The task gets null instead of this fragment, and the following steps do not wait for it,
		// so navigation goes ahead while the LINK update is still running.
		UpdateSocialStatusTask task = new UpdateSocialStatusTask(getMainActivity(), null);
		// Task parameters in order: tp number, social id, network name, operation.
		Util.executeAsyncTask(task, new String[]{RunInfo.instance().getTpNumber(),
				data.getSocialId(),data.getSocialNetwork().toString(),SocialStatusOperation.LINK.toString()});
		
		// Clears the pending registration network so LoginFragment's check on it no longer raises
		// WelcomeFragment.PERFORMING_LOGIN.
		RegistrationFragment.request.setSocialNetwork(null);
		RunInfo.instance().save(getMainActivity());
		nav().setLoggedIn(true);
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_login_facebook;
	}

	/**
	 * Left empty; continueLoggedIn does not hand this fragment to its task.
	 */
	@Override
	public void onPostExecuteSuccess(BaseResponse result) {
		
		
	}

	@Override
	public int getMenuItemId() {
		// Shares the login menu item with LoginFragment, so both screens highlight the same entry.
		return R.id.nav_login;
	}
	
	@Override
	public String getScreenName() {
		return "LoginFacebook";
	}

}
