/*
 * Renders a list of sent payment links as cards in a RecyclerView and lets the user re-check the
 * status of any link that is not yet settled. onBindViewHolder fills each card through setData and
 * wires the refresh icon; a tap goes through selectItem to the registered
 * PreSaleListItemClickListener, which reports back through a StatusListener callback. One
 * adapter-wide requestProcessing flag lets only one status check run at a time across all cards.
 * The callback checks that the row still shows the same transaction before it changes any views,
 * because rows are recycled while the request is in flight.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.SendPaymentLink;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.interfaces.PreSaleListItemClickListener;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

/**
 * Adapter over a caller-supplied list of SendPaymentLink items; each item maps to one
 * presalelistitem card.
 */
public class AdapterSentLinkRecentTxnList extends RecyclerView.Adapter<AdapterSentLinkRecentTxnList.SentLinkTxnViewHolder> {
    private final ArrayList<SendPaymentLink> recentTxnList;
    private final Context context;
    /**
     * Shared by every row: set when a refresh starts and cleared when the callback arrives, so a
     * second tap on any card is ignored until then.
     */
    boolean requestProcessing		= false;
    /**
     * While null, taps on the refresh icon do nothing, because both the click handler and
     * selectItem check for it.
     */
    private PreSaleListItemClickListener listItemClickListener = null;
    private final boolean isLoyaltyTxn	= false;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear only
     * after the usual RecyclerView notify calls.
     */
    public AdapterSentLinkRecentTxnList(Context mContext, ArrayList<SendPaymentLink> txnList) {
        this.context			= mContext;
        this.recentTxnList		= txnList;
    }

