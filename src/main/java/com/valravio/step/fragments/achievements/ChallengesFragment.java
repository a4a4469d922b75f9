/*
 * Shows the challenges layout, opening a NicknameDialog from one button and navigating to the
 * challenge screen from another. createNickname closes that dialog, starts a system share chooser
 * for an image file built from the mediaPath and filename fields, then logs the nickname.
 */
package com.valravio.step.fragments.achievements;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.util.NicknameDialog;
import com.valravio.step.R;

import java.io.File;

public class ChallengesFragment extends BaseFragment {
	/**
	 * Set only by the flightsToNextLevel click, and createNickname dismisses it, so that click has
	 * to happen before createNickname runs.
	 */
	Dialog nicknameDialog;

	String type = "image/*";
	String filename = "/storage/sdcard1/UnableToSubmitPayment.png";
	String mediaPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_achievements_challenges, container, false);

		view.findViewById(R.id.flightsToNextLevel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// custom dialog
				nicknameDialog = new NicknameDialog(getMainActivity(), ChallengesFragment.this);
				nicknameDialog.show();
			}
		});

		view.findViewById(R.id.flights).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMainActivity().nav().showFragment(R.id.nav_achievements_challenge, true);
			}
		});

		return view;
	}

	private void createInstagramIntent(String type, String mediaPath) {

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType(type);

		// Create the URI from the media
		File media = new File(mediaPath + filename);
		// Uri.fromFile gives a file URI for the joined path mediaPath + filename; the mediaPath
		// parameter shadows the field, and createNickname passes the field in.
		Uri uri = Uri.fromFile(media);

		// Add the URI to the Intent.
		share.putExtra(Intent.EXTRA_STREAM, uri);

		// Broadcast the Intent.
		startActivity(Intent.createChooser(share, "Share to"));
	}
	
	public void createNickname(String nickname) {
		nicknameDialog.dismiss();
		
		createInstagramIntent(type, mediaPath);
		
		Log.d("DEBUG", "nickname=" + nickname);
	}


}
