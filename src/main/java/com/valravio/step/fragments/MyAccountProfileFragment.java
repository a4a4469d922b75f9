/*
 * Shows the signed-in profile (email, mobile number, birth date), a logout button and four toggles
 * that link or unlink Facebook, Twitter, Google and Instagram. Each toggle handler checks
 * connectivity and disables all four toggles. To unlink, it clears and saves that network's entry
 * in RunInfo, logs out of the network and starts an UpdateSocialStatusTask with UNLINK. To link,
 * it runs the network's login and starts the task with LINK only once login succeeds. setAlphas
 * rebuilds every toggle and its icon and label opacity from the IDs held in the shared RunInfo
 * singleton, so RunInfo, not the toggle, decides what is shown.
 */
package com.valravio.step.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallatia.android.interfaces.IRefreshFragment;
import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.UpdateSocialStatusTask;
import com.zallatia.android.util.MyAccountCheckBox;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialStatusOperation;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.UpdateSocialStatusResponse;
import com.valravio.step.R;

/**
 * The type arguments match the task's String request arguments and its UpdateSocialStatusResponse
 * result, which arrive in the two onPostExecute overrides below.
 */
public class MyAccountProfileFragment extends ViewFragment<String, Void, UpdateSocialStatusResponse> implements IRefreshFragment
{
	private TextView emailInput;
	private TextView cellPhone;
	private TextView birthdate;
	
	/**
	 * After each setAlphas call, every toggle is checked exactly when RunInfo holds a non-empty ID
	 * for its network.
	 */
	MyAccountCheckBox facebookButton;
	MyAccountCheckBox twitterButton;
	MyAccountCheckBox googleButton;
	MyAccountCheckBox instagramButton;

	@Override
	public int getViewId()
	{
		return 0;
	}

