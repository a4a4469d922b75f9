/*
 * Handles tp-number and PIN login as well as login through a social network. onResume either fills
 * in the saved number or, when it has stored credentials and no session is active, fills both
 * fields and calls login itself; login validates the fields and runs LoginTask, adding the stored
 * social id and network when there is one. A successful provider login hides the social buttons
 * and runs SocialLoginTask. onPostExecuteSuccess routes LoginResponse by tier level (a
 * store-redirect dialog, or merging social info, recording the login and navigating) and ends the
 * session on UpdateSocialStatusResponse. autoLogin controls whether analytics events fire and how
 * errors are shown.
 */
package com.valravio.step.fragments;

import java.util.Iterator;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.LoginTask;
import com.zallatia.android.tasks.SocialLoginTask;
import com.zallatia.android.tasks.UpdateSocialStatusTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.SocialStatusOperation;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.LoginResponse;
import com.zallatia.mobile.json.response.UpdateSocialStatusResponse;
import com.valravio.step.R;

public class LoginFragment extends ViewFragment {
	
	
	/**
	 * Number as typed, with the spaces inserted by the text watcher removed; set by login.
	 */
	private String mTpNumber;
	private String mPin;
	
	private EditText tpNumberInput;
	private EditText pinInput;
	
	private View bodyPanel;
	private View loginButton;
	private TextView facebookButton;
	private TextView googleButton;
	private TextView twitterButton;
	private TextView instagramButton;
	/**
	 * True only while a login that onResume started from stored credentials is in progress; a
	 * button click clears it.
	 */
	private boolean autoLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		tpNumberInput = (EditText)  view.findViewById(R.id.tpNumberInput);
		pinInput = (EditText) view.findViewById(R.id.pinInput);
	
		bodyPanel =  view.findViewById(R.id.bodyPanel);
		loginButton =  view.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag makes a manual attempt send analytics events and show error
				// dialogs.
				autoLogin = false;
				login();
				
			}
		});
		
		view.findViewById(R.id.recoverPinButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nav().showFragment(R.id.nav_recover_pin, true);
			}
		});
		
		setUpTextFields();
		
		facebookButton = (TextView)view.findViewById(R.id.facebookButton);
		
		// With an active session the four social buttons are hidden and are never given click
		// listeners.
		if(RunInfo.instance().isSessionActive())
			facebookButton.setVisibility(View.GONE);
		else
			facebookButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getMainActivity().facebook().login(new ISocialLoginListener() {
						
						@Override
						public void loggedIn(SocialNetworkData data) {
							// PERFORMING_LOGIN is lowered once the provider returns data, before
							// the backend social login starts.
							WelcomeFragment.PERFORMING_LOGIN = false;
							hideSocialLoginButtons(data);
							
						}
						
						@Override
						public void canceled() {
							
						}
					});
					
				}
			});
		
		twitterButton = (TextView)view.findViewById(R.id.twitterButton);
		
		if(RunInfo.instance().isSessionActive())
			twitterButton.setVisibility(View.GONE);
		else
		twitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelcomeFragment.PERFORMING_LOGIN = true;
				getMainActivity().twitter().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						WelcomeFragment.PERFORMING_LOGIN = false;
						hideSocialLoginButtons(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
				
		googleButton = (TextView)view.findViewById(R.id.googleButton);
		
		if(RunInfo.instance().isSessionActive())
			googleButton.setVisibility(View.GONE);
		else
		googleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelcomeFragment.PERFORMING_LOGIN = true;
				getMainActivity().google().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						WelcomeFragment.PERFORMING_LOGIN = false;
						hideSocialLoginButtons(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
		instagramButton= (TextView)view.findViewById(R.id.instagramButton);
		
		if(RunInfo.instance().isSessionActive())
			instagramButton.setVisibility(View.GONE);
		else
		instagramButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelcomeFragment.PERFORMING_LOGIN = true;
				getMainActivity().instagram().login(new ISocialLoginListener() {
					
					@Override
					public void loggedIn(SocialNetworkData data) {
						WelcomeFragment.PERFORMING_LOGIN = false;
						hideSocialLoginButtons(data);
						
					}
					
					@Override
					public void canceled() {
						
					}
				});
			}
		});
		
		setupSocialLoginButtons();
		
		return view;
	}
	
	/**
	 * Same screen-size steps as the linking screen: 4.2 passes the check against 4 and gets 12,
	 * while exactly 4.0 gets 11.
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
	
	/**
	 * Hides the separator and buttons, shows loading, then runs SocialLoginTask with the social id
	 * and network name, passing this fragment as the second argument, as login does for LoginTask.
	 */
	private void hideSocialLoginButtons(SocialNetworkData data){
		view.findViewById(R.id.separator).setVisibility(View.GONE);
		facebookButton.setVisibility(View.GONE);
		twitterButton.setVisibility(View.GONE);
		googleButton.setVisibility(View.GONE);
		instagramButton.setVisibility(View.GONE);
		showDialog();
		
		task = new SocialLoginTask(getMainActivity(), this);
		Util.executeAsyncTask(task, new String[]{data.getSocialId(),data.getSocialNetwork().toString()});
	}
	
	
