/*
 * Lists recent wallet transactions as cards with amount, title, payment method, confirmation id
 * and date, and keeps at most one of them marked selected. Tapping a card or its radio button
 * calls selectItem. That method reports the item to the listener, then flips its selected flag and
 * clears all the others, storing the state on the WalletTransaction objects themselves. A full
 * refresh then rebinds every row, which reads the flag back to colour the card and check the radio
 * button.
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
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.uilayer.interfaces.ListItemClickListener;
import com.bellera.app.top.utility.Constants;

import java.util.ArrayList;

public class WalletAdapterRecentTxnList extends RecyclerView.Adapter<WalletAdapterRecentTxnList.RecentTxnViewHolder>{
    /**
     * The empty initial list is replaced by the constructor argument, which is kept by reference,
     * so selection flags are written into the caller's objects.
     */
    private ArrayList<WalletTransaction> recentTxnList = new ArrayList<>();
    private Context context;
    private ListItemClickListener listItemClickListener=null;
    public WalletAdapterRecentTxnList(Context mContext, ArrayList<WalletTransaction> txnList) {
        this.context = mContext;
        recentTxnList = txnList;
    }

    public void setListItemClickListener(ListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Selection changes only when a listener is set. The listener sees the item before its flag
     * flips, so isSelected() there still returns the old state.
     */
    private void selectItem(int position){
        if(listItemClickListener !=null){
            WalletTransaction currObj=recentTxnList.get(position);
            listItemClickListener.onItemClicked(position,currObj);
            //toggle the clicked item's selection, deselect all others
            makeItemSelect(position,!currObj.isSelected());
        }
    }
    /**
     * Example: with three items and item 1 selected, makeItemSelect(1, false) leaves all three
     * unselected, while makeItemSelect(2, true) selects only item 2. A full notify is needed
     * because other rows' flags can change too.
     */
    private void makeItemSelect(int position,boolean value){
        for(int i=0;i<recentTxnList.size();i++){
            if(position == i){
                recentTxnList.get(i).setSelected(value);
            }else {
                recentTxnList.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecentTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recentlistitem_wallet, parent, false);
        return new RecentTxnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentTxnViewHolder holder, final int position) {
        WalletTransaction currObj=recentTxnList.get(position);

        String amount=currObj.getSumAmount();
        String transactionType = currObj.getTransactionTitle();
        String cardno=currObj.getWalletPaymentMethod();
        boolean isSelected=currObj.isSelected();
        String invoice=currObj.getWalletConfirmationId();

        // card view
        int selectedColor=context.getResources().getColor(R.color.primary_overlay);
        // The background follows the stored flag rather than the radio button, so a recycled view
        // is redrawn from the model.
        int unselectedColor=context.getResources().getColor(R.color.white);
        holder.transactionCard.setCardBackgroundColor(isSelected ? selectedColor : unselectedColor);

        //radio button
        holder.cardCheck.setChecked(isSelected);

        //value
        holder.amountTxt.setText(Constants.DOLLAR_SIGN+amount);
        // The amount gets no formatting; the dollar-sign constant is simply put in front of the
        // raw string, and the confirmation id below gets a "#".
        holder.transactionTitle.setText(transactionType);
        holder.cardNoTxt.setText(cardno);
        holder.invoiceTxt.setText("#"+invoice);

        //datetime
        String date=currObj.getTxnDateTime();
        holder.dateTimeTxt.setText(date);

        // Every row shows the same wallet icon, whatever the payment method.
        int resourceId = R.mipmap.ic_wallet;
        holder.cardType.setImageDrawable(ContextCompat.getDrawable(this.context,resourceId));

        //card and radio button click
        holder.transactionCard.setOnClickListener(v -> selectItem(position));
        holder.cardCheck.setOnClickListener(v -> selectItem(position));
    }

    @Override
    public int getItemCount() {
        return recentTxnList.size();
    }

    public static class RecentTxnViewHolder extends RecyclerView.ViewHolder {

        CardView transactionCard;
        AppCompatTextView transactionTitle;
        AppCompatTextView amountTxt;
        AppCompatTextView dateTimeTxt;
        AppCompatTextView cardNoTxt;
        AppCompatTextView invoiceTxt;
        RadioButton cardCheck;
        AppCompatImageView cardType;

        public RecentTxnViewHolder(View v) {
            super(v);
            transactionCard=v.findViewById(R.id.rtl_transactionCard);
            transactionTitle=v.findViewById(R.id.rtl_transactionTitle);
            amountTxt=v.findViewById(R.id.rtl_amount);
            dateTimeTxt=v.findViewById(R.id.rtl_datetime);
            cardNoTxt=v.findViewById(R.id.rtl_cardno);
            invoiceTxt=v.findViewById(R.id.rtl_invoice);
            cardCheck=v.findViewById(R.id.rtl_checkBox);
            cardType=v.findViewById(R.id.card_type_image);
        }
    }
}
