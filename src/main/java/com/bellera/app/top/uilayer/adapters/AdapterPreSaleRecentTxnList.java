/*
 * Shows each PreSaleTicket in the list as one presalelistitem row with its reference code,
 * transaction number, card or wallet, up to three tag pairs, date, four amounts and a payment
 * status. A row whose response message is neither "Success" nor "Failure" shows a refresh icon.
 * Tapping that icon hands the row's ticket to the registered PreSaleListItemClickListener together
 * with a StatusListener, and a spinner shows until that callback fires. The adapter-wide
 * requestProcessing flag allows one such request at a time: a tap sets it and the callback clears
 * it. Before touching any view, the callback checks that the holder still shows the same ticket,
 * because the holder may have been recycled while the request ran.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.interfaces.PreSaleListItemClickListener;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterPreSaleRecentTxnList extends RecyclerView.Adapter<AdapterPreSaleRecentTxnList.PreSaleRecentTxnViewHolder> {

    private final Context context;
    /**
     * The adapter only reads this list. It never adds to it, removes from it or notifies, so
     * whoever changes the list must call the notify methods.
     */
    private final ArrayList<PreSaleTicket> recentTxnList;
    /**
     * Shared by every row. It is true from a refresh tap until the StatusListener callback runs,
     * and while it is true every other refresh tap is ignored. If the listener never calls back,
     * it stays true.
     */
    boolean requestProcessing = false;
    private PreSaleListItemClickListener listItemClickListener = null;
    private final boolean isLoyaltyTxn = false;

    public AdapterPreSaleRecentTxnList(Context mContext, ArrayList<PreSaleTicket> dataList) {
        context = mContext;
        recentTxnList = dataList;
    }


    public void setListItemClickListener(PreSaleListItemClickListener listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Starts a status request for the ticket at index and drives that row's refresh, spinner and
     * status views from the listener's answer. The caller has already set requestProcessing, and
     * nothing is sent when no listener is registered.
     */
    private void selectItem(int index, PreSaleRecentTxnViewHolder holder) {
        if (listItemClickListener != null) {
            // The spinner replaces the refresh icon before the call, so the row shows progress
            // even if the listener answers at once.
            holder.refresh.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.VISIBLE);
            // The ticket object is kept so the callback can check by reference that the holder
            // still shows this ticket.
            PreSaleTicket deviceTransaction = recentTxnList.get(index);
            listItemClickListener.onItemClicked(index, deviceTransaction, new StatusListener() {
                @Override
                public void status(Object object) {

                    Utils.logPrint('E', "onItemClicked back");
                    // The flag is cleared before the stale check, so another row can start a
                    // request even when this holder has been recycled.
                    requestProcessing = false;
                    int current = holder.getAdapterPosition();
                    // NO_POSITION means the row was removed. A different object at the current
                    // position means the holder was rebound to another ticket. In both cases its
                    // views belong to someone else and are left alone.
                    if (current == RecyclerView.NO_POSITION || recentTxnList.get(current) != deviceTransaction) {
                        return;
                    }
                    holder.progressLoader.setVisibility(View.GONE);
                    // A "Success" or "Failure" answer, in any case, hides the whole status block.
                    // Any other string, an empty string or a non-String object brings the refresh
                    // icon back so the user can try again.
                    if (object instanceof String) {
                        String msg = (String) object;
                        if (Utils.checkStringValue(msg) && (msg.equalsIgnoreCase("Success") || msg.equalsIgnoreCase("Failure"))) {
                            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
                        } else {
                            holder.refresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.refresh.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public PreSaleRecentTxnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.presalelistitem, parent, false);
        return new PreSaleRecentTxnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreSaleRecentTxnViewHolder holder, int position) {
        // Binds every view from the ticket. Listeners are attached after that.
        setData(recentTxnList.get(position), holder);

        // Set again on every bind; the position is read from the holder at tap time.
        holder.refresh.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            // All three conditions must hold: no request in flight, a listener registered, and the
            // holder still attached to a position.
            if (!requestProcessing && listItemClickListener != null && currentPosition != RecyclerView.NO_POSITION) {
                requestProcessing = true;
                selectItem(currentPosition, holder);
            }
        });
    }

    /**
     * Each view is given a visibility on both branches. Holders are recycled, so a view left alone
     * would keep whatever state the previous ticket gave it.
     */
    private void setData(PreSaleTicket txn, PreSaleRecentTxnViewHolder holder) {


        String refCode = "";
        boolean isRefCodeAvailable = false;
        // A non-empty reference code shows with a "#" prefix, so "A1" becomes "#A1". Otherwise the
        // whole reference row is hidden.
        if (Utils.checkStringValue(txn.getRefCode())) {
            isRefCodeAvailable = true;
            refCode = txn.getRefCode();
        }
        if (isRefCodeAvailable) {
            holder.relativeLayoutRefCode.setVisibility(View.VISIBLE);
            holder.textViewRefValue.setText(Utils.checkStringValue(refCode) ? "#" + refCode : "-");
        } else {
            holder.relativeLayoutRefCode.setVisibility(View.GONE);
        }


        String transNo = "";
        boolean isTransNoAvailable = false;
        // Same rule for the transaction number: "#" plus the value, or the row is hidden.
        if (Utils.checkStringValue(txn.getTransactionNumber())) {
            isTransNoAvailable = true;
            transNo = txn.getTransactionNumber();
        }
        if (isTransNoAvailable) {
            holder.relativeLayoutTrans.setVisibility(View.VISIBLE);
            holder.textViewInvoiceValue.setText(Utils.checkStringValue(transNo) ? "#" + transNo : "-");
        } else {
            holder.relativeLayoutTrans.setVisibility(View.GONE);
        }


        // The card row needs both a card type and the last four digits. A card type of "WALLET"
        // (any case) shows the wallet row only when the last four digits are missing, because a
        // WALLET type with digits takes the card branch. With no type, neither row shows.
        if (Utils.checkStringValue(txn.getCardType()) && Utils.checkStringValue(txn.getCardLast4Digit())) {
            holder.linearLayoutCardNo.setVisibility(View.VISIBLE);
            holder.imageViewCardImg.setImageResource(Utils.getCardTypeImage(txn.getCardType()));
            holder.textViewCardNo.setText(txn.getCardLast4Digit());
            holder.linearLayoutWallet.setVisibility(View.GONE);
        } else if (Utils.checkStringValue(txn.getCardType()) && txn.getCardType().equalsIgnoreCase("WALLET")) {
            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.GONE);
        }

        // The tag container shows when at least one of the three label/value pairs has both parts
        // non-empty. Each tag text is its label and its value on two lines.
        if ((Utils.checkStringValue(txn.getTagLabel1()) && Utils.checkStringValue(txn.getTagValue1())) || (Utils.checkStringValue(txn.getTagLabel2()) && Utils.checkStringValue(txn.getTagValue2())) || (Utils.checkStringValue(txn.getTagLabel3()) && Utils.checkStringValue(txn.getTagValue3()))) {
            holder.linearLayoutTagContainer.setVisibility(View.VISIBLE);
            if (Utils.checkStringValue(txn.getTagLabel1()) && Utils.checkStringValue(txn.getTagValue1())) {
                holder.textViewTag1.setVisibility(View.VISIBLE);
                holder.textViewTag1.setText(txn.getTagLabel1() + "\n" + txn.getTagValue1());
            } else {
                holder.textViewTag1.setVisibility(View.GONE);
            }
            if (Utils.checkStringValue(txn.getTagLabel2()) && Utils.checkStringValue(txn.getTagValue2())) {
                holder.textViewTag2.setVisibility(View.VISIBLE);
                holder.textViewTag2.setText(txn.getTagLabel2() + "\n" + txn.getTagValue2());
            } else {
                holder.textViewTag2.setVisibility(View.GONE);
            }
            if (Utils.checkStringValue(txn.getTagLabel3()) && Utils.checkStringValue(txn.getTagValue3())) {
                holder.textViewTag3.setVisibility(View.VISIBLE);
                holder.textViewTag3.setText(txn.getTagLabel3() + "\n" + txn.getTagValue3());
            } else {
                holder.textViewTag3.setVisibility(View.GONE);
            }

            // Dividers look only at the values, not the labels. viewTag1 shows when values 1 and 2
            // are both present.
            if (Utils.checkStringValue(txn.getTagValue1()) && Utils.checkStringValue(txn.getTagValue2())) {
                if (holder.viewTag1.getVisibility() == View.GONE) {
                    holder.viewTag1.setVisibility(View.VISIBLE);
                }
            } else {
                holder.viewTag1.setVisibility(View.GONE);
            }
            // viewTag2 is decided twice, and the block below overrides this one. The result is
            // that viewTag2 shows when value 3 is present together with value 1 or value 2.
            // Example: with only values 1 and 3, this block hides viewTag2 and the next block
            // shows it again.
            if (Utils.checkStringValue(txn.getTagValue2()) && Utils.checkStringValue(txn.getTagValue3())) {
                if (holder.viewTag2.getVisibility() == View.GONE) {
                    holder.viewTag2.setVisibility(View.VISIBLE);
                }
            } else {
                holder.viewTag2.setVisibility(View.GONE);
            }
            if (Utils.checkStringValue(txn.getTagValue3()) && (Utils.checkStringValue(txn.getTagValue1()) || Utils.checkStringValue(txn.getTagValue2()))) {
                if (holder.viewTag2.getVisibility() == View.GONE) {
                    holder.viewTag2.setVisibility(View.VISIBLE);
                }
            } else {
                holder.viewTag2.setVisibility(View.GONE);
            }

        } else {
            holder.linearLayoutTagContainer.setVisibility(View.GONE);
        }

        boolean isDateAvailable = false;

        String paymentDate = "";
        // When createdAt is non-empty it is reformatted through Utils.formatDateMMDDYYYY, and an
        // empty createdAt or empty result shows " -- ".
        if (Utils.checkStringValue(txn.getCreatedAt())) {
            isDateAvailable = true;
            paymentDate = Utils.formatDateMMDDYYYY(txn.getCreatedAt());
        }

        if (isDateAvailable) {
            holder.dateTimeTxt.setText(Utils.checkStringValue(paymentDate) ? paymentDate : " -- ");
        } else {
            holder.dateTimeTxt.setText(" -- ");
        }


        // One scratch variable is reused in turn for sale, tip, fee and total.
        double oRefNetAmount = 0D;


        // Amount strings are divided by 100 before formatting, so "1250" becomes 12.5 and is
        // passed to prepareDisplayAmount. The same pattern repeats below for the tip, fee and
        // total.
        if (Utils.isValidAmount(txn.getAmount())) {
            holder.relativeLayoutSale.setVisibility(View.VISIBLE);
            oRefNetAmount = Double.parseDouble(txn.getAmount()) / 100;
            String amountFormattedValue = BreakUpManager.getInstance().prepareDisplayAmount(oRefNetAmount);
            if (Utils.isValidAmount(amountFormattedValue)) {
                // A formatted value longer than 10 characters gets a leading newline, which puts
                // it on its own line under the label.
                if (amountFormattedValue.length() > 10) {
                    amountFormattedValue = "\n" + amountFormattedValue;
                }
                holder.textViewSaleAmt.setText(amountFormattedValue);
            } else {
                // If the formatted string fails the amount check, the default amount text is shown
                // and the row stays visible.
                holder.textViewSaleAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        } else {
            holder.relativeLayoutSale.setVisibility(View.GONE);
        }
        if (Utils.isValidAmount(txn.getTips())) {
            holder.relativeLayoutTip.setVisibility(View.VISIBLE);
            oRefNetAmount = Double.parseDouble(txn.getTips()) / 100;
            String tipAmountFormattedValue = BreakUpManager.getInstance().prepareDisplayAmount(oRefNetAmount);
            if (Utils.isValidAmount(tipAmountFormattedValue)) {
                if (tipAmountFormattedValue.length() > 10) {
                    tipAmountFormattedValue = "\n" + tipAmountFormattedValue;
                }
                holder.textViewTipAmt.setText(tipAmountFormattedValue);
            } else {
                holder.textViewTipAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        } else {
            holder.relativeLayoutTip.setVisibility(View.GONE);
        }
        if (Utils.isValidAmount(txn.getCustomFee())) {
            holder.relativeLayoutFee.setVisibility(View.VISIBLE);
            oRefNetAmount = Double.parseDouble(txn.getCustomFee()) / 100;
            String feeAmountFormattedValue = BreakUpManager.getInstance().prepareDisplayAmount(oRefNetAmount);
            if (Utils.isValidAmount(feeAmountFormattedValue)) {
                if (feeAmountFormattedValue.length() > 10) {
                    feeAmountFormattedValue = "\n" + feeAmountFormattedValue;
                }
                holder.textViewFeeAmt.setText(feeAmountFormattedValue);
            } else {
                holder.textViewFeeAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        } else {
            holder.relativeLayoutFee.setVisibility(View.GONE);
        }
        if (Utils.isValidAmount(txn.getTotalAmount())) {
            holder.relativeLayoutTotal.setVisibility(View.VISIBLE);
            oRefNetAmount = Double.parseDouble(txn.getTotalAmount()) / 100;
            String totalAmountFormattedValue = BreakUpManager.getInstance().prepareDisplayAmount(oRefNetAmount);
            if (Utils.isValidAmount(totalAmountFormattedValue)) {
                if (totalAmountFormattedValue.length() > 10) {
                    totalAmountFormattedValue = "\n" + totalAmountFormattedValue;
                }
                holder.textViewTotalAmt.setText(totalAmountFormattedValue);
            } else {
                holder.textViewTotalAmt.setText(Constants.DEFAULT_AMOUNT);
            }
        } else {
            holder.relativeLayoutTotal.setVisibility(View.GONE);
        }


        // Three status states. "Success" shows "Paid" in green and hides all loader views.
        // "Failure" shows the message in red, also with loaders hidden. Anything else, including
        // an empty message shown as "-", shows red text plus the status block and refresh icon.
        // Only this last state gives the user a refresh tap that can start a request.
        String responseMessage = txn.getResponseMessage();
        Utils.logPrint('E', "Status msg = " + responseMessage);
        if (Utils.checkStringValue(responseMessage) && responseMessage.equalsIgnoreCase("Success")) {
            holder.statusMsg.setText("Paid");
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.green_dark));
            holder.refresh.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
        } else if (Utils.checkStringValue(responseMessage) && responseMessage.equalsIgnoreCase("Failure")) {
            holder.statusMsg.setText(Utils.checkStringValue(responseMessage) ? responseMessage : "-");
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refresh.setVisibility(View.GONE);
        } else {
            holder.statusMsg.setText(Utils.checkStringValue(responseMessage) ? responseMessage : "-");
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.VISIBLE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refresh.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return recentTxnList.size();
    }

    /**
     * Looks each child view up once, when the holder is created, so binding never searches the
     * view tree.
     */
    public static class PreSaleRecentTxnViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textViewTotalAmt;
        AppCompatTextView dateTimeTxt;
        AppCompatTextView textViewRefValue;
        AppCompatImageView refresh;
        AppCompatTextView statusMsg;
        ProgressBar progressLoader;
        AppCompatTextView textViewTag1;
        AppCompatTextView textViewTag2;
        AppCompatTextView textViewTag3;
        View viewTag1;
        View viewTag2;
        RelativeLayout relativeLayoutStatusLoader;
        RelativeLayout relativeLayoutSale;
        RelativeLayout relativeLayoutTip;
        RelativeLayout relativeLayoutFee;
        RelativeLayout relativeLayoutTotal;
        RelativeLayout relativeLayoutTrans;
        RelativeLayout relativeLayoutRefCode;
        AppCompatTextView textViewSaleAmt;
        AppCompatTextView textViewTipAmt;
        AppCompatTextView textViewFeeAmt;
        AppCompatTextView textViewInvoiceValue;
        LinearLayoutCompat linearLayoutCardNo;
        LinearLayoutCompat linearLayoutWallet;
        LinearLayoutCompat linearLayoutTagContainer;
        AppCompatImageView imageViewCardImg;
        AppCompatTextView textViewCardNo;

        public PreSaleRecentTxnViewHolder(View itemView) {

            super(itemView);
            textViewTotalAmt = itemView.findViewById(R.id.psl_amount);
            dateTimeTxt = itemView.findViewById(R.id.psl_datetime);
            textViewRefValue = itemView.findViewById(R.id.textViewRefValue);
            refresh =  itemView.findViewById(R.id.psl_refresh);
            statusMsg =  itemView.findViewById(R.id.psl_statusMsg);
            progressLoader = itemView.findViewById(R.id.psl_googleProgress);
            textViewTag1 = itemView.findViewById(R.id.textViewTag1);
            textViewTag2 = itemView.findViewById(R.id.textViewTag2);
            textViewTag3 = itemView.findViewById(R.id.textViewTag3);
            relativeLayoutStatusLoader = itemView.findViewById(R.id.psl_googleStatusRel);
            relativeLayoutSale = itemView.findViewById(R.id.relativeLayoutSale);
            relativeLayoutTip = itemView.findViewById(R.id.relativeLayoutTip);
            relativeLayoutFee = itemView.findViewById(R.id.relativeLayoutFee);
            relativeLayoutTotal = itemView.findViewById(R.id.relativeLayoutTotal);
            relativeLayoutTrans = itemView.findViewById(R.id.relativeLayoutTrans);
            relativeLayoutRefCode = itemView.findViewById(R.id.relativeLayoutRefCode);
            textViewSaleAmt = itemView.findViewById(R.id.textViewSaleAmt);
            textViewTipAmt = itemView.findViewById(R.id.textViewTipAmt);
            textViewFeeAmt = itemView.findViewById(R.id.textViewFeeAmt);
            textViewInvoiceValue = itemView.findViewById(R.id.textViewInvoiceValue);
            linearLayoutCardNo = itemView.findViewById(R.id.linearLayoutCardNo);
            linearLayoutWallet = itemView.findViewById(R.id.item_linearLayoutWallet);
            linearLayoutTagContainer = itemView.findViewById(R.id.linearLayoutTagContainer);
            imageViewCardImg = itemView.findViewById(R.id.imageViewCardImg);
            textViewCardNo = itemView.findViewById(R.id.textViewCardNo);
            viewTag1 = itemView.findViewById(R.id.viewTag1);
            viewTag2 = itemView.findViewById(R.id.viewTag2);
        }
    }
}
