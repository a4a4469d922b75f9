/*
 * Binds an array of transactions to RecyclerView rows that show date, description and amount, with
 * a divider under each row but the last. onCreateViewHolder inflates the layout and caches its
 * child views in ViewHolder. onBindViewHolder fills them from the array entry at the given
 * position and colours the date and the divider by the account tier.
 */
package com.zallatia.android.util;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.mobile.json.response.ExtractTransaction;
import com.valravio.step.MainActivity;
import com.valravio.step.R;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.ViewHolder> {

    private ExtractTransaction[] transactions;

    public TransactionsAdapter(ExtractTransaction[] transactions){
        this.transactions = transactions;
    }

    @Override
    public TransactionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is used directly as the layout resource id to inflate.
        View v = LayoutInflater.from(
                parent.getContext()).inflate(viewType, parent, false);
        TransactionsAdapter.ViewHolder vh = new TransactionsAdapter.ViewHolder(v);
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView date;

        public TextView description;

        public TextView amount;
        public View line;

        public ViewHolder(View view) {
            super(view);
            date = (TextView)view.findViewById(R.id.date);
            description = (TextView)view.findViewById(R.id.description);
            amount = (TextView)view.findViewById(R.id.amount);
            line = view.findViewById(R.id.line);
        }
    }

    @Override
    public void onBindViewHolder(TransactionsAdapter.ViewHolder holder, int position) {
        holder.date.setText(transactions[position].getMovementDate());
        holder.description.setText(transactions[position].getMovementDescription());
        // Appending an empty string turns the balance into its text form.
        holder.amount.setText(transactions[position].getMovementBalance()+"");
        int color;
        // The last position hides its divider; with five items only position 4 does, and recycled
        // holders get it shown again.
        if(position == getItemCount()-1){
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // There is no session check here, so getMyAccount must return an account; any tier other
        // than SG or SS, including null, falls back to the profile_one_text colour.
        if ("SG".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
            color = MainActivity.instance.getResources().getColor(R.color.profile_up_text);
        } else if ("SS".equals(RunInfo.instance().getMyAccount().getTierLevel())) {
            color = MainActivity.instance.getResources().getColor(R.color.profile_more_text);
        } else {
            color = MainActivity.instance.getResources().getColor(R.color.profile_one_text);
        }
        holder.date.setTextColor(color);
        holder.line.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return transactions.length;
    }

}
