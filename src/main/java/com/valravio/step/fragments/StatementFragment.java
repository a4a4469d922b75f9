/*
 * Shows the member's miles statement as a list of transaction rows, with header colours set by
 * tier level. The rows are fetched with a StatementTask for the current TP number and kept in the
 * transactions field. A later onResume on the same instance therefore redraws them without another
 * request.
 */
package com.valravio.step.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.tasks.StatementTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.TransactionsAdapter;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.ExtractTransaction;
import com.zallatia.mobile.json.response.MilesExtractResponse;
import com.valravio.step.R;

public class StatementFragment extends ViewFragment<String, Void, MilesExtractResponse> {
    LinearLayout list;
    ExtractTransaction[] transactions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int color;
        // Tiers SG and SS each get their own text colour; any other tier, null included, gets
        // profile_one_text, which is applied to the three column headers and the divider line.
        if ("SG".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
            color = getResources().getColor(R.color.profile_up_text);
        } else if ("SS".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
            color = getResources().getColor(R.color.profile_more_text);
        } else {
            color = getResources().getColor(R.color.profile_one_text);
        }
        ((TextView) view.findViewById(R.id.date)).setTextColor(color);
        ((TextView) view.findViewById(R.id.description)).setTextColor(color);
        ((TextView) view.findViewById(R.id.amount)).setTextColor(color);
        view.findViewById(R.id.line).setBackgroundColor(color);
        list = (LinearLayout) view.findViewById(R.id.list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached transactions are redrawn straight away; only when none are held is the loading
        // dialog shown and a fetch started.
        if (transactions != null) {
            listTransactions();
        } else {
            showDialog();
            task = new StatementTask(getMainActivity(), this);
            Util.executeAsyncTask(task, RunInfo.instance().getTpNumber());
        }
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_statement;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_statement;
    }

    @Override
    public String getScreenName() {
        return "MilesStatement";
    }

    @Override
    public void onPostExecuteSuccess(MilesExtractResponse response) {
        // A response without transactions leaves the field null, so the next onResume starts a
        // fresh fetch.
        if (response.getExtractTransactions() != null) {
            transactions = response.getExtractTransactions();
            listTransactions();
        }
    }

    private void listTransactions() {
        // Clearing first stops repeated calls, one per resume, from adding rows twice; each
        // transaction is inflated and bound through the adapter and added directly to the
        // LinearLayout, so every row exists at once and an empty array leaves the list empty.
        list.removeAllViews();
        TransactionsAdapter adapter = new TransactionsAdapter(transactions);

        for (int i = 0; i < transactions.length; i++) {
            TransactionsAdapter.ViewHolder vh = adapter.onCreateViewHolder(list, R.layout.partial_statement_item);
            adapter.onBindViewHolder(vh, i);
            list.addView(vh.itemView);
        }
    }
}
