/*
 * Collects a TP number and an email, checks them, and starts RecoverPinTask in the background. The
 * fragment is handed to the task and gets the result in onPostExecuteSuccess, which swaps the form
 * for a success message. The TP field is pre-filled from the persisted number, limited to digits
 * and spaces up to 11 characters, and grouped as "ddd ddd ddd" while typing. The spaces are
 * stripped again before validation. Pressing Enter in the email field runs the same path as
 * tapping the button.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.RecoverPinTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.BaseResponse;
import com.valravio.step.R;

/**
 * Type arguments match the task: String parameters (number and email), no progress value, and a
 * BaseResponse result.
 */
public class RecoverPinFragment extends ViewFragment<String, Void, BaseResponse> {

	/**
	 * Snapshot of the inputs taken at click time; validateFields and the task read these fields,
	 * not the EditTexts.
	 */
	String mTpNumber;
	String mEmail;
	
	EditText tpNumberInput;
	EditText emailInput;
	View recoverPinButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		tpNumberInput = (EditText)view.findViewById(R.id.tpNumberInput);
		// Only a non-empty persisted number is shown, formatted the same way the watcher groups
		// typed input.
		String persistedTpNumber = RunInfo.instance().getPersistedTpNumber(getMainActivity());
		if(!Util.isEmpty(persistedTpNumber)){
			tpNumberInput.setText(Util.formatTpNumber(persistedTpNumber));			
		}
		emailInput = (EditText)view.findViewById(R.id.emailInput);
		
		recoverPinButton = view.findViewById(R.id.recoverPinButton);
		recoverPinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Removes the grouping spaces, so "123 456 789" becomes "123456789" before it is
				// validated and sent.
				mTpNumber = tpNumberInput.getText().toString().replaceAll(" ", "");
				// Trimmed here, so an input of only spaces counts as empty in validateFields.
				mEmail = emailInput.getText().toString().trim();
				
				if (validateFields()) {

					// The dialog is shown before the task starts; the task field comes from
					// ViewFragment.
					showDialog();
					task = new RecoverPinTask(getMainActivity(), RecoverPinFragment.this);
					Util.executeAsyncTask(task, mTpNumber, mEmail);
				}
			}
		});
		
		setUpTextFields();
		
		// Tapping the panel outside the fields dismisses the keyboard.
		view.findViewById(R.id.contentPanelContainer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		
		return view;
	}
	
	@Override
	public int getViewId() {
		return R.layout.fragment_recover_pin;
	}

	@Override
	public int getMenuItemId() {
		return R.id.nav_recover_pin;
	}

	@Override
	public String getScreenName() {
		return "LoginRecoverPIN";
	}

	@Override
	public void onPostExecuteSuccess(BaseResponse response) {

		// view can be null if the view was torn down before the task finished; in that case both
		// the analytics event and the panel swap are skipped.
		if (view != null) {
			analytics().sendEvent(getScreenName(), "Success");
			view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
			view.findViewById(R.id.successMessage).setVisibility(View.VISIBLE);
		}
	}
	
/**
 * Runs four checks in a fixed order: number empty, number invalid, email empty, email invalid. It
 * stops at the first failure, opens the keyboard on that field and shows one dialog, and returns
 * true only when all four pass.
 */
private boolean validateFields() {

		boolean isValid = false;

		if (Util.isEmpty(mTpNumber)) {
			showKeyboard(tpNumberInput);
			Util.showOkDialog(getMainActivity(), R.string.tp_number_hint, R.string.text_4_master_pt);
		} else if (!Util.isTpNumberValid(mTpNumber)) {
			showKeyboard(tpNumberInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.tp_number_hint), getString(R.string.text_5_master_pt), null);
		} else if (mEmail.length() == 0) {
			showKeyboard(emailInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.email), getString(R.string.text_4_master_pt), null);
		} else if (!Util.isEmailValid(mEmail)) {
			showKeyboard(emailInput);
			Util.showOkDialog(getMainActivity(), getString(R.string.email), getString(R.string.text_34_master_pt), null);
		} else {
			isValid = true;
		}

		return isValid;
	}
	
	private void setUpTextFields() {
		
		// Rejects a whole inserted chunk if any character in it is neither a digit nor a space.
		// Returning "" drops the chunk, while returning null keeps it as typed; for example,
		// pasting "12a" inserts nothing.
		tpNumberInput.setFilters(new InputFilter[] {
				new InputFilter() {
					
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						
						for (int i = start; i < end; i++) {
							char c = source.charAt(i);
							
							if (!Character.isDigit(c) && !Character.isSpaceChar(c)) {
								return "";
							}
						}
						
						return null;
					}
				},
				new InputFilter.LengthFilter(11)});
		
		tpNumberInput.addTextChangedListener(new TextWatcher() {
			
			// Set when this watcher edits s itself. The edit re-enters afterTextChanged, where the
			// flag sends the nested call to the else branch, which clears it and so stops further
			// edits.
			boolean addingSpace = false;
			private String previousText = "";
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Keeps the text before each change, so afterTextChanged can tell whether a
				// separator was just removed.
				previousText = s.toString();
			}
			
			// Groups the number as "ddd ddd ddd" while typing and removes the separator on backspace
			@Override
			public void afterTextChanged(Editable s) {

				// Typing the third digit: previousText "12", s "123", so a space is inserted at
				// index 3, giving "123 ". The nested call falls through to the else branch.
				if (s.toString().matches("^\\d{3}$") && !addingSpace && !previousText.endsWith(" ")) {
					addingSpace = true;
					s.insert(3, " ");
				} else if (s.toString().matches("^\\d{3} \\d{3}$")&& !addingSpace && !previousText.endsWith(" ")) {
					addingSpace = true;
					s.insert(7, " ");
				} else if (s.length() == 7&& previousText.endsWith(" ") && !addingSpace) {
					addingSpace = true;
					s.delete(6, 7);
				} else if (s.length() == 3&& previousText.endsWith(" ") && !addingSpace) {
					addingSpace = true;
					s.delete(2, 3);
				} else {
					addingSpace = false;
				}
			}
		});
		
		emailInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean consumeEvent = true;
				
				// Enter on key-down hides the keyboard and clicks the button, so one press runs
				// validation once. Other keys that pass this test return false, leaving them to
				// the EditText. Events failing the test, meaning the key-up of any key but back,
				// return true and are consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						Util.hideKeyboard(getMainActivity(), emailInput.getWindowToken());
						recoverPinButton.performClick();
					} else {
						consumeEvent = false;
					}
					
				}

				return consumeEvent;
			}
		});
		
	}
	
}