    public void setListItemClickListener(PreSaleListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Switches the card to its loading state, hands the item to the listener and restores the card
     * when the StatusListener fires. The caller has already set requestProcessing, and this method
     * clears it only in the callback.
     */
    private void selectItem(final int position,final SentLinkTxnViewHolder holder) {
        if (listItemClickListener != null) {
            holder.refresh.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.VISIBLE);
            // Captured so the callback can check by identity that the holder still shows this same
            // item.
            final SendPaymentLink  transaction  = recentTxnList.get(position);
            listItemClickListener.onItemClicked(position, transaction, new StatusListener() {
                @Override
                public void status(Object object) {
                    Utils.logPrint('E', "onItemClicked back");
                    // Cleared before the recycling check, so the flag is released even when the
                    // row now shows another item.
                    requestProcessing = false;
                    // If the holder was recycled or removed while waiting, its views belong to
                    // another item (or to none), so the callback returns without touching them.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION || recentTxnList.get(current) != transaction) {
                        return;
                    }
                    holder.progressLoader.setVisibility(View.GONE);
                    // Only "Success" or "Failure" (any case) counts as a final answer and hides
                    // the whole status area. Any other string, a non-string object or null brings
                    // the refresh icon back so the user can try again.
                    if (object instanceof  String){
                        String msg = (String)object;
                        if (Utils.checkStringValue(msg) && (msg.equalsIgnoreCase("Success") || msg.equalsIgnoreCase("Failure"))){
                            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
                        }else {
                            holder.refresh.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.refresh.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public SentLinkTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.presalelistitem, parent, false);
        return new SentLinkTxnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SentLinkTxnViewHolder holder, int position) {
        setData(recentTxnList.get(position), holder);
        // The listener is set again on every bind, so a recycled holder never keeps the handler
        // from its earlier item.
        holder.refresh.setOnClickListener(view -> {
            // The position is read at click time rather than taken from the bind argument, because
            // items may have moved since binding; NO_POSITION means the row is being removed.
            int currentPosition = holder.getAdapterPosition();
            if(requestProcessing == false && listItemClickListener != null && currentPosition != RecyclerView.NO_POSITION){
                // Set before the call so a quick second tap on any row fails the check above.
                requestProcessing = true;
                selectItem(currentPosition, holder);
            }
        });
    }

    /**
     * Fills every section of the card from one transaction. Each section is hidden or shown
     * explicitly in both branches, because a recycled holder still carries the visibility left by
     * its last item.
     */
    private void setData(final SendPaymentLink transaction, final SentLinkTxnViewHolder holder) {
        if(Utils.checkStringValue(transaction.getRefCode())){
            String ref	= transaction.getRefCode();
            holder.relativeLayoutRefCode.setVisibility(View.VISIBLE);
            // ref has already passed the check above, so this shows as "#" plus the code, e.g.
            // "AB12" becomes "#AB12".
            holder.textViewRefValue.setText(Utils.checkStringValue(ref) ? ("#"+ref) : "-");
        }else {
            holder.relativeLayoutRefCode.setVisibility(View.GONE);
        }

        if(Utils.checkStringValue(transaction.getTransactionNumber())){
            String invoice	= transaction.getTransactionNumber();
            holder.relativeLayoutTrans.setVisibility(View.VISIBLE);
            holder.textViewInvoiceValue.setText(Utils.checkStringValue(invoice) ? ("#"+invoice) : "-");
        }else {
            holder.relativeLayoutTrans.setVisibility(View.GONE);
        }

        // A card type together with its last four digits shows the card row with the type's image.
        // This branch is tested first, so a "WALLET" type that also has last-four digits still
        // shows as a card.
        if (Utils.checkStringValue(transaction.getCardType()) && Utils.checkStringValue(transaction.getCardLast4Digit())) {
            holder.linearLayoutCardNo.setVisibility(View.VISIBLE);
            holder.imageViewCardImg.setImageResource(Utils.getCardTypeImage(transaction.getCardType()));
            holder.textViewCardNo.setText(transaction.getCardLast4Digit());
            holder.linearLayoutWallet.setVisibility(View.GONE);
        }
        else if (Utils.checkStringValue(transaction.getCardType()) && transaction.getCardType().equalsIgnoreCase("WALLET")) {
            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.VISIBLE);
        }
        else {
            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.GONE);
        }

        // The tag container appears only if at least one label/value pair is complete. A label
        // without its value, or a value without its label, is not enough.
        if ((Utils.checkStringValue(transaction.getTagLabel1()) && Utils.checkStringValue(transaction.getTagValue1())) || (Utils.checkStringValue(transaction.getTagLabel2()) && Utils.checkStringValue(transaction.getTagValue2())) || (Utils.checkStringValue(transaction.getTagLabel3()) && Utils.checkStringValue(transaction.getTagValue3()))) {
            holder.linearLayoutTagContainer.setVisibility(View.VISIBLE);
            //tag.1
            if (Utils.checkStringValue(transaction.getTagLabel1()) && Utils.checkStringValue(transaction.getTagValue1())) {
                holder.textViewTag1.setVisibility(View.VISIBLE);
                // Label and value go on two lines in the same text view.
                holder.textViewTag1.setText(transaction.getTagLabel1() + "\n" + transaction.getTagValue1());
            }else {
                holder.textViewTag1.setVisibility(View.GONE);
            }
            //tag.2
            if (Utils.checkStringValue(transaction.getTagLabel2()) && Utils.checkStringValue(transaction.getTagValue2())) {
                holder.textViewTag2.setVisibility(View.VISIBLE);
                holder.textViewTag2.setText(transaction.getTagLabel2() + "\n" + transaction.getTagValue2());
            }else {
                holder.textViewTag2.setVisibility(View.GONE);
            }
            //tag.3
            if (Utils.checkStringValue(transaction.getTagLabel3()) && Utils.checkStringValue(transaction.getTagValue3())) {
                holder.textViewTag3.setVisibility(View.VISIBLE);
                holder.textViewTag3.setText(transaction.getTagLabel3() + "\n" + transaction.getTagValue3());
            }else {
                holder.textViewTag3.setVisibility(View.GONE);
            }
            //@tag.1_line
            if(Utils.checkStringValue(transaction.getTagValue1()) && Utils.checkStringValue(transaction.getTagValue2())){
                if(holder.viewTag1.getVisibility() == View.GONE){
                    holder.viewTag1.setVisibility(View.VISIBLE);
                }
            }else {
                holder.viewTag1.setVisibility(View.GONE);
            }
            //@tag.2_line
            if(Utils.checkStringValue(transaction.getTagValue2()) && Utils.checkStringValue(transaction.getTagValue3())){
                if(holder.viewTag2.getVisibility() == View.GONE){
                    holder.viewTag2.setVisibility(View.VISIBLE);
                }
            }else {
                holder.viewTag2.setVisibility(View.GONE);
            }
            //@tag.2_line
            if(Utils.checkStringValue(transaction.getTagValue3()) && (Utils.checkStringValue(transaction.getTagValue1()) || Utils.checkStringValue(transaction.getTagValue2()))){
                if(holder.viewTag2.getVisibility() == View.GONE){
                    holder.viewTag2.setVisibility(View.VISIBLE);
                }
            }else {
                holder.viewTag2.setVisibility(View.GONE);
            }

        }else {
            holder.linearLayoutTagContainer.setVisibility(View.GONE);
        }

        // Any input the formatter cannot turn into a non-empty string falls back to the same " --
        // " placeholder as a missing date.
        if(Utils.checkStringValue(transaction.getCreatedAt())){
            String date = Utils.formatDateMMDDYYYY(transaction.getCreatedAt());
            holder.dateTimeTxt.setText(Utils.checkStringValue(date) ? date : " -- ");
        }else {
            holder.dateTimeTxt.setText(" -- ");
        }

        // Amounts are read as strings and divided by 100 before formatting; e.g. "1250" becomes
        // 12.5 and is passed to prepareDisplayAmount.
        if(Utils.isValidAmount(transaction.getAmount())){
            holder.relativeLayoutSale.setVisibility(View.VISIBLE);
            double amountVal = Double.parseDouble(transaction.getAmount()) / 100;
            String amount = BreakUpManager.getInstance().prepareDisplayAmount(amountVal);
            if (Utils.isValidAmount(amount)) {
                // A display string longer than 10 characters gets a leading newline so it starts
                // on its own line.
                String finalAmount   = (amount.length() > 10) ? ("\n" + amount) : amount;
                holder.textViewSaleAmt.setText(finalAmount);
            } else {
                holder.textViewSaleAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        }else {
            holder.relativeLayoutSale.setVisibility(View.GONE);
        }

        // Tip follows the same steps as the sale amount: show the row only for a valid amount,
        // divide by 100, format, and move text over 10 characters onto a new line.
        if(Utils.isValidAmount(transaction.getTips())){
            holder.relativeLayoutTip.setVisibility(View.VISIBLE);
            double amountVal = Double.parseDouble(transaction.getTips()) / 100;
            String amount = BreakUpManager.getInstance().prepareDisplayAmount(amountVal);
            if (Utils.isValidAmount(amount)) {
                String finalAmount   = (amount.length() > 10) ? ("\n" + amount) : amount;
                holder.textViewTipAmt.setText(finalAmount);
            } else {
                holder.textViewTipAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        }else {
            holder.relativeLayoutTip.setVisibility(View.GONE);
        }

        // The custom fee uses the same valid-amount, divide-by-100 and wrap steps as the sale and
        // tip rows.
        if(Utils.isValidAmount(transaction.getCustomFee())){
            holder.relativeLayoutFee.setVisibility(View.VISIBLE);
            double amountVal = Double.parseDouble(transaction.getCustomFee()) / 100;
            String amount = BreakUpManager.getInstance().prepareDisplayAmount(amountVal);
            if (Utils.isValidAmount(amount)) {
                String finalAmount   = (amount.length() > 10) ? ("\n" + amount) : amount;
                holder.textViewFeeAmt.setText(finalAmount);
            } else {
                holder.textViewFeeAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        }else {
            holder.relativeLayoutFee.setVisibility(View.GONE);
        }

        // The total is formatted independently of the sale, tip and fee rows and is not computed
        // from them.
        if(Utils.isValidAmount(transaction.getTotalAmount())) {
            //total amount
            holder.relativeLayoutTotal.setVisibility(View.VISIBLE);
            double amountVal = Double.parseDouble(transaction.getTotalAmount()) / 100;
            String amount = BreakUpManager.getInstance().prepareDisplayAmount(amountVal);
            if (Utils.isValidAmount(amount)) {
                String finalAmount   = (amount.length() > 10) ? ("\n" + amount) : amount;
                holder.textViewTotalAmt.setText(finalAmount);
            } else {
                holder.textViewTotalAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        }else {
            holder.relativeLayoutTotal.setVisibility(View.GONE);
        }


        // The response message drives the status area. Matching is case-insensitive, and a null or
        // empty message falls into the last branch.
        final String status			= transaction.getResponseMessage();
        Utils.logPrint('E',"Status msg = "+status);
        // A success shows "Paid" in green and hides the whole status area, loader and refresh
        // included, since no further check is offered.
        if(Utils.checkStringValue(status) && status.equalsIgnoreCase("Success")){
            holder.statusMsg.setText("Paid");
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.green_dark));
            holder.refresh.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
        }else if(Utils.checkStringValue(status) && status.equalsIgnoreCase("Failure"))  {
            holder.statusMsg.setText((Utils.checkStringValue(status) ? status : "-"));
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refresh.setVisibility(View.GONE);
        }else {
            holder.statusMsg.setText((Utils.checkStringValue(status) ? status : "-"));
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.VISIBLE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refresh.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list directly, so it must agree with the data after any
        // change the caller makes.
        return recentTxnList.size();
    }

    /**
     * Looks up every view of the card once when the holder is created, so binding only sets values
     * and visibility.
     */
    public static class SentLinkTxnViewHolder extends RecyclerView.ViewHolder{
        private final AppCompatTextView textViewTotalAmt;
        AppCompatTextView dateTimeTxt;
        AppCompatTextView statusMsg;
        ProgressBar progressLoader;
        private final AppCompatTextView textViewTag1,textViewTag2,textViewTag3;
        AppCompatTextView textViewSaleAmt,textViewTipAmt, textViewFeeAmt;
        AppCompatTextView textViewRefValue, textViewInvoiceValue, textViewCardNo;
        RelativeLayout relativeLayoutStatusLoader;
        private final RelativeLayout relativeLayoutTotal;
        RelativeLayout relativeLayoutSale, relativeLayoutTip, relativeLayoutFee, relativeLayoutTrans, relativeLayoutRefCode;
        AppCompatImageView refresh, imageViewCardImg;
        private final LinearLayoutCompat linearLayoutCardNo, linearLayoutWallet, linearLayoutTagContainer;
        private final View viewTag1, viewTag2;

        public SentLinkTxnViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTotalAmt        = itemView.findViewById(R.id.psl_amount);
            dateTimeTxt		        = itemView.findViewById(R.id.psl_datetime);
            textViewRefValue        = itemView.findViewById(R.id.textViewRefValue);
            refresh		            = itemView.findViewById(R.id.psl_refresh);
            statusMsg		        = itemView.findViewById(R.id.psl_statusMsg);
            progressLoader		    = itemView.findViewById(R.id.psl_googleProgress);
            textViewTag1            = itemView.findViewById(R.id.textViewTag1);
            textViewTag2            = itemView.findViewById(R.id.textViewTag2);
            textViewTag3            = itemView.findViewById(R.id.textViewTag3);
            relativeLayoutStatusLoader=itemView.findViewById(R.id.psl_googleStatusRel);
            relativeLayoutSale      = itemView.findViewById(R.id.relativeLayoutSale);
            relativeLayoutTip       = itemView.findViewById(R.id.relativeLayoutTip);
            relativeLayoutFee       = itemView.findViewById(R.id.relativeLayoutFee);
            relativeLayoutTotal     = itemView.findViewById(R.id.relativeLayoutTotal);
            relativeLayoutTrans     = itemView.findViewById(R.id.relativeLayoutTrans);
            relativeLayoutRefCode   = itemView.findViewById(R.id.relativeLayoutRefCode);
            textViewSaleAmt         = itemView.findViewById(R.id.textViewSaleAmt);
            textViewTipAmt          = itemView.findViewById(R.id.textViewTipAmt);
            textViewFeeAmt          = itemView.findViewById(R.id.textViewFeeAmt);
            textViewInvoiceValue      = itemView.findViewById(R.id.textViewInvoiceValue);
            linearLayoutCardNo      = itemView.findViewById(R.id.linearLayoutCardNo);
            linearLayoutWallet      = itemView.findViewById(R.id.item_linearLayoutWallet);
            linearLayoutTagContainer= itemView.findViewById(R.id.linearLayoutTagContainer);
            imageViewCardImg        = itemView.findViewById(R.id.imageViewCardImg);
            textViewCardNo          = itemView.findViewById(R.id.textViewCardNo);
            viewTag1                = itemView.findViewById(R.id.viewTag1);
            viewTag2                = itemView.findViewById(R.id.viewTag2);
        }
    }
}
