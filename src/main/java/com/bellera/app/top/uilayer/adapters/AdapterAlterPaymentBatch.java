/*
 * RecyclerView adapter for the "other payments" entries of a batch. Each row shows a 1-based
 * sequence number, the transaction type, a title prefix built from the transaction name, and the
 * formatted total amount. For wallet payments, a destination type replaces the transaction type
 * when Utils.checkStringValue accepts it. Holders cache the four text views looked up from
 * item_alter_payments.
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
import com.bellera.app.top.business.models.open_batch.BatchOthersData;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterAlterPaymentBatch extends RecyclerView.Adapter<AdapterAlterPaymentBatch.AlterPaymentBatchViewHolder> {

    private final Context context;
    /**
     * Held by reference and read on every bind and count, so the caller must notify the adapter
     * after changing it.
     */
    private ArrayList<BatchOthersData> alterPaymentsArrayList;

    public AdapterAlterPaymentBatch(Context mContext, ArrayList<BatchOthersData> alterPaymentsArrayList) {
        this.context = mContext;
        this.alterPaymentsArrayList = alterPaymentsArrayList;
    }

    @NonNull
    @Override
    public AlterPaymentBatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alter_payments, parent, false);
        return new AlterPaymentBatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlterPaymentBatchViewHolder holder, int position) {
        BatchOthersData bodClass = alterPaymentsArrayList.get(position);
        String transactionType = bodClass.getTransactionType();
        String destType = bodClass.getDestType();
        String amount = Utils.getFormattedDoubleNumber(bodClass.getTotalAmount());
        String txName = bodClass.getTxName();

        // Row numbers are 1-based: position 0 shows "1", position 4 shows "5".
        int temp = position + 1;
        String transTitle = "" + temp;

        // Wallet payments show their destination type when one is set
        String transac = transactionType;
        // transactionType must be non-null here because equals is called on it.
        if (transactionType.equals("WALLET")) {
            if (Utils.checkStringValue(destType)) transac = destType;
        }

        holder.trn.setText(transTitle);
        holder.crd.setText(transac);
        holder.tp.setText(Utils.getTransactionTitlePrefix(txName));
        // A formatted amount such as "12.50" is shown as the dollar sign followed by that amount;
        // when checkStringValue rejects it, DEFAULT_AMOUNT is shown.
        holder.amountTxt.setText(Utils.checkStringValue(amount) ? Constants.DOLLAR_SIGN + amount: Constants.DEFAULT_AMOUNT);
    }

    @Override
    public int getItemCount() {
        return alterPaymentsArrayList.size();
    }

    public static class AlterPaymentBatchViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field maps to the dba_ view id of the same suffix.
         */
        AppCompatTextView amountTxt, crd, trn, tp;

        public AlterPaymentBatchViewHolder(View itemView) {
            super(itemView);
            amountTxt = itemView.findViewById(R.id.dba_amount);
            crd = itemView.findViewById(R.id.dba_crd);
            trn = itemView.findViewById(R.id.dba_trn);
            tp = itemView.findViewById(R.id.dba_tp);
        }
    }
}
