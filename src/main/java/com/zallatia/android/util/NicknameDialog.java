/*
 * Untitled nickname prompt for ChallengesFragment: the constructor builds the dialog from its
 * layout and wires the confirm button to hand the typed text to the fragment.
 */
package com.zallatia.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valravio.step.R;
import com.valravio.step.fragments.achievements.ChallengesFragment;

/**
 * Asks for a nickname; confirming hands it to the fragment, which dismisses this dialog.
 */
public class NicknameDialog extends Dialog {

	public NicknameDialog(Activity activity, final ChallengesFragment fragment) {
		super(activity);
		// Has to come before setContentView, since the platform refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nickname);

		final TextView nicknameInput = (TextView) findViewById(R.id.nicknameInput);
		findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text goes on as typed, even when empty; no check is made here, so
				// createNickname decides what to accept.
				fragment.createNickname(nicknameInput.getText().toString());
			}
		});
	}
}
