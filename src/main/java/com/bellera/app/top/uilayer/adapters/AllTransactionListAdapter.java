/*
 * Shows a list of transactions as tappable cards, and a tap leaves at most one card selected.
 * onBindViewHolder fills each card from a Transaction. A tap on the card or its radio button goes
 * through selectItem, which notifies the listener and then rewrites the isSelected flag on every
 * Transaction before redrawing the whole list. Selection lives in the Transaction objects of the
 * list passed to the constructor, not in the views, so the caller's list is changed in place. Taps
 * do nothing until setListItemClickListener has supplied a listener.
 */
package com.bellera.app.top.uilayer.adapters;

import static com.bellera.app.top.utility.Utils.checkStringValue;
import static com.bellera.app.top.utility.Utils.getCardTypeImage;
import static com.bellera.app.top.utility.Utils.getDateAndTimeFromTrnData;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Constants;

import java.util.ArrayList;

public class AllTransactionListAdapter extends RecyclerView.Adapter<AllTransactionListAdapter.RecentTxnViewHolder> {

    private Context context;
    /**
     * Held by reference, so selection flags set here are visible to whoever owns the list.
     */
    private ArrayList<Transaction> recentTxnList;
    private ListItemClickListener listItemClickListener = null;

    public AllTransactionListAdapter(Context mContext, ArrayList<Transaction> txnList) {
        context = mContext;
        recentTxnList = txnList;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * The listener is called before the flags change, so it still sees the tapped transaction's
     * old isSelected value. With no listener, the tap neither notifies nor changes selection.
     */
    private void selectItem(int position) {
        if (listItemClickListener != null) {
            Transaction transaction = recentTxnList.get(position);
            listItemClickListener.onItemClicked(position, transaction);
            makeItemSelect(position, !transaction.isSelected());
        }
    }

    /**
     * Clears every flag except possibly the one at position. Example with three rows and row 1
     * selected: tapping row 1 passes state false, so all three end unselected; tapping row 2
     * passes true, so only row 2 is selected. notifyDataSetChanged rebinds all rows so backgrounds
     * and radio buttons follow the new flags.
     */
    private void makeItemSelect(int position, boolean state) {
        for (int i = 0; i < recentTxnList.size(); i++) {
            recentTxnList.get(i).setSelected(position == i && state);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecentTxnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recentlistitem, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecentTxnViewHolder holder, int position) {
        Transaction transaction = recentTxnList.get(position);
        String sumAmount = transaction.getSumAmount();
        String transactionTitle = transaction.getTransactionTitle();
        String cardno = transaction.getCardno();
        String invoiceNo = transaction.getInvoice();
        boolean isSelected = transaction.isSelected();
        String trndata = transaction.getTxnData();
        String dateAndTime = getDateAndTimeFromTrnData(trndata);
        String signaturePath = transaction.getSignaturePath();

        // Every displayed field is set on each bind, with both branches covered, because holders
        // are reused and would otherwise keep a previous transaction's values.
        holder.transactionCard.setCardBackgroundColor(context.getResources().getColor((isSelected) ? R.color.primary_overlay : R.color.white));
        holder.cardCheck.setChecked(isSelected);
        holder.amountTxt.setText((checkStringValue(sumAmount) ? Constants.DOLLAR_SIGN + sumAmount : Constants.DEFAULT_AMOUNT));
        holder.transactionTitle.setText(checkStringValue(transactionTitle) ? transactionTitle : "");
        holder.cardNoTxt.setText(checkStringValue(cardno) ? cardno : "-");
        holder.dateTimeTxt.setText(checkStringValue(dateAndTime) ? dateAndTime : " -- ");
        holder.invoiceTxt.setText(checkStringValue(invoiceNo) ? "#" + invoiceNo : "-");

        //Card Image
        Integer cardTypeImage = getCardTypeImage(transaction.getCardType());
        // A zero result is not passed to getDrawable as a resource id.
        if (cardTypeImage != 0)
            holder.cardType.setImageDrawable(ContextCompat.getDrawable(context, cardTypeImage));

        // The lambdas capture the position from this bind, and the full rebind after each
        // selection replaces them.
        holder.transactionCard.setOnClickListener(view -> selectItem(position));
        holder.cardCheck.setOnClickListener(view -> selectItem(position));

        //Signature
        if (checkStringValue(signaturePath)) {
            holder.signatureImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(signaturePath).into(holder.signatureImageView);
        } else
            holder.signatureImageView.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return recentTxnList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        CardView transactionCard;
        AppCompatTextView amountTxt;
        AppCompatTextView transactionTitle;
        AppCompatTextView dateTimeTxt;
        AppCompatTextView cardNoTxt;
        AppCompatTextView invoiceTxt;
        AppCompatImageView signatureImageView;
        RadioButton cardCheck;
        AppCompatImageView cardType;

        public RecentTxnViewHolder(@NonNull View itemView) {
            super(itemView);

            transactionCard = itemView.findViewById(R.id.rtl_transactionCard);
            amountTxt = itemView.findViewById(R.id.rtl_amount);
            transactionTitle = itemView.findViewById(R.id.rtl_transactionTitle);
            dateTimeTxt = itemView.findViewById(R.id.rtl_datetime);
            cardNoTxt = itemView.findViewById(R.id.rtl_cardno);
            invoiceTxt = itemView.findViewById(R.id.rtl_invoice);
            signatureImageView = itemView.findViewById(R.id.rtl_signatureImageView);
            cardCheck = itemView.findViewById(R.id.rtl_checkBox);
            cardType = itemView.findViewById(R.id.card_type_image);
            // Starts visible, and onBindViewHolder decides the final visibility for each row.
            signatureImageView.setVisibility(View.VISIBLE);
        }
    }
}
