/*
 * Lists transactions whose tips are being adjusted, showing each row's invoice, current tip and
 * the total with that tip. While an adjustment runs the row shows a spinner, and afterwards it
 * shows a success or failure icon. The total comes from the transaction's sum amount: when tip
 * adjust is allowed the earlier adjusted tip is taken off first, then the current adjusted tip is
 * added. The two helper methods at the end do that subtraction and addition on decimal strings.
 */
package com.bellera.app.top.uilayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

public class AdapterTipSummary extends RecyclerView.Adapter<AdapterTipSummary.AdapterTipSummaryHolder>{
    private final Context context;
    private ArrayList<Transaction> transactionArrayList;

    public AdapterTipSummary(Context context, ArrayList<Transaction> transactionArrayList) {
        this.context	        = context;
        this.transactionArrayList		= transactionArrayList;
    }

	@Override
	public AdapterTipSummaryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tip_summary, parent, false);
		return new AdapterTipSummaryHolder(view);
	}

	@Override
	public void onBindViewHolder(AdapterTipSummaryHolder holder, int position) {
		// Amounts here are decimal strings in whole currency units, parsed as doubles.
		Transaction												transaction	= transactionArrayList.get(position);
		String													invoice		= transaction.getInvoice();
		String txnAmountTxt = transaction.getSumAmount();
		if(transaction.isAllowTipAdjust()) {
			// An earlier tip that is empty or reads "TIP" (any case) counts as 0.00, so nothing is
			// taken off the sum.
			String tipPrevious = Utils.checkStringValue(transaction.getPreviousAdjustedTip()) && !transaction.getPreviousAdjustedTip().equalsIgnoreCase("TIP") ? 
					transaction.getPreviousAdjustedTip() : "0.00";
			// Example: a sum of 12.00 with an earlier tip of 2.00 becomes 10.0 here, and a current
			// tip of 3.00 then brings it to 13.0 before padding and formatting.
			txnAmountTxt = getTotalAmountWithOutTipAdjusted(transaction.getSumAmount(), tipPrevious);
		}
		// An empty or null current adjusted tip counts as 0.00.
		txnAmountTxt       = getTotalAmountAfterTipAdjusted(txnAmountTxt, Utils.checkStringValue(transaction.getCurrentAdjustedTip()) ?
				transaction.getCurrentAdjustedTip() : "0.00");
	   	// The adjusted string is parsed again so the dollar display uses the same number format as
	   	// the tip text below.
	   	txnAmountTxt       = Constants.DOLLAR_SIGN+Utils.getFormattedDoubleNumber(Double.parseDouble(txnAmountTxt));
		// With no current tip the column shows Constants.DEFAULT_AMOUNT rather than a formatted
		// zero.
		String tipText		= Utils.checkStringValue(transaction.getCurrentAdjustedTip()) ?
				Constants.DOLLAR_SIGN+Utils.getFormattedDoubleNumber(Double.parseDouble(transaction.getCurrentAdjustedTip())) : Constants.DEFAULT_AMOUNT;
		holder.txnAmountTxt.setText(txnAmountTxt);
		holder.invoiceTxt.setText(Utils.checkStringValue(invoice) ? "#"+invoice : "");
		holder.tipAmountTxt.setText(tipText);
		// While an adjustment is in progress only the spinner shows, whatever the status flag
		// says.
		if (transactionArrayList.get(position).isProgress()){
			holder.tipAdjustProgress.setVisibility(View.VISIBLE);
			holder.tipAdjustSuccess.setVisibility(View.GONE);
		}else {
			// After completion, status marks that a result icon should show, and imageStatus
			// chooses it. A value other than the two known ones leaves the icon with whatever
			// drawable it already had.
			if (transactionArrayList.get(position).isStatus()){
				holder.tipAdjustProgress.setVisibility(View.GONE);
				holder.tipAdjustSuccess.setVisibility(View.VISIBLE);
				String imageStatus	= transactionArrayList.get(position).getImageStatus();
				if (imageStatus.equalsIgnoreCase("STATUS_SUCCESS")){
					holder.tipAdjustSuccess.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_success));
				}else 	if (imageStatus.equalsIgnoreCase("STATUS_FAILED")){
					holder.tipAdjustSuccess.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cancel));
				}
			}else {
				// With no progress and no status the row shows neither spinner nor icon.
				holder.tipAdjustProgress.setVisibility(View.GONE);
				holder.tipAdjustSuccess.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return transactionArrayList.size();
	}

	/**
	 * Holds the row's text views, result icon and spinner, found once by id.
	 */
	public static class AdapterTipSummaryHolder extends  RecyclerView.ViewHolder {
		AppCompatTextView invoiceTxt,txnAmountTxt, tipAmountTxt;
		AppCompatImageView tipAdjustSuccess;
		ProgressBar tipAdjustProgress;
		public AdapterTipSummaryHolder(View itemView) {
			super(itemView);
			invoiceTxt	        = itemView.findViewById(R.id.its_invoiceTxt);
			txnAmountTxt	    = itemView.findViewById(R.id.its_txnAmountTxt);
			tipAmountTxt	    = itemView.findViewById(R.id.its_tipAmountTxt);
			tipAdjustSuccess	= itemView.findViewById(R.id.its_success);
			tipAdjustProgress	= itemView.findViewById(R.id.its_progressbar);
		}
	}

	/**
	 * Adds the tip to the transaction amount; both strings are trimmed and parsed as doubles, and
	 * the sum goes through TipManager.tipPadding and Utils.getFormattedStringNumber. Text that
	 * does not parse throws NumberFormatException.
	 */
	public String getTotalAmountAfterTipAdjusted(String txnAmount , String amount) {
		double temp1	= Double.parseDouble(txnAmount.trim());
		double temp2	= Double.parseDouble(amount.trim());
		String resultAmount = Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(temp1 + temp2)));
		return resultAmount;
	}

	/**
	 * Same as the method above but subtracts, taking an earlier tip back out of the amount, e.g.
	 * "12.00" and "2.00" give 10.0 before padding and formatting.
	 */
	public String getTotalAmountWithOutTipAdjusted(String txnAmount , String amount) {
		double temp1	= Double.parseDouble(txnAmount.trim());
		double temp2	= Double.parseDouble(amount.trim());
		String resultAmount = Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(temp1 - temp2)));
		return resultAmount;
	}

}
