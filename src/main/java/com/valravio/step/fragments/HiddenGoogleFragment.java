package com.valravio.step.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallatia.android.interfaces.BaseFragment;
import com.zallatia.android.interfaces.ISocialLoginListener;
import com.zallatia.android.util.Constants;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetworkData;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.valravio.step.R;

/**
 * Hidden fragment for the Google sign-in through Android's account chooser. The activity starts
 * the chooser (request code 0) and asks for GET_ACCOUNTS, and routes both answers here.
 */
public class HiddenGoogleFragment extends BaseFragment {

    private ISocialLoginListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hidden_google, container, false);
    }

    public void login(ISocialLoginListener listener) {
        this.listener = listener;
        if (ContextCompat.checkSelfPermission(getMainActivity(), Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getMainActivity(),
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    Constants.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
        } else {
            chooseAccount();
        }
    }

    private void chooseAccount() {
        Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        getMainActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            chooseAccount();
        } else if (listener != null) {
            listener.canceled();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The account name is both the network id and the email.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            RunInfo.instance().getSocialInfo().getData().put(SocialNetwork.GOOGLE, new SocialNetwotkAccess(accountName));

            SocialNetworkData socialNetworkData = new SocialNetworkData();
            socialNetworkData.setSocialNetwork(SocialNetwork.GOOGLE);
            socialNetworkData.setSocialId(accountName);
            socialNetworkData.setEmail(accountName);
            listener.loggedIn(socialNetworkData);
        } else {
            listener.canceled();
        }
    }

    /**
     * Removes and saves the stored Google access. The account chooser keeps no session to end.
     */
    public void logout() {
        RunInfo.instance().getSocialInfo().getData().remove(SocialNetwork.GOOGLE);
        RunInfo.instance().save(getMainActivity());
    }
}
