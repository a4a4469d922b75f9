/*
 * Confirms the transfer held in the shared TransferMilesFragment.request and sends it with a
 * TransferMilesTask. On success it hides the form, shows the success message and takes the amount
 * off the locally held balance rather than reloading the account.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.TransferMilesTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.TransferMilesRequest;
import com.valravio.step.R;

public class TransferMilesReviewFragment extends ViewFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tpNumberInput)).setText(TransferMilesFragment.request.getToTpNumber());
        ((TextView) view.findViewById(R.id.amount)).setText("" + TransferMilesFragment.request.getAmount());

        view.findViewById(R.id.transferMilesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                task = new TransferMilesTask(getMainActivity(), TransferMilesReviewFragment.this);
                // The same request object is sent, so the recipient and amount are whatever the
                // previous screen stored; showDialog runs before the task starts.
                Util.executeAsyncTask(task, new TransferMilesRequest[]{TransferMilesFragment.request});
            }
        });
        return view;
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_transfer_miles_review;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_transfer_review;
    }

    @Override
    public String getScreenName() {
        return "TransferMilesConfirm";
    }

    @Override
    public void onPostExecuteSuccess(BaseResponse response) {
        view.findViewById(R.id.successMessage).setVisibility(View.VISIBLE);
        view.findViewById(R.id.contentPanel).setVisibility(View.GONE);
        // The new balance is written to both the live account and the cached login response and
        // then saved, so both agree: a balance of 5000 after a 1200 transfer becomes 3800 in each.
        int newAmount = RunInfo.instance().getMyAccount().getMilesBalance()-TransferMilesFragment.request.getAmount();
        RunInfo.instance().getMyAccount().setMilesBalance(newAmount);
        RunInfo.instance().getCachedLoginResponse().getMyAccount().setMilesBalance(newAmount);
        RunInfo.instance().saveCached(getMainActivity());
    }

    @Override
    protected boolean immediatlyShowContent() {
        return true;
    }
}
