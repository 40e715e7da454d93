/*
 * RecyclerView adapter for the detail rows of a batch. Each bind shows the formatted amount with a
 * dollar sign or the default amount, the card type prefix, the invoice number with leading zeros
 * removed, the transaction title prefix, and the last four account digits. Views are looked up
 * once per holder from item_detail_batch.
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
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterDetailBatch extends RecyclerView.Adapter<AdapterDetailBatch.DetailBatchViewHolder> {

    private final Context context;
    /**
     * Held by reference; later changes need a notify call before the list shows them.
     */
    private ArrayList<BatchDetailsData> detailList;

    public AdapterDetailBatch(Context mContext, ArrayList<BatchDetailsData> summaryBatchList) {
        this.context = mContext;
        this.detailList = summaryBatchList;
    }

    @NonNull
    @Override
    public DetailBatchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_batch, parent, false);
        return new DetailBatchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailBatchViewHolder holder, int position) {
        BatchDetailsData bodClass = detailList.get(position);

        String amount = Utils.getFormattedDoubleNumber(bodClass.getAmount());
        String cardType = bodClass.getCard();
        String txType = bodClass.getType();
        String acct = bodClass.getAccount();
        // When checkStringValue rejects the formatted amount, the row shows DEFAULT_AMOUNT instead
        // of a dollar value.
        holder.amountTxt.setText(Utils.checkStringValue(amount) ? Constants.DOLLAR_SIGN + amount: Constants.DEFAULT_AMOUNT);
        holder.crd.setText(Utils.getCardTypePrefix(cardType));

        // Strip leading zeros from the invoice number
        String invNum;
        if (Utils.checkStringValue(bodClass.getInvoiceNumber())) {
            // For example "000123" parses to 123 and is shown as "123"; an invoice value with
            // non-digit characters or outside the int range makes parseInt throw, and nothing here
            // catches it.
            invNum = String.valueOf(Integer.parseInt(bodClass.getInvoiceNumber()));
        } else {
            // A rejected invoice number leaves the cell blank instead of showing raw text.
            invNum = "";
        }

        holder.trn.setText(invNum);
        holder.tp.setText(Utils.getTransactionTitlePrefix(txType));
        holder.acct.setText(Utils.getCardLast4Digits(acct));
    }

    @Override
    public int getItemCount() {
        return detailList.size();
    }

    public static class DetailBatchViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field maps to the db_ view id of the same suffix.
         */
        AppCompatTextView amountTxt, crd, trn, tp, acct;

        public DetailBatchViewHolder(View itemView) {
            super(itemView);
            amountTxt = itemView.findViewById(R.id.db_amount);
            crd = itemView.findViewById(R.id.db_crd);
            trn = itemView.findViewById(R.id.db_trn);
            tp = itemView.findViewById(R.id.db_tp);
            acct = itemView.findViewById(R.id.db_acct);
        }
    }
}