private void showSocialLoginButtons(){
		
	// Does nothing when view is null, for example when a response arrives after the view is gone;
	// once view exists, the buttons are assumed to have been found.
	if(view != null){
		view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
		facebookButton.setVisibility(View.VISIBLE);
		twitterButton.setVisibility(View.VISIBLE);
		googleButton.setVisibility(View.VISIBLE);
		instagramButton.setVisibility(View.VISIBLE);
	}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Auto-login needs no active session, a non-empty persisted tp number and a valid stored
		// PIN; if any one is missing, only the formatted number is filled in and the focus moves
		// to the PIN.
		RunInfo ri = RunInfo.instance();
		if (ri.isSessionActive() || 
				Util.isEmpty(ri.getPersistedTpNumber(getMainActivity())) 
				|| !Util.isValidPinCode(ri.getPinCode())) {
			autoLogin = false;
			String TPNumber = RunInfo.instance().getPersistedTpNumber(getMainActivity());
			if(!Util.isEmpty(TPNumber)) 
			{	tpNumberInput.setText(Util.formatTpNumber(TPNumber));
				pinInput.requestFocus();
			}
		} else {
			// The raw persisted number is set without formatting; login strips spaces anyway.
			tpNumberInput.setText(RunInfo.instance().getPersistedTpNumber(getMainActivity()));
			pinInput.setText(RunInfo.instance().getPinCode());
			autoLogin = true;
			login();
		}
		
	}
	
	private void login() {
		// Input of "123 456 789" becomes "123456789".
		mTpNumber = tpNumberInput.getText().toString().replaceAll(" ", "");
		mPin = pinInput.getText().toString().trim();
		
		// When a check fails, a dialog is shown and no task runs, so autoLogin stays as it was
		// set.
		if (validateFields()) {
			task = new LoginTask(getMainActivity(), this);
			showDialog();
			view.findViewById(R.id.subtitle).setVisibility(View.GONE);
			view.findViewById(R.id.facebookText).setVisibility(View.GONE);
			
			// A stored social id adds two parameters, id and network name, so the backend can link
			// the account during login.
			if(Util.isEmpty(RunInfo.instance().getSocialId()))
				Util.executeAsyncTask(task, new String[] { getTpNumber(), getPinCode() });
			else
				Util.executeAsyncTask(task, new String[] {getTpNumber(), getPinCode(),
						RunInfo.instance().getSocialId(),RunInfo.instance().getSocialNetwork().toString()});
			
		}
		
	}

	/**
	 * Checks run in order and the first failure wins: number empty, number format, PIN empty, PIN
	 * format, each opening the keyboard on the field at fault.
	 */
	private boolean validateFields() {
		if (Util.isEmpty(mTpNumber)) {
			showKeyboard(tpNumberInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.tp_number_hint),
					getString(R.string.text_4_master_pt), null);
			return false;
		} else if (!Util.isTpNumberValid(mTpNumber)) {
			showKeyboard(tpNumberInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.tp_number_hint),
					getString(R.string.text_5_master_pt), null);
			return false;
		} else if (Util.isEmpty(mPin)) {
			showKeyboard(pinInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.pin),
					getString(R.string.text_4_master_pt), null);
			return false;
		} else if (!Util.isPinCodeValid(mPin)) {
			showKeyboard(pinInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.pin),
					getString(R.string.text_38_master_pt), null);
			return false;
		}
		
		
		return true;
	}

	@Override
	public int getViewId() {
		return R.layout.fragment_login;
	}

	@Override
	public void onPostExecuteSuccess(BaseResponse result) {
		
		
		if (result instanceof LoginResponse) {
			LoginResponse response = (LoginResponse)result;
			
			if(!autoLogin)
				analytics().sendEvent(getScreenName(), "Success");
			
			// A tier such as "FX" shows a dialog that opens the Play Store page for the
			// flip_flap_app string.
			if (response.getMyAccount().getTierLevel().startsWith("F")) {
				bodyPanel.setVisibility(View.VISIBLE);
				showSocialLoginButtons();
				// A pending social account is unlinked: the session is activated and the tp number
				// set so the UNLINK call has them, then the UpdateSocialStatusResponse branch
				// deactivates the session again.
				if(!RunInfo.instance().getSocialInfo().getData().isEmpty()){
					
					RunInfo.instance().activateSession();
					RunInfo.instance().setTpNumber(response.getTpNumber());
					UpdateSocialStatusTask unlinkTask = new UpdateSocialStatusTask(getMainActivity(), this);
					Util.executeAsyncTask(unlinkTask, new String[]{RunInfo.instance().getTpNumber(),
							RunInfo.instance().getSocialId(),RunInfo.instance().getSocialNetwork().toString(),SocialStatusOperation.UNLINK.toString()});
					// Safe to clear here because the task parameters at 535-536 were read into the
					// array before this line.
					RunInfo.instance().getSocialInfo().getData().clear();
				}
				
			  	
				String message = getMainActivity().getString(R.string.text_98_master_pt);
		
				Util.showOkDialog(getMainActivity(), "", message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(Util.playStoreIntent(getMainActivity(),getMainActivity().getString(R.string.flip_flap_app)));
					}
					});
				
				
			} else if (!step(response)) {
				bodyPanel.setVisibility(View.VISIBLE);
				showSocialLoginButtons();
				if(!RunInfo.instance().getSocialInfo().getData().isEmpty()){
					RunInfo.instance().activateSession();
					RunInfo.instance().setTpNumber(response.getTpNumber());
					UpdateSocialStatusTask unlinkTask = new UpdateSocialStatusTask(getMainActivity(), this);
					Util.executeAsyncTask(unlinkTask, new String[]{RunInfo.instance().getTpNumber(),
							RunInfo.instance().getSocialId(),RunInfo.instance().getSocialNetwork().toString(),SocialStatusOperation.UNLINK.toString()});
					RunInfo.instance().getSocialInfo().getData().clear();
				}
				
				
				String message = getMainActivity().getString(R.string.text_99_master_pt);
				
					Util.showOkDialog(getMainActivity(), "", message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(Util.playStoreIntent(getMainActivity(),getMainActivity().getString(R.string.tap_portugal_app)));
						}
					});
					
					
				
			} else {
			
				RunInfo ri = RunInfo.instance();
				
  			    // A network still pending on the registration request raises PERFORMING_LOGIN
  			    // before navigation.
  			    if(RegistrationFragment.request.getSocialNetwork() != null){
  			    	WelcomeFragment.PERFORMING_LOGIN = true;

  			    }

				
				// Only networks with no entry in RunInfo are copied from the response; existing
				// entries keep their values.
				if(!response.getSocialInfo().getData().isEmpty()){
					
					Iterator<SocialNetwork> it = response.getSocialInfo().getData().keySet().iterator();
					while(it.hasNext()){
						SocialNetwork key = it.next();
						
						if(RunInfo.instance().getSocialInfo().getData().get(key) == null){
							SocialNetwotkAccess networkAccess = response.getSocialInfo().getData().get(key);
						
							if(RunInfo.instance().getSocialInfo().getData().get(key) != null)
								RunInfo.instance().getSocialInfo().getData().get(key).setId(networkAccess.getId());
							else
								RunInfo.instance().getSocialInfo().getData().put(key, networkAccess);
							
						}
						
					}
				}
				
				
				// Stores the login with the tp number from the response and the PIN from
				// getPinCode, which falls back to the stored PIN.
				Util.setLoggedIn(response,getMainActivity(), result.getTpNumber(), getPinCode(), ri.getLanguageCode());
				
				// With no social accounts at all after the merge, the linking screen is shown
				// instead of going straight to the logged-in state.
				if(RunInfo.instance().getSocialInfo().getData().isEmpty()){
					nav().showFragment(R.id.nav_login_facebook, true);
				} 
				else
					nav().setLoggedIn(getMainActivity() != null);
			}
		}
		else if(result instanceof UpdateSocialStatusResponse){
			RunInfo.instance().deactivateSession();
		}


		}

	/**
	 * Exact match on three tier codes only; "sm" or "SM " give false.
	 */
	private boolean step(LoginResponse response) {
		String tierLevel = response.getMyAccount().getTierLevel();
		return tierLevel.equals("SM") || tierLevel.equals("SS") || tierLevel.equals("SG");
	}



	private String getPinCode() {
		
		// Falls back to the stored PIN when the field value is null or empty.
		return (mPin != null && mPin.length() > 0) ? mPin : RunInfo.instance().getPinCode();
	}
	
	private String getTpNumber() {
		
		// mTpNumber has to be set by login before this is called, or length() throws.
		return (mTpNumber.length() > 0) ? mTpNumber : RunInfo.instance().getPersistedTpNumber(getMainActivity());
	}
	
    private void setUpTextFields() {
        
        // The first filter drops a whole insertion if any character in it is not a digit or a
        // space, so pasting "12a" adds nothing; returning null keeps the input. The length of 11
        // fits "123 456 789".
        tpNumberInput.setFilters(new InputFilter[] { 
        		new InputFilter() {

					@Override
					public CharSequence filter(CharSequence source, int start,	int end, Spanned dest, int dstart, int dend) {
						
						for (int i = start; i < end; i++) {
			                char c = source.charAt(i);
			                if (!Character.isDigit(c) && !Character.isSpaceChar(c)) {
			                    return "";
			                }
			            }
			            return null;

						}}
            , new InputFilter.LengthFilter(11)
         });

        // Formats the number as "ddd ddd ddd" while typing. The insert and delete calls fire this
        // watcher again; addingSpace stops that nested call from editing further, and it resets
        // the flag through the final else.
        tpNumberInput.addTextChangedListener(new TextWatcher() {
        	
            boolean addingSpace = false;
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing the third digit turns "123" into "123 ", and the sixth digit turns "123
                // 456" into "123 456 "; the previousText check keeps a backspace over the space
                // from putting it back.
                if (s.toString().matches("^\\d{3}$") &&  !addingSpace  && !previousText.endsWith(" ")) {
                    addingSpace = true;
                    s.insert(3," ");
                }else if(s.toString().matches("^\\d{3} \\d{3}$") &&  !addingSpace  && !previousText.endsWith(" ")){
                    addingSpace = true;
                    s.insert(7," ");
                }else if(s.length() == 7 && previousText.endsWith(" ") && !addingSpace){
                        addingSpace = true;
                        s.delete(6, 7);
                }else if(s.length() == 3 && previousText.endsWith(" ") && !addingSpace){
                        addingSpace = true;
                        s.delete(2, 3);
                    }else
                    addingSpace = false;
            }
        });


        
        pinInput.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				
				// Enter on key down submits through the login button. Other key-down events, and
				// key-up events of Back, are passed on, while any other key-up event is consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						Util.hideKeyboard(getMainActivity(), pinInput.getWindowToken());
						loginButton.performClick();
						return true;
					} 
					return false;
				}
				return true;
			}
		});
    }

	@Override
	public int getMenuItemId() {
		return R.id.nav_login;
	}


	/**
	 * A LoginResponse error from a manual login with no stored social id shows the error dialog.
	 * After an auto-login or with a social id, the Facebook title, subtitle and text are shown
	 * instead. An UpdateSocialStatusResponse error ends the session just as success does.
	 */
	@Override
	public boolean onPostExecuteError(BaseResponse response) {
		
		if (response instanceof LoginResponse){
			
			if(!autoLogin)
				analytics().sendEvent(getScreenName(), "Error");
			
			bodyPanel.setVisibility(View.VISIBLE);
			
			if(!autoLogin && Util.isEmpty(RunInfo.instance().getSocialId()))
		      showErrorInDialog(response);
		    else
			{
		    	
		    	view.findViewById(R.id.title).setVisibility(View.GONE);
		    	view.findViewById(R.id.titleFacebook).setVisibility(View.VISIBLE);
		    	view.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
				view.findViewById(R.id.facebookText).setVisibility(View.VISIBLE);

			}
		}
		else  if(response instanceof UpdateSocialStatusResponse){
			RunInfo.instance().deactivateSession();
		}
		
		return true;
	}

	@Override
	protected boolean immediatlyShowContent() {
		return false;
	}

	/**
	 * Hides the keyboard, then either opens a loading dialog tied to the current task or shows the
	 * loading panel and hides bodyPanel. The success and error handlers make bodyPanel visible
	 * again, and login sets task before calling this.
	 */
	@Override
	protected void showDialog() {
		if (getView() != null) {
			hideKeyboard();
			if (useDialog) {
				String message = getString(R.string.loading_message);
				dialog = Util.showLoadingDialog(getMainActivity(), task, "", message);
			} else if (loadingPanel != null){ 
				loadingPanel.setVisibility(View.VISIBLE);
				bodyPanel.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public String getScreenName() {
		// Used as the analytics event category for login success and error.
		return "Login";
	}
	
}
