/*
 * Shows one row per batch summary entry, each with its transaction type, total amount in dollars
 * and transaction count. The rows are filled from a list the caller passes in.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.open_batch.BatchSummaryData;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

/**
 * Read-only adapter: rows are drawn from the list reference as it stands at bind time.
 */
public class AdapterSummaryBatch extends RecyclerView.Adapter<AdapterSummaryBatch.SummaryBatchViewHolder> {
    private ArrayList<BatchSummaryData> summaryList;
    private final Context context;

    public AdapterSummaryBatch(Context context,ArrayList<BatchSummaryData> summaryBatchList) {
        this.context	= context;
        summaryList		= summaryBatchList;
    }

    @Override
    public SummaryBatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_summary_batch, parent, false);
        return new SummaryBatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SummaryBatchViewHolder holder, int position) {
        BatchSummaryData summaryData = summaryList.get(position);
        // A null or empty formatted amount shows Constants.DEFAULT_AMOUNT instead of a dollar
        // value.
        String											amount  		= Utils.getFormattedDoubleNumber(summaryData.getAmount());
        String											type    		= summaryData.getTxName();
        int												totalTrans 		= summaryData.getTransaction_no();
        holder.amountTxt.setText(Utils.checkStringValue(amount) ? (Constants.DOLLAR_SIGN+amount) : Constants.DEFAULT_AMOUNT);
        // The raw type name is turned into a display title through Utils.getTxnTitleName; a
        // missing name shows "-".
        holder.type.setText(Utils.checkStringValue(type)	? Utils.getTxnTitleName(context,type) : "-");
        // The count is printed as plain decimal text, e.g. 7 becomes "7".
        holder.trans.setText(""+totalTrans);
    }

    @Override
    public int getItemCount() {
        return summaryList.size();
    }

    /**
     * Holds the three text views of a summary row, found once by id.
     */
    public static class SummaryBatchViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView amountTxt,type,trans;
        public SummaryBatchViewHolder(@NonNull View itemView) {
            super(itemView);
            amountTxt   = itemView.findViewById(R.id.sb_amount);
            type		= itemView.findViewById(R.id.sb_type);
            trans		= itemView.findViewById(R.id.sb_trans);
        }
    }

}