	@Override
	public int getMenuItemId()
	{
		return R.id.nav_my_account;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Assigns the inherited view field rather than a local, because setAlpha later finds the
		// icons and labels through it.
		view = inflater.inflate(R.layout.fragment_my_account_profile, container, false);
		
		emailInput = (TextView)view.findViewById(R.id.emailInput);
		cellPhone = (TextView)view.findViewById(R.id.cellPhone);
		birthdate = (TextView)view.findViewById(R.id.birthdate);

		facebookButton = (MyAccountCheckBox) view.findViewById(R.id.facebookButton);
		facebookButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Offline: undo the user's flip, resync from RunInfo and show the error; no task
				// starts, so the toggles are left enabled.
				if (!Util.isInternetActive(getMainActivity())) {
					facebookButton.setChecked(!isChecked, false);
					setAlphas();
					Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
					return;
				}
				else {
					// The task is started only past this point, so the buttons are switched here
					// and switched back in onPostExecuteSuccess, onPostExecuteError or a cancelled
					// sign-in.
					disable();
				}
				
				// Unlinking: the ID is captured before the FACEBOOK entry is removed and saved,
				// and that captured value is what the UNLINK request sends.
				if (!isChecked) {
					// Only the Facebook paths set this flag before calling facebook().logout();
					// onPostExecuteError sets it the same way.
					HiddenFacebookFragment.DO_NOT_LOGOUT_FROM_APP = true;
					String facebookId = RunInfo.instance().getFacebookId();
					RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.FACEBOOK);
					RunInfo.instance().save(getMainActivity());
					setAlphas();
					getMainActivity().facebook().logout();
					task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
					// Request arguments, in order: TP number, network ID, network name, operation.
					Util.executeAsyncTask(task, new String[] {
							RunInfo.instance().getTpNumber(),
							facebookId,
							SocialNetwork.FACEBOOK.toString(),
							SocialStatusOperation.UNLINK.toString()
					});
				}
				else {
					// Linking: nothing is sent until login reports back, and the request ID is
					// then read from RunInfo rather than from the data argument.
					getMainActivity().facebook().login(new ISocialLoginListener() {
						@Override
						public void loggedIn(SocialNetworkData data) {
							RunInfo.instance().save(getMainActivity());
							setAlphas();
							task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
							Util.executeAsyncTask(task, new String[] {
									RunInfo.instance().getTpNumber(),
									RunInfo.instance().getFacebookId(),
									SocialNetwork.FACEBOOK.toString(),
									SocialStatusOperation.LINK.toString()
							});
						}
						
						@Override
						public void canceled() {
							// Login was abandoned, so no task will call back; the toggle is
							// unchecked, the entry dropped and the toggles re-enabled here.
							facebookButton.setChecked(false, false);
							RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.FACEBOOK);
							setAlphas();
							enable();
						}
					});
				}
			}
		});
		
		// Same flow as Facebook, but without the DO_NOT_LOGOUT_FROM_APP flag.
		twitterButton = (MyAccountCheckBox) view.findViewById(R.id.twitterButton);
		twitterButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!Util.isInternetActive(getMainActivity())) {
					twitterButton.setChecked(!isChecked, false);
					setAlphas();
					Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
					return;
				}
				else {
					disable();
				}

				if (!isChecked) {
					String twitterId = RunInfo.instance().getTwitterId();
					RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.TWITTER);
					RunInfo.instance().save(getMainActivity());
					setAlphas();
					getMainActivity().twitter().logout();
					task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
					Util.executeAsyncTask(task, new String[] {
							RunInfo.instance().getTpNumber(),
							twitterId,
							SocialNetwork.TWITTER.toString(),
							SocialStatusOperation.UNLINK.toString()
					});
				}
				else {
					getMainActivity().twitter().login(new ISocialLoginListener() {
						@Override
						public void loggedIn(SocialNetworkData data) {
							RunInfo.instance().save(getMainActivity());
							setAlphas();
							task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
							Util.executeAsyncTask(task, new String[] {
									RunInfo.instance().getTpNumber(),
									RunInfo.instance().getTwitterId(),
									SocialNetwork.TWITTER.toString(),
									SocialStatusOperation.LINK.toString()
							});
						}
						
						@Override
						public void canceled() {
							twitterButton.setChecked(false, false);
							RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.TWITTER);
							setAlphas();
							enable();
						}
					});
				}
			}
		});

		// Same flow as Twitter, for Google.
		googleButton = (MyAccountCheckBox) view.findViewById(R.id.googleButton);
		googleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!Util.isInternetActive(getMainActivity())) {
					googleButton.setChecked(!isChecked, false);
					setAlphas();
					Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
					return;
				}
				else {
					disable();
				}

				if (!isChecked) {
					String googleId = RunInfo.instance().getGoogleId();
					RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.GOOGLE);
					RunInfo.instance().save(getMainActivity());
					setAlphas();
					getMainActivity().google().logout();
					task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
					Util.executeAsyncTask(task, new String[] {
							RunInfo.instance().getTpNumber(),
							googleId,
							SocialNetwork.GOOGLE.toString(),
							SocialStatusOperation.UNLINK.toString()
					});
				}
				else {
					getMainActivity().google().login(new ISocialLoginListener() {
						@Override
						public void loggedIn(SocialNetworkData data) {
							RunInfo.instance().save(getMainActivity());
							setAlphas();
							task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
							Util.executeAsyncTask(task, new String[] {
									RunInfo.instance().getTpNumber(),
									RunInfo.instance().getGoogleId(),
									SocialNetwork.GOOGLE.toString(),
									SocialStatusOperation.LINK.toString()
							});
						}
						
						@Override
						public void canceled() {
							googleButton.setChecked(false, false);
							RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.GOOGLE);
							setAlphas();
							enable();
						}
					});
				}
			}
		});
		
		// Same flow as Twitter, for Instagram; here the dialog is shown before setAlphas runs.
		instagramButton = (MyAccountCheckBox) view.findViewById(R.id.instagramButton);
		instagramButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!Util.isInternetActive(getMainActivity())) {
					instagramButton.setChecked(!isChecked, false);
					Util.showOkDialog(getMainActivity(), R.string.no_internet_error_title, R.string.no_internet_error_msg);
					setAlphas();
					return;
				}
				else {
					disable();
				}

				if (!isChecked) {
					String instagramId = RunInfo.instance().getInstagramId();
					RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.INSTAGRAM);
					RunInfo.instance().save(getMainActivity());
					setAlphas();
					getMainActivity().instagram().logout();
					task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
					Util.executeAsyncTask(task, new String[] {
							RunInfo.instance().getTpNumber(),
							instagramId,
							SocialNetwork.INSTAGRAM.toString(),
							SocialStatusOperation.UNLINK.toString()
					});
				}
				else {
					getMainActivity().instagram().login(new ISocialLoginListener() {
						@Override
						public void loggedIn(SocialNetworkData data) {
							RunInfo.instance().save(getMainActivity());
							setAlphas();
							task = new UpdateSocialStatusTask(getMainActivity(), MyAccountProfileFragment.this);
							Util.executeAsyncTask(task, new String[] {
									RunInfo.instance().getTpNumber(),
									RunInfo.instance().getInstagramId(),
									SocialNetwork.INSTAGRAM.toString(),
									SocialStatusOperation.LINK.toString()
							});
						}
						
						@Override
						public void canceled() {
							instagramButton.setChecked(false, false);
							RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.INSTAGRAM);
							setAlphas();
							enable();
						}
					});
				}
			}
		});
		
		view.findViewById(R.id.logoutButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The analytics event is sent and PERFORMING_LOGIN is cleared before Util.logout
				// runs.
				getMainActivity().analytics().sendEvent(getScreenName(), "Logout");
				WelcomeFragment.PERFORMING_LOGIN = false;
				Util.logout(getMainActivity());
			}
		});

		// Fills the profile fields and toggle states before the view is returned.
		refresh();
		return view;
	}
	
	/**
	 * Example: a saved Twitter ID of "" unchecks the Twitter toggle, and setAlpha then draws its
	 * icon and label at half opacity.
	 */
	private void setAlphas() {
		facebookButton.setChecked(!Util.isEmpty(RunInfo.instance().getFacebookId()), false);
		twitterButton.setChecked(!Util.isEmpty(RunInfo.instance().getTwitterId()), false);
		googleButton.setChecked(!Util.isEmpty(RunInfo.instance().getGoogleId()), false);
		instagramButton.setChecked(!Util.isEmpty(RunInfo.instance().getInstagramId()), false);
		
		setAlpha(facebookButton, R.id.facebookIcon, R.id.facebookText);
		setAlpha(twitterButton, R.id.twitterIcon, R.id.twitterText);
		setAlpha(googleButton, R.id.googleIcon, R.id.googleText);
		setAlpha(instagramButton, R.id.instagramIcon, R.id.instagramText);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAlpha(MyAccountCheckBox button, int icon, int text) {
		// View.setAlpha exists only from API 11, so older devices keep full opacity; a null button
		// is skipped as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && button != null) {
			view.findViewById(icon).setAlpha(button.isChecked() ? 1f : 0.5f);
			view.findViewById(text).setAlpha(button.isChecked() ? 1f : 0.5f);
		}
	}
	
	@Override
	public String getScreenName() {
		return "MyAccount";
	}
	
	@Override
	public void refresh()
	{
		// With no main activity, the method returns without touching any view.
		if (getMainActivity() != null)
		{
			RunInfo info = RunInfo.instance();
			
			emailInput.setText(info.getMyProfile().getEmail());
			cellPhone.setText(info.getMyProfile().getMobileNumber());
			birthdate.setText(Util.getDate(getMainActivity(), info.getMyProfile().getBirthDate()));
			setAlphas();
		}
	}

	@Override
	public void onPostExecuteSuccess(UpdateSocialStatusResponse resultObject) {
		// The request finished, so the toggles disabled when it started are enabled again and
		// redrawn from RunInfo.
		super.onPostExecuteSuccess(resultObject);
		enable();
		setAlphas();
	}
	
	@Override
	public boolean onPostExecuteError(UpdateSocialStatusResponse object) {
		// The response's network picks which toggle to revert: its state is flipped back, its
		// RunInfo entry removed and the network logged out. A response whose network matches none
		// of the four only gets the enable and resync below.
		if (object.getSocialNetwork() == SocialNetwork.FACEBOOK) {
			facebookButton.setChecked(!facebookButton.isChecked(), false);
			RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.FACEBOOK);
			HiddenFacebookFragment.DO_NOT_LOGOUT_FROM_APP = true;
			getMainActivity().facebook().logout();
		}
		else if (object.getSocialNetwork() == SocialNetwork.TWITTER) {
			twitterButton.setChecked(!twitterButton.isChecked(), false);
			RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.TWITTER);
			getMainActivity().twitter().logout();
		}
		else if (object.getSocialNetwork() == SocialNetwork.GOOGLE) {
			googleButton.setChecked(!googleButton.isChecked(), false);
			RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.GOOGLE);
			getMainActivity().google().logout();
		}
		else if (object.getSocialNetwork() == SocialNetwork.INSTAGRAM) {
			instagramButton.setChecked(!instagramButton.isChecked(), false);
			RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.INSTAGRAM);
			getMainActivity().instagram().logout();
		}
		// setAlphas runs last, so the final checked state comes from RunInfo rather than from the
		// flip above.
		enable();
		setAlphas();
		return super.onPostExecuteError(object);
	}

	/**
	 * Keeps a second link or unlink from starting while a login or request is still pending.
	 */
	private void disable() {
		facebookButton.setEnabled(false);
		twitterButton.setEnabled(false);
		googleButton.setEnabled(false);
		instagramButton.setEnabled(false);
	}
	
	private void enable() {
		facebookButton.setEnabled(true);
		twitterButton.setEnabled(true);
		googleButton.setEnabled(true);
		instagramButton.setEnabled(true);
	}
}
