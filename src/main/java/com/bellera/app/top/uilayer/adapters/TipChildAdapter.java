/*
 * Shows the detail rows of one batch group and switches the same item_tip_child row between two
 * layouts, based on the type string given at construction. For type "tip", in any letter case, a
 * row shows the invoice number, the card's last four digits, the amount and the tip amount. For
 * any other type it shows card-type and transaction-type prefixes instead of the tip. Amounts get
 * Constants.DOLLAR_SIGN in front, or Constants.DEFAULT_AMOUNT when checkStringValue rejects the
 * formatted text.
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
import com.bellera.app.top.business.models.batch_report.RPBatchDetails;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class TipChildAdapter extends RecyclerView.Adapter<TipChildAdapter.GroupDetailsViewHolder> {
    private final Context context;
    private ArrayList<RPBatchDetails> detailList;
    /**
     * Must not be null, because onBindViewHolder calls equalsIgnoreCase on it for every row.
     */
    private String type;

    public TipChildAdapter(Context mContext, ArrayList<RPBatchDetails> summaryBatchList, String mType) {
        context = mContext;
        detailList = summaryBatchList;
        this.type = mType;
    }

    @NonNull
    @Override
    public GroupDetailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip_child, parent, false);
        return new GroupDetailsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupDetailsViewHolder holder, int position) {
        RPBatchDetails batchDetails = detailList.get(position);
        String account = batchDetails.getAccount();
        double sumAmount = batchDetails.getSumAmount();
        double tipAmount = batchDetails.getTipTotal();

        String formattedAmount = Utils.getFormattedDoubleNumber(sumAmount);
        String trsNumber = batchDetails.getInvoice();
        // Parsing the invoice and printing it again drops leading zeros, so "000042" shows as
        // "42". Text that is not a decimal integer within int range makes Integer.parseInt throw
        // NumberFormatException during the bind.
        holder.trn.setText(""+(Utils.checkStringValue(trsNumber) ? String.valueOf(Integer.parseInt(trsNumber)) : ""));
        // The account is shown only through Utils.getCardLast4Digits, never directly.
        holder.acct.setText(Utils.getCardLast4Digits(account));
        holder.amountTxt.setText(Utils.checkStringValue(formattedAmount) ? Constants.DOLLAR_SIGN + formattedAmount : Constants.DEFAULT_AMOUNT);

        // Each branch sets the visibility of every view that differs between the two layouts,
        // because holders are reused across rows. The VISIBLE checks only skip calls that would
        // change nothing.
        if (this.type.equalsIgnoreCase("tip")) {
            holder.tipAmountTxt.setVisibility(View.VISIBLE);
            String formattedTipAmount = Utils.getFormattedDoubleNumber(tipAmount);
            holder.tipAmountTxt.setText(Utils.checkStringValue(formattedTipAmount) ? Constants.DOLLAR_SIGN + formattedTipAmount : Constants.DEFAULT_AMOUNT);

            if (holder.crd.getVisibility() == View.VISIBLE) {
                holder.crd.setVisibility(View.GONE);
            }
            if (holder.tp.getVisibility() == View.VISIBLE) {
                holder.tp.setVisibility(View.GONE);
            }

        } else {
            // Card and type views are made visible again here, since the same holder may have been
            // hidden by an earlier bind.
            holder.crd.setVisibility(View.VISIBLE);
            holder.tp.setVisibility(View.VISIBLE);
            String card = batchDetails.getCard();
            String tp = batchDetails.getType();
            holder.crd.setText(Utils.getCardTypePrefix(card));
            holder.tp.setText(Utils.getTransactionTitlePrefix(tp));
            if (holder.tipAmountTxt.getVisibility() == View.VISIBLE) {
                holder.tipAmountTxt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return detailList.size();
    }

    public static class GroupDetailsViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView trn, crd, tp, acct, tipAmountTxt, amountTxt;

        public GroupDetailsViewHolder(@NonNull View itemView) {
            super(itemView);
            trn = itemView.findViewById(R.id.itc_trn);
            crd = itemView.findViewById(R.id.itc_crd);
            tp = itemView.findViewById(R.id.itc_tp);
            acct = itemView.findViewById(R.id.itc_acct);
            tipAmountTxt = itemView.findViewById(R.id.itc_tipAmountTxt);
            amountTxt = itemView.findViewById(R.id.itc_amount);
        }
    }

}
