/*
 * Shows the registration details held in the shared RegistrationFragment.request for a final
 * check, then submits them. Continue sends that same request in a BecomeAMemberTask behind a
 * loading dialog, and the success and error handlers below deal with the ShortEnrollmentResponse
 * that comes back. On success the new member's number and PIN are stored and login begins. On
 * failure the screen either restores its form with a dialog or swaps to an error message. Retry
 * and edit both go back to the previous screen, where the request can be changed.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.BecomeAMemberTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.ShortEnrollmentRequest;
import com.zallatia.mobile.json.response.ShortEnrollmentResponse;
import com.valravio.step.R;

public class RegistrationReviewFragment extends ViewFragment<ShortEnrollmentRequest, Void, ShortEnrollmentResponse> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new task is built on each click, so each submit sends the request as it stands at that
        // moment, and the loading dialog is shown before the task starts.
        view.findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                task = new BecomeAMemberTask(getMainActivity(), RegistrationReviewFragment.this);
                showDialog();
                Util.executeAsyncTask(task, RegistrationFragment.request);
            }
        });

        view.findViewById(R.id.retryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nav().back();
            }
        });

        view.findViewById(R.id.editButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nav().back();
            }
        });

        TextView salutation = (TextView) view.findViewById(R.id.salutation);
        TextView firstname = (TextView) view.findViewById(R.id.firstname);
        TextView lastname = (TextView) view.findViewById(R.id.lastname);
        TextView birthdate = (TextView) view.findViewById(R.id.birthdate);
        TextView email = (TextView) view.findViewById(R.id.emailInput);
        TextView cellphone = (TextView) view.findViewById(R.id.cellPhone);
        TextView pintInput = (TextView) view.findViewById(R.id.pinInput);
        TextView pintConfirmationInput = (TextView) view.findViewById(R.id.pinConfirmationInput);
        TextView promoCodeInput = (TextView) view.findViewById(R.id.promoCodeInput);

        // The stored salutation index selects an entry of the genders string array, so it must lie
        // within that array's bounds.
        salutation.setText(getResources().getStringArray(R.array.genders)[RegistrationFragment.request.getSalutationIndex()]);
        firstname.setText(RegistrationFragment.request.getFirstName());
        lastname.setText(RegistrationFragment.request.getLastName());
        // Each hyphen in the stored birthdate is shown as a slash; the value held in the request
        // is not changed.
        birthdate.setText(RegistrationFragment.request.getBirthdate().replaceAll("-", "/"));
        email.setText(RegistrationFragment.request.getEmail());
        cellphone.setText(RegistrationFragment.request.getMobilePhoneNumber());
        pintInput.setText(RegistrationFragment.request.getPinCode());
        pintConfirmationInput.setText(RegistrationFragment.request.getPinCodeConfirmation());
        promoCodeInput.setText(RegistrationFragment.request.getPromoCode());

        return view;
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_registration_review;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_registration_review;
    }

    @Override
    public String getScreenName() {
        return "BecomeMemberConfirmation";
    }

    @Override
    public void onPostExecuteSuccess(ShortEnrollmentResponse response) {
        analytics().sendEvent(getScreenName(), "Success");
        RunInfo runInfo = RunInfo.instance();
        // Clears all stored social links so that only the network used for this registration, if
        // any, stays linked.
        runInfo.getSocialInfo().getData().clear();
        // A social link is stored only when the request names a social network; it is keyed by
        // that network and holds the request's social id.
        if (RegistrationFragment.request.getSocialNetwork() != null) {
            runInfo.getSocialInfo().getData().put(RegistrationFragment.request.getSocialNetwork(),
                    new SocialNetwotkAccess(RegistrationFragment.request.getSocialId()));
        }
        // The new number and PIN come from the response, not the request, and are persisted before
        // nav().login() is called.
        runInfo.setPersistedTpNumber(getMainActivity(), response.getNewTpNumber(), response.getPinCode(), null);
        // The flag is raised before nav().login(), so it is already set when the login flow
        // begins.
        WelcomeFragment.PERFORMING_LOGIN = true;
        nav().login();
    }

    @Override
    public boolean onPostExecuteError(ShortEnrollmentResponse response) {
        analytics().sendEvent(getScreenName(), "Error");

        // Connectivity is checked first, so with no connection the generic no-internet dialog is
        // shown whatever the response holds.
        if (!Util.isInternetActive(getMainActivity())) {
            loadingPanel.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            Util.showOkDialog(getMainActivity(),
                    R.string.no_internet_error_title, R.string.no_internet_error_msg);
        } else if (response.getStatusResponse().getError().length > 0 &&
                "EICLPError".equals(response.getStatusResponse().getError()[0].getErrorCode())) {
            // For the EICLPError code, the server's own message is shown in an untitled dialog and
            // the form comes back; the length check keeps the [0] index from failing on an empty
            // error array.
            loadingPanel.setVisibility(View.GONE);
            contentPanel.setVisibility(View.VISIBLE);
            Util.showOkDialog(getMainActivity(), "", response.getStatusResponse().getError()[0].getErrorMessage(),
                    null);
        } else {
            // Any other error hides the form and the title and shows the errorMessage view in
            // their place.
            loadingPanel.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
            view.findViewById(R.id.title).setVisibility(View.GONE);
            view.findViewById(R.id.errorMessage).setVisibility(View.VISIBLE);
        }
        return true;
    }

}
