/*
 * Collects a recipient TP number and a miles amount, checks them, and hands them to the
 * confirmation screen through the static request shared with TransferMilesReviewFragment. The
 * recipient field accepts only digits and spaces, up to 11 characters, and groups itself in threes
 * as the user types. The button, Enter on the amount field and the Done action all call transfer,
 * which fills the request only after validateFields passes. Unless the request is flagged for
 * reset, coming back here refills both fields from it.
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
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.TransferMilesRequest;
import com.valravio.step.R;

public class TransferMilesFragment extends ViewFragment {
    /**
     * Because it is static, it outlives this fragment and is read by the confirmation screen; its
     * values stay between visits unless isDoReset is true.
     */
    public static TransferMilesRequest request = new TransferMilesRequest();

    TextView amount;
    TextView tpNumberInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        tpNumberInput = (TextView) view.findViewById(R.id.tpNumberInput);

        amount = (TextView) view.findViewById(R.id.amount);

        // This must run after amount is assigned, because setupTpNumber also attaches the Done
        // listener to the amount field.
        setupTpNumber(tpNumberInput);

        if (request.isDoReset()) {
            request.reset();
        } else {
            tpNumberInput.setText(Util.formatTpNumber(request.getToTpNumber()));
            if (request.getAmount() > 0)
                amount.setText("" + request.getAmount());
        }

        final View transferMilesButton = view.findViewById(R.id.transferMilesButton);
        transferMilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transfer();
            }
        });

        amount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A key-down of Enter hides the keyboard and clicks the transfer button; other
                // key-downs pass through, and events that are neither key-downs nor the back key
                // are consumed.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        Util.hideKeyboard(getMainActivity(), amount.getWindowToken());
                        transferMilesButton.performClick();
                        return true;
                    }
                    return false;
                }
                return true;
            }
        });

        return view;
    }

    private void transfer() {
        if (validateFields()) {
            // This parse cannot fail, because validateFields already parsed the same text; spaces
            // are stripped from the recipient, so "123 456 789" is stored as "123456789".
            request.setAmount(Integer.parseInt(amount.getText().toString()));
            request.setTpNumber(RunInfo.instance().getTpNumber());
            request.setToTpNumber(tpNumberInput.getText().toString().replace(" ", ""));
            nav().showFragment(R.id.nav_transfer_review, true);
        }
    }

    private boolean validateFields() {
    	// The checks run in order and stop at the first failure: empty recipient, invalid
    	// recipient, then amount; each failure calls showKeyboard on that field and shows a
    	// dialog.
    	if (Util.isEmpty(tpNumberInput.getText())) {
    		showKeyboard(tpNumberInput);
            Util.showOkDialog(getMainActivity(), getString(R.string.tp_number_hint), getString(R.string.text_4_master_pt), null);
            return false;
        }else if(!Util.isTpNumberValid(tpNumberInput.getText().toString())){
        	showKeyboard(tpNumberInput);
        	Util.showOkDialog(getMainActivity(), getString(R.string.tp_number_hint), getString(R.string.text_5_master_pt), null);
        	return false;
        }

        // Empty text, non-digits, or a number too large for an int all throw in parseInt and get
        // the same dialog as an amount below 1.
        try {
            int am = Integer.parseInt(amount.getText().toString());
            if (am < 1) {
                showKeyboard(amount);
                Util.showOkDialog(getMainActivity(), R.string.miles_to_transfer, R.string.text_9981_master_pt);
                return false;
            }
        } catch (Exception e) {
            showKeyboard(amount);
            Util.showOkDialog(getMainActivity(), R.string.miles_to_transfer, R.string.text_9981_master_pt);
            return false;
        }
        return true;
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_transfer_miles;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_transfer;
    }

    @Override
    public String getScreenName() {
        return "TransferMiles";
    }

    private void setupTpNumber(TextView tpNumberInput) {
        // If any character in an inserted chunk is neither a digit nor a space, the whole chunk is
        // rejected by returning an empty string; returning null keeps the input as typed. The cap
        // of 11 fits "ddd ddd ddd".
        tpNumberInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!Character.isDigit(c) && !Character.isSpaceChar(c)) {
                        return "";
                    }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(11)});

        // Formats the number as "ddd ddd ddd" while typing and removes the separator on backspace
        tpNumberInput.addTextChangedListener(new TextWatcher() {
            // Stops the watcher's own insert or delete, which re-enters afterTextChanged, from
            // being treated as user input.
            boolean addingSpace = false;
            private String previousText = "";

            public void afterTextChanged(Editable s) {
                // Typing the third digit ("12" to "123") inserts a space at index 3, and typing
                // the sixth ("123 45" to "123 456") inserts one at index 7; if the text before the
                // edit ended in a space, the user has just deleted a separator, so none is added.
                if (s.toString().matches("^\\d{3}$") && !addingSpace && !previousText.endsWith(" ")) {
                    addingSpace = true;
                    s.insert(3, " ");
                } else if (s.toString().matches("^\\d{3} \\d{3}$") && !addingSpace && !previousText.endsWith(" ")) {
                    addingSpace = true;
                    s.insert(7, " ");
                } else if (s.length() == 7 && previousText.endsWith(" ") && !addingSpace) {
                    addingSpace = true;
                    s.delete(6, 7);
                } else if (s.length() == 3 && previousText.endsWith(" ") && !addingSpace) {
                    addingSpace = true;
                    s.delete(2, 3);
                } else
                    addingSpace = false;

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    transfer();
                }
                return false;
            }
        });
    }
}
