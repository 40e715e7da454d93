/*
 * Shows each Transaction as one recentlistitem row with its title, amount, card image and last
 * digits, date and invoice, and makes the list single-select. Tapping a card or its radio button
 * reports the transaction to the ListItemClickListener, then toggles that transaction's selected
 * flag and clears the flag on every other transaction. Because the selection is stored in the
 * Transaction objects, it survives rebinding. setLoyaltyTxn switches the amount display from
 * dollars to points.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterRecentTxnList extends RecyclerView.Adapter<AdapterRecentTxnList.RecentTxnViewHolder> {


    private Context context;
    private ArrayList<Transaction> recentTxnList;
    private ListItemClickListener listItemClickListener = null;
    private boolean isLoyaltyTxn = false;

    public AdapterRecentTxnList(Context mContext, ArrayList<Transaction> dataList) {
        context = mContext;
        recentTxnList = dataList;
    }


    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * The listener runs before the toggle, so it sees the transaction's selected state from before
     * this tap.
     */
    private void selectItem(int index) {
        if (listItemClickListener != null) {

            Transaction deviceTransaction = recentTxnList.get(index);
            listItemClickListener.onItemClicked(index, deviceTransaction);

            // Tapping a selected row unselects it and leaves nothing selected. Tapping any other
            // row selects it alone.
            makeItemSelect(index, !deviceTransaction.isSelected());

        }
    }

    /**
     * Writes the flag on every item so that at most the one at index stays selected.
     * notifyDataSetChanged then redraws all rows, because the row that was selected before can be
     * anywhere in the list.
     */
    private void makeItemSelect(int index, boolean isSelected) {
        for (int i = 0; i < recentTxnList.size(); i++) {
            recentTxnList.get(i).setSelected((index == i) && isSelected);
        }
        notifyDataSetChanged();
    }

    public void setLoyaltyTxn(boolean loyaltyTxn) {
        isLoyaltyTxn = loyaltyTxn;
    }

    @Override
    public RecentTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recentlistitem, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentTxnViewHolder holder, int position) {
        Transaction txn = recentTxnList.get(position);
        if (txn != null && context != null) {
            String transactionIDTitle;
            String amount;
            double oRefNetAmount;
            String netAmount = txn.getSumAmount();
            String dueAmount = txn.getDueAmount();
            // When a due amount is valid, it is subtracted from the sum: sum "50.00" and due
            // "20.00" give 30.0.
            if (Utils.isValidAmount(dueAmount)) {
                oRefNetAmount = Utils.getDoubleValue(netAmount) - Utils.getDoubleValue(dueAmount);
            } else {
                oRefNetAmount = Utils.getDoubleValue(netAmount);
            }

            if (!isLoyaltyTxn) {
                amount = Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(oRefNetAmount);
            } else {
                double amt = Double.parseDouble(netAmount.replace(Constants.DOLLAR_SIGN, ""));
                Utils.logPrint('I', "amt:::" + amt);
                amt = amt * 100;
                amount = Math.round(amt) + " Points";
            }
            transactionIDTitle = (txn.getTransactionTitle());

            String cardPan = Utils.getFourDigitPan(txn.getCardMaskPan());

            String invoiceNo = "";
            if (Utils.checkStringValue(txn.getInvoice())) {
                // The invoice must parse as an int. A non-numeric invoice throws
                // NumberFormatException during binding.
                invoiceNo = Utils.appendzero(Integer.parseInt(txn.getInvoice()));
            }

            String paymentDate = Utils.formatDateMMDDYYYY(txn.getTxnDateTime());
            boolean isSelected = txn.isSelected();

            holder.transactionCard.setCardBackgroundColor(context.getResources().getColor((isSelected) ? R.color.primary_overlay : R.color.white));
            holder.cardCheck.setChecked(isSelected);
            holder.amountTxt.setText(Utils.checkStringValue(amount) ? amount : Constants.DEFAULT_AMOUNT);
            // EBT FOOD and EBT CASH titles (any case) are shown with the SALE title name.
            if (Utils.checkStringValue(transactionIDTitle) && (transactionIDTitle.equalsIgnoreCase("EBT FOOD") || transactionIDTitle.equalsIgnoreCase("EBT CASH"))) {
                String txnTitle = Utils.getTxnTitleName(context, "SALE");
                holder.transactionTitle.setText(txnTitle);
            } else {
                holder.transactionTitle.setText(Utils.checkStringValue(transactionIDTitle) ? Utils.getTxnTitleName(context, transactionIDTitle) : "");
            }
            holder.cardNoTxt.setText(Utils.checkStringValue(cardPan) ? cardPan : "-");
            holder.dateTimeTxt.setText(Utils.checkStringValue(paymentDate) ? paymentDate : " -- ");
            holder.invoiceTxt.setText(Utils.checkStringValue(invoiceNo) ? "#" + invoiceNo : "-");

            Integer image;
            // For DEBIT, the image comes from the card type derived from the masked PAN, not from
            // the word "DEBIT" itself.
            if (Utils.checkStringValue(txn.getCardType()) && txn.getCardType().equalsIgnoreCase("DEBIT")) {
                image = Utils.getCardTypeImage(Utils.getCardType(txn.cardMaskPan));
            } else {
                image = Utils.getCardTypeImage(txn.getCardType());
            }
            // When the lookup returns 0, the image view is left as it was from the holder's last
            // bind.
            if (image != 0)
                holder.cardType.setImageDrawable(ContextCompat.getDrawable(context, image));
        }
        // These listeners are attached even when the transaction or context is null. They capture
        // the position from this bind and are replaced on every bind, which happens after each
        // selection because of notifyDataSetChanged.
        holder.transactionCard.setOnClickListener(v -> selectItem(position));

        holder.cardCheck.setOnClickListener(v -> selectItem(position));

    }

    @Override
    public int getItemCount() {
        return recentTxnList.size();
    }

    /**
     * Looks each child view up once, when the holder is created, for reuse on every bind.
     */
    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {
        CardView transactionCard;
        AppCompatTextView transactionTitle;
        AppCompatTextView amountTxt;
        AppCompatTextView dateTimeTxt;
        AppCompatTextView cardNoTxt;
        AppCompatTextView invoiceTxt;
        RadioButton cardCheck;
        AppCompatImageView cardType;

        public RecentTxnViewHolder(View itemView) {

            super(itemView);

            transactionCard = itemView.findViewById(R.id.rtl_transactionCard);
            transactionTitle = itemView.findViewById(R.id.rtl_transactionTitle);
            amountTxt = itemView.findViewById(R.id.rtl_amount);
            dateTimeTxt = itemView.findViewById(R.id.rtl_datetime);
            cardNoTxt = itemView.findViewById(R.id.rtl_cardno);
            invoiceTxt = itemView.findViewById(R.id.rtl_invoice);
            cardCheck = itemView.findViewById(R.id.rtl_checkBox);
            cardType = itemView.findViewById(R.id.card_type_image);
        }
    }
}
