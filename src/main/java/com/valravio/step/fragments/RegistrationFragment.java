/*
 * Registration form screen that collects salutation, names, birthdate, email, mobile number, PIN
 * and promo code into one static request shared across instances, then opens a review screen. When
 * the device is online with no active session, a persisted number and a valid stored PIN, it goes
 * to login instead of building the form. Otherwise the fields are either cleared through the
 * request or refilled from it, and the social sign-in buttons can prefill them. Filters and
 * watchers shape the birthdate and phone text as it is typed. Continue runs validateFields, then
 * handles terms acceptance, and only then calls goToReview, which writes the fields back into the
 * request.
 */
package com.valravio.step.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.GenderAdapter;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.ShortEnrollmentRequest;
import com.valravio.step.R;

import java.util.Date;

public class RegistrationFragment extends ViewFragment {
	/**
	 * Static, so entries survive this fragment being recreated, for example when the user comes
	 * back from the terms or review screen. isDoReset decides whether onCreateView clears it or
	 * restores the fields from it.
	 */
	public static ShortEnrollmentRequest request = new ShortEnrollmentRequest();

	View continueButton;

	TextView firstname;
	TextView lastname;
	TextView birthdate;
	TextView emailInput;
	TextView cellphone;
	TextView pinInput;
	TextView pintConfirmationInput;
	TextView promoCodeInput;

	TextView facebookButton;
	TextView twitterButton;
	TextView googleButton;
	TextView instagramButton;

	Spinner salutation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call must stay first: every findViewById below goes through the inherited view
		// field.
		super.onCreateView(inflater, container, savedInstanceState);

		// Offline, the form is always shown. Online, the shortcut below returns the view before
		// any field is looked up, so none of the listeners are attached.
		if (Util.isInternetActive(getMainActivity())) {
			RunInfo runInfo = RunInfo.instance();
			if (!runInfo.isSessionActive() && runInfo.getPersistedTpNumber(getMainActivity()) != null && Util.isValidPinCode(runInfo.getPinCode())) {
				nav().login();
				return view;
			}
		}

		// Initiate variables to find in the layout.
		salutation = (Spinner) view.findViewById(R.id.salutation);
		salutation.setAdapter(new GenderAdapter(getMainActivity(), android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, getMainActivity().getResources().getStringArray(
				R.array.genders)));

		firstname = (TextView) view.findViewById(R.id.firstname);
		lastname = (TextView) view.findViewById(R.id.lastname);
		birthdate = (TextView) view.findViewById(R.id.birthdate);
		emailInput = (TextView) view.findViewById(R.id.emailInput);
		cellphone = (TextView) view.findViewById(R.id.cellPhone);
		pinInput = (TextView) view.findViewById(R.id.pinInput);
		pintConfirmationInput = (TextView) view.findViewById(R.id.pinConfirmationInput);
		promoCodeInput = (TextView) view.findViewById(R.id.promoCodeInput);

		// INIT VALUES
		if (request.isDoReset()) {
			// On reset, the fields keep whatever the layout gives them. Only the request is
			// cleared.
			request.reset();
		} else {
			// Restores the last entries. The salutation position comes from setSalutationIndex in
			// goToReview, so it matches the spinner order.
			salutation.setSelection(request.getSalutationIndex());
			firstname.setText(request.getFirstName());
			lastname.setText(request.getLastName());
			birthdate.setText(request.getBirthdate());
			emailInput.setText(request.getEmail());
			cellphone.setText(request.getMobilePhoneNumber());
			pinInput.setText(request.getPinCode());
			pintConfirmationInput.setText(request.getPinCodeConfirmation());
			promoCodeInput.setText(request.getPromoCode());
		}

		continueButton = view.findViewById(R.id.continueButton);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// validateFields shows its own dialog and focuses the failing field, so a false
				// result needs no further handling here.
				if (validateFields()) {
					// Terms count as accepted after showTerms or an earlier goToReview. Otherwise
					// a dialog offers two actions. Agreeing proceeds, because goToReview marks the
					// terms accepted. The other button opens the terms screen, which also marks
					// them accepted.
					if (request.isAcceptedTerms()) {
						goToReview();
					} else {
						Util.showDecisionDialog(getMainActivity(), "", getString(R.string.text_27_master_pt), getString(R.string.become_member_i_agree_button), getString(R.string.accept_terms_cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										goToReview();
									}
								}, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										showTerms();
									}
								});
					}
				}
			}
		});

		facebookButton = (TextView) view.findViewById(R.id.facebookButton);
		// The sign-in buttons are wired only while the request holds no social network. Once
		// fillFormWithSocialData records one, every later rebuild of this view hides all four
		// buttons.
		if (request.getSocialNetwork() == null) {
			facebookButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getMainActivity().facebook().login(new ISocialLoginListener() {

						@Override
						public void loggedIn(SocialNetworkData socialNetworkData) {
							// Only this provider is passed through step. On rejection it logs the
							// user out of the provider and shows a dialog whose OK opens a store
							// page built by playStoreIntent. The form is left untouched.
							if (step(socialNetworkData)) {
								fillFormWithSocialData(socialNetworkData);
							} else {
								getMainActivity().facebook().logout();
								String message = getMainActivity().getString(R.string.text_99_master_pt);
								Util.showOkDialog(getMainActivity(), "", message, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										startActivity(Util.playStoreIntent(getMainActivity(), getMainActivity().getString(R.string.tap_portugal_app)));
									}
								});
							}
						}

						@Override
						public void canceled() {
						}
					});
				}
			});
		} else {
			facebookButton.setVisibility(View.GONE);
		}

		twitterButton = (TextView) view.findViewById(R.id.twitterButton);
		if (request.getSocialNetwork() == null) {
			twitterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getMainActivity().twitter().login(new ISocialLoginListener() {

						@Override
						public void loggedIn(SocialNetworkData socialNetworkData) {
							// This provider fills the form without the age check that the first
							// button applies.
							fillFormWithSocialData(socialNetworkData);
						}

						@Override
						public void canceled() {
						}
					});
				}
			});
		} else {
			twitterButton.setVisibility(View.GONE);
		}

		googleButton = (TextView) view.findViewById(R.id.googleButton);
		if (request.getSocialNetwork() == null) {
			googleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getMainActivity().google().login(new ISocialLoginListener() {

						@Override
						public void loggedIn(SocialNetworkData socialNetworkData) {
							fillFormWithSocialData(socialNetworkData);
						}

						@Override
						public void canceled() {
						}
					});
				}
			});
		} else {
			googleButton.setVisibility(View.GONE);
		}

		instagramButton = (TextView) view.findViewById(R.id.instagramButton);
		if (request.getSocialNetwork() == null) {
			instagramButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					getMainActivity().instagram().login(new ISocialLoginListener() {

						@Override
						public void loggedIn(SocialNetworkData socialNetworkData) {
							fillFormWithSocialData(socialNetworkData);
						}

						@Override
						public void canceled() {
						}
					});
				}
			});
		} else {
			instagramButton.setVisibility(View.GONE);
		}

		// Runs after the restore above, so a phone number reported by the device replaces a
		// restored cellphone value. An empty result keeps the restored text.
		String phoneNumber = Util.getPhoneNumber(getMainActivity());
		if (!Util.isEmpty(phoneNumber)) {
			cellphone.setText(phoneNumber);
		}

		view.findViewById(R.id.termsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTerms();
			}
		});

		// The filters and watchers are attached after all the setText calls above, so restored or
		// device-supplied text is not reformatted by them.
		setUpTextFields();
		setupSocialLoginButtons();
		return view;
	}

	// Accepts unless a known birthdate shows the user is 25 or older.
	private boolean step(SocialNetworkData socialNetworkData) {
		if (socialNetworkData != null && !Util.isEmpty(socialNetworkData.getBirthdate())) {
			Date birthdate = Util.parseDate(getMainActivity(), socialNetworkData.getBirthdate());
			if (birthdate != null) {
				// Now is passed first and the birthdate second. A difference of exactly 25 already
				// rejects: a user born 25 years ago today gets false.
				if (Util.differenceInYears(new Date(), birthdate) >= 25) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Picks one text size in dip for all four social buttons, from the first threshold the screen
	 * size passes. For example, 6.5 gives 17, 5.5 gives 15, 4.5 gives 13, and exactly 4 gives 11
	 * because every test is strictly greater than.
	 */
	private void setupSocialLoginButtons() {
		int size;
		if (Util.getScreenPhysicalSize(getMainActivity()) > 6) {
			size = 17;
		} else if (Util.getScreenPhysicalSize(getMainActivity()) > 5) {
			size = 15;
		} else if (Util.getScreenPhysicalSize(getMainActivity()) > 4) {
			size = 13;
		} else {
			size = 11;
		}

		facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		twitterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		googleButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		instagramButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	private void fillFormWithSocialData(SocialNetworkData socialNetworkData) {
		firstname.setText(socialNetworkData.getFirstname());
		lastname.setText(socialNetworkData.getLastname());
		// Positions 1 and 2 are assumed to follow the order of the genders array. Any other gender
		// value keeps the current selection.
		if ("male".equals(socialNetworkData.getGender())) {
			salutation.setSelection(1);
		} else if ("female".equals(socialNetworkData.getGender())) {
			salutation.setSelection(2);
		}

		emailInput.setText(socialNetworkData.getEmail());

		// add birthdate if is has one
		if (!Util.isEmpty(socialNetworkData.getBirthdate())) {
			// Slashes become dashes because validateFields only accepts the dd-dd-dddd shape.
			// goToReview turns the dashes back into slashes for the request.
			birthdate.setText(socialNetworkData.getBirthdate().replaceAll("/", "-"));
		}

		// Stored on the static request so the linked account carries over to review. The hidden
		// buttons stay hidden on rebuild through the null check in onCreateView.
		request.setSocialId(socialNetworkData.getSocialId());
		request.setSocialNetwork(socialNetworkData.getSocialNetwork());
		facebookButton.setVisibility(View.GONE);
		googleButton.setVisibility(View.GONE);
		twitterButton.setVisibility(View.GONE);
		instagramButton.setVisibility(View.GONE);
	}

	private void showTerms() {
		// Acceptance is set before navigating, so after returning, Continue goes straight to
		// review without the dialog.
		request.setAcceptedTerms(true);
		nav().showFragment(R.id.nav_terms, true);
	}

	private void goToReview() {
		request.setAcceptedTerms(true);
		// Every field is copied on each call, so the request always matches the form as it was
		// when the review screen opened.
		request.setBirthdate(birthdate.getText().toString().replaceAll("-", "/"));
		request.setEmail(emailInput.getText().toString());
		request.setFirstName(Util.capitalizeWord(firstname.getText().toString()));
		request.setLastName(Util.capitalizeWord(lastname.getText().toString()));
		// The country prefix is taken from the field. When it has a space, the first group is
		// used, as validateFields checks it. Without a space, more than 12 characters gives the
		// first 4. Otherwise "0351" is used.
		if (cellphone.getText().toString().contains(" ")) {
			if (cellphone.getText().toString().split(" ")[0].length() < 5) {
				request.setMobilePhoneCountry(cellphone.getText().toString().split(" ")[0]);
			} else {
				request.setMobilePhoneCountry(cellphone.getText().toString().split(" ")[0]);
			}
		} else {
			// For example, "+351912345678" has 13 characters, so the prefix is "+351". "912345678"
			// has 9, so the default is used. This 12-character cutoff matches the 13-character
			// test in validateFields.
			if (cellphone.getText().toString().length() > 12) {
				request.setMobilePhoneCountry(cellphone.getText().toString().substring(0, 4));
			} else {
				request.setMobilePhoneCountry("0351");
			}
		}
		// The full field text, including any prefix and space, is stored as the number.
		request.setMobilePhoneNumber(cellphone.getText().toString());
		request.setPinCode(pinInput.getText().toString());
		request.setPinCodeConfirmation(pintConfirmationInput.getText().toString());
		// The value is read from genders_values at the spinner position, so genders_values must
		// have the same length and order as the genders array that feeds the adapter.
		request.setSalutation(getResources().getStringArray(R.array.genders_values)[salutation.getSelectedItemPosition()]);
		request.setSalutationIndex(salutation.getSelectedItemPosition());
		// The promo code is stored trimmed and upper-cased. An empty field stays empty.
		request.setPromoCode(promoCodeInput.getText().toString().trim().toUpperCase());
		nav().showFragment(R.id.nav_registration_review, true);
	}

	private void setUpTextFields() {
		salutation.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard();
				// Returning false hides the keyboard but still lets the spinner handle the touch
				// and open.
				return false;
			}
		});

		// Returning "" drops the typed text and null keeps it. LengthFilter(10) caps input at the
		// length of dd-mm-yyyy.
		birthdate.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Reject input containing anything other than digits, spaces, dashes or slashes
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					boolean isDigit = Character.isDigit(c);
					boolean isWhiteSpace = Character.isSpaceChar(c);
					boolean isDash = c == '-';
					boolean isSlash = c == '/';

					if ((!isDigit && !isWhiteSpace) && !isDash && !isSlash) {
						return "";
					}
				}

				// A single character typed at index 1 is the second day digit. After a leading 3,
				// only 0 or 1 or a separator is allowed, so "3" then "5" is dropped. After a
				// leading digit above 3, only a separator is allowed, so "4" then "2" is dropped,
				// but "4-" passes and the watcher makes it "04-".
				if (start == 0 && end == 1 && dstart == 1 && dend == 1) {
					char c = source.charAt(0);
					boolean isWhiteSpace = Character.isSpaceChar(c);
					boolean isDash = c == '-';
					boolean isSlash = c == '/';

					if (dest.toString().endsWith("3")) {
						if (c != '0' && c != '1' && !isWhiteSpace && !isDash && !isSlash) {
							return "";
						}
					}

					if (!dest.toString().endsWith("0") && !dest.toString().endsWith("1") && !dest.toString().endsWith("2") && !dest.toString().endsWith("3") && !isWhiteSpace && (!isSlash & !isDash) && dest.length() == 1) {
						return "";
					}
				} else if (start == 0 && end == 1 && dstart == 4 && dend == 4) {
					char c = source.charAt(0);
					boolean isWhiteSpace = Character.isSpaceChar(c);
					boolean isDash = c == '-';
					boolean isSlash = c == '/';

					if (dest.toString().endsWith("1")) {
						if (c != '0' && c != '1' && c != '2' && !isWhiteSpace && !isDash && !isSlash) {
							return "";
						}
					}

					if (!dest.toString().endsWith("1") && !dest.toString().endsWith("0") && !isWhiteSpace && (!isSlash & !isDash) && dest.length() < 5) {
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.LengthFilter(10) });

		birthdate.addTextChangedListener(new TextWatcher() {

			// Captured in beforeTextChanged so afterTextChanged can tell a deleted dash from typed
			// text.
			private String previousText = "";
			// The edits below fire this watcher again. The flag set here makes that nested call
			// fall through to the last branch, which resets it, so each user edit is reshaped at
			// most once.
			boolean addingChar = false;

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable text) {
				// The previousText checks stop a just-deleted dash from being added back at once.
				// Examples: "7-", "7 " and "7/" become "07-"; "12" becomes "12-"; "12-3-" becomes
				// "12-03-"; "12-03" becomes "12-03-".
				if (text.toString().matches("^\\d-$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(0, "0");
				} else if (text.toString().matches("^\\d $") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(0, "0");
					text.replace(2, 3, "-");
				} else if (text.toString().matches("^\\d/$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(0, "0");
					text.replace(2, 3, "-");
				} else if (text.toString().matches("^\\d{2}$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(2, "-");
				} else if (text.toString().matches("^\\d{2}-\\d-$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(3, "0");
				} else if (text.toString().matches("^\\d{2}-\\d $") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(3, "0");
					text.replace(5, 6, "-");
				} else if (text.toString().matches("^\\d{2}-\\d/$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(3, "0");
					text.replace(5, 6, "-");
				} else if (text.toString().matches("^\\d{2}-\\d{2}$") && !addingChar && !previousText.endsWith("-")) {
					addingChar = true;
					text.insert(5, "-");
				} else if (text.length() == 5 && previousText.endsWith("-") && !addingChar) {
					addingChar = true;
					text.delete(4, 5);
				} else if (text.length() == 2 && previousText.endsWith("-") && !addingChar) {
					addingChar = true;
					text.delete(1, 2);
				} else {
					addingChar = false;
				}
			}

		});

		// Accepts only digits, spaces and '+', up to 19 characters. Any other character drops the
		// whole insertion.
		cellphone.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					boolean isDigit = Character.isDigit(c);
					boolean isWhiteSpace = Character.isSpaceChar(c);
					boolean isPlus = c == '+';

					if ((!isDigit && !isWhiteSpace) && !isPlus) {
						return "";
					}
				}
				return null;
			}
		}, new InputFilter.LengthFilter(19) });

		cellphone.addTextChangedListener(new TextWatcher() {

			boolean addingChar = false;

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// Ten digits with no space get a space after the first digit: "1234567890" becomes
				// "1 234567890".
				if (text.toString().matches("^\\d{10}$") && !addingChar) {
					addingChar = true;
					text.insert(1, " ");
				} else if (text.toString().matches("^\\d+ \\d{10}$") && !addingChar) {
					if (text.toString().indexOf(' ') < 4) {
						addingChar = true;
						int firstSpace = text.toString().indexOf(' ');
						char c = text.toString().charAt(firstSpace + 1);
						text.delete(firstSpace + 1, firstSpace + 2);
						text.insert(firstSpace, "" + c);
					}
				} else {
					addingChar = false;
				}
			}
		});

		pintConfirmationInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key down hides the keyboard and clicks Continue, so the same validation
				// and terms flow runs as for a tap.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						Util.hideKeyboard(getMainActivity(), pinInput.getWindowToken());
						continueButton.performClick();
						return true;
					}
					return false;
				}
				return true;
			}
		});

		// Both PIN fields take number input and are masked as passwords.
		pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pintConfirmationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		pintConfirmationInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * These overrides give the base class this screen's layout, menu item and screen name.
	 */
	@Override
	public int getViewId() {
		return R.layout.fragment_registration;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_registration;
	}

	@Override
	public String getScreenName() {
		return "BecomeMember";
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which focuses that field and
	 * shows one dialog. Only the last branch sets true. The salutation fails when its selected
	 * entry has empty text.
	 */
	private boolean validateFields() {
		boolean isValid = false;
		if (salutation.getSelectedItem().toString().equals("")) {
			salutation.requestFocus();
			Util.showOkDialog(getMainActivity(), getString(R.string.gender), getString(R.string.text_4_master_pt), null);
		}

		else {
			int fnLength = firstname.getText().toString().length();
			int lnLength = lastname.getText().toString().length();
			if (fnLength == 0) {
				showKeyboard(firstname);
				Util.showOkDialog(getMainActivity(), getString(R.string.first_name), getString(R.string.text_4_master_pt), null);
			}

			else if (lnLength == 0) {
				showKeyboard(lastname);
				Util.showOkDialog(getMainActivity(), getString(R.string.surname), getString(R.string.text_4_master_pt), null);
			}

			else if (!Util.isValidName(firstname.getText().toString())) {
				showKeyboard(firstname);
				Util.showOkDialog(getMainActivity(), getString(R.string.first_name), getString(R.string.text_15_master_pt), null);
			}

			else if (!Util.isValidName(lastname.getText().toString())) {
				showKeyboard(lastname);
				Util.showOkDialog(getMainActivity(), getString(R.string.surname), getString(R.string.text_15_master_pt), null);
			}

			else if (fnLength + lnLength < 4) {
				showKeyboard(firstname);
				Util.showOkDialog(getMainActivity(), getString(R.string.first_name), getString(R.string.text_9980_master_pt), null);
			}

			else if (fnLength + lnLength > 30) {
				showKeyboard(firstname);
				Util.showOkDialog(getMainActivity(), getString(R.string.first_name), getString(R.string.text_80_master_pt), null);
			}

			else if (birthdate.getText().length() == 0) {
				showKeyboard(birthdate);
				Util.showOkDialog(getMainActivity(), getString(R.string.birth_date), getString(R.string.text_4_master_pt), null);
			}

			else if (!birthdate.getText().toString().matches("\\d{2}-\\d{2}-\\d{4}")) {
				showKeyboard(birthdate);
				Util.showOkDialog(getMainActivity(), getString(R.string.birth_date), getString(R.string.become_member_invalid_date_error), null);
			}

			else if (!Util.isBirthdateValid(birthdate.getText().toString())) {
				showKeyboard(birthdate);
				Util.showOkDialog(getMainActivity(), getString(R.string.birth_date), getString(R.string.become_member_invalid_birthdate_error), null);
			}

			else if (emailInput.getText().toString().length() == 0) {
				showKeyboard(emailInput);
				Util.showOkDialog(getMainActivity(), getString(R.string.email), getString(R.string.text_4_master_pt), null);
			}

			else if (!Util.isEmailValid(emailInput.getText().toString())) {
				showKeyboard(emailInput);
				Util.showOkDialog(getMainActivity(), getString(R.string.email), getString(R.string.text_49_master_pt), null);
			}

			else if (emailInput.getText().length() > 200) {
				showKeyboard(emailInput);
				Util.showOkDialog(getMainActivity(), getString(R.string.email), getString(R.string.text_81_master_pt), null);
			}

			else if (cellphone.getText().toString().length() == 0) {
				showKeyboard(cellphone);
				Util.showOkDialog(getMainActivity(), getString(R.string.cellphone), getString(R.string.text_4_master_pt), null);
			} else {
				// Only the part after the first space is checked as the phone number; without a
				// space, a number longer than 9 characters is checked without its first 4.
				String cellPhone = cellphone.getText().toString();
				if (cellphone.getText().toString().split(" ").length > 1) {
					cellPhone = cellPhone.split(" ")[1];
				} else if (cellphone.getText().toString().split(" ").length == 1) {
					// For example, "+351912345678" has no space and is longer than 9, so
					// "912345678" is checked. A 9-character number is checked as typed.
					if (cellPhone.length() > 9) {
						cellPhone = cellPhone.substring(4);
					}
				}
				if (!Util.isPhoneValid(cellPhone)) {
					showKeyboard(cellphone);
					Util.showOkDialog(getMainActivity(), getString(R.string.cellphone), getString(R.string.text_83_master_pt), null);
				} else {
					// The prefix follows the same rules as goToReview. A number under 13
					// characters with no space has no prefix, so a null country code is ignored
					// for it.
					String countryNumber = "";
					boolean numberWithoutCountry = false;
					if (cellphone.getText().toString().split(" ").length > 1) {
						countryNumber = cellphone.getText().toString().split(" ")[0];
					} else if (cellphone.getText().toString().length() >= 13) {
						countryNumber = cellphone.getText().toString().substring(0, 4);
					} else {
						numberWithoutCountry = true;
					}

					String countryCode = Util.prepareCountryCodeValid(countryNumber);
					if (!numberWithoutCountry && countryCode == null) {
						showKeyboard(cellphone);
						Util.showOkDialog(getMainActivity(), getString(R.string.cellphone), getString(R.string.become_member_country_phone_error), null);
					} else {
						// The PIN is checked before its confirmation. An empty confirmation is
						// reported first. A mismatch clears both fields and refocuses the first,
						// so both must be typed again.
						if (Util.isPinCodeValid(pinInput.getText().toString())) {
							if (pintConfirmationInput.getText().toString().equals("")) {
								showKeyboard(pintConfirmationInput);
								Util.showOkDialog(getMainActivity(), getString(R.string.pin_confirmation), getString(R.string.text_38_master_pt), null);
							} else if (!pinInput.getText().toString().equals(pintConfirmationInput.getText().toString())) {
								pinInput.setText("");
								pintConfirmationInput.setText("");
								showKeyboard(pinInput);
								Util.showOkDialog(getMainActivity(), getString(R.string.pin_confirmation), getString(R.string.text_26_master_pt), null);
							} else {
								isValid = true;
							}
						} else {
							showKeyboard(pinInput);
							Util.showOkDialog(getMainActivity(), getString(R.string.pin), getString(R.string.text_38_master_pt), null);
						}
					}
				}
			}
		}
		return isValid;
	}
}
