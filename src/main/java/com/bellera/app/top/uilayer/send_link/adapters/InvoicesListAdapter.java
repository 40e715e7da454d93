/*
 * Binds a list of payment-link invoices to RecyclerView rows, each showing reference and invoice
 * numbers, status, customer email and phone, creation date and an amount breakdown.
 * onBindViewHolder reads one LinkInvoice per position and picks one of three layouts: a base
 * transaction with card or wallet, tip, fee, local and state tax, total and tags; an alternate
 * transaction shown as wallet without taxes; or no transaction, where only the invoice-level
 * fields remain. Stored amounts are divided by 100 and then formatted through BreakUpManager. The
 * inner view holder caches each row's views and passes refresh and print taps, with the row's
 * position and invoice, to the InvoiceItemListener given at construction. Holders are recycled, so
 * most conditions set visibility on both the shown and the hidden side, and no earlier row's
 * content stays visible.
 */
package com.bellera.app.top.uilayer.send_link.adapters;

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
import com.bellera.app.top.business.models.send_link.invoices.LinkInvoice;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.send_link.interfaces.InvoiceItemListener;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

/**
 * Keeps the caller's list, listener and context exactly as passed; the list is not copied, so the
 * adapter sees any changes the caller makes to it.
 */
@SuppressWarnings("ALL")
public class InvoicesListAdapter extends RecyclerView.Adapter<InvoicesListAdapter.InvoicesListAdapterViewHolder> {

    /**
     * Backing data for both binding and click handling; holder positions index straight into it,
     * so it must stay in step with what RecyclerView has been told.
     */
    private ArrayList<LinkInvoice> linkInvoiceArrayList;
    /**
     * May be null; both click handlers check it before calling.
     */
    private InvoiceItemListener invoiceItemListener;
    /**
     * Used during binding only, to resolve color and string resources.
     */
    private final Context context;
    /**
     * Status names matched case-sensitively by getStatusBgColor; onBindViewHolder instead matches
     * SUCCESS ignoring case and checks a separate "Failure" literal.
     */
    private final String PENDING = "Pending", SUCCESS = "Success", EXPIRED = "Expired", FAILED = "Failed";

    /**
     * Stores the three references as given, with no copying or validation.
     */
    public InvoicesListAdapter(Context mContext, ArrayList<LinkInvoice> linkInvoiceArrayList, InvoiceItemListener invoiceItemListener) {
        this.context = mContext;
        this.linkInvoiceArrayList = linkInvoiceArrayList;
        this.invoiceItemListener = invoiceItemListener;
    }

    @NonNull
    @Override
    public InvoicesListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout's own size parameters are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.presalelistitem,
                parent,
                false);
        InvoicesListAdapterViewHolder vh = new InvoicesListAdapterViewHolder(view);
        return vh;
    }

    /**
     * Fills one recycled row in a fixed order: identifiers, status, invoice-level sale amount,
     * date, contact details, then the transaction breakdown, which may overwrite the sale amount
     * set earlier.
     */
    @Override
    public void onBindViewHolder(@NonNull InvoicesListAdapterViewHolder holder, int position) {

        //getting values as per position
        LinkInvoice linkInvoice = linkInvoiceArrayList.get(position);
        String invoiceNumber = linkInvoice.getInvoiceNumber();
        String refCode = linkInvoice.getRefCode();
        String status = linkInvoice.getStatus();
        double amount = linkInvoice.getAmount();
        // getConsumer_to_invoice() is used without a null check, so every invoice bound here must
        // carry a consumer object.
        String email = linkInvoice.getConsumer_to_invoice().getEmail();
        String phone = linkInvoice.getConsumer_to_invoice().getPhone();
        String createdAt = linkInvoice.getCreatedAt();
        String expiresOn = linkInvoice.getExpiresOn();

        // The local checkStringValue treats null, blank and the text "null" as absent, and the row
        // is hidden instead of showing a bare "#".
        if (checkStringValue(refCode)) {
            holder.relativeLayoutRefCode.setVisibility(View.VISIBLE);
            holder.textViewRefValue.setText("#" + refCode);
        } else {
            holder.relativeLayoutRefCode.setVisibility(View.GONE);
        }

        if (checkStringValue(invoiceNumber)) {
            holder.relativeLayoutTrans.setVisibility(View.VISIBLE);
            holder.textViewInvoiceValue.setText("#" + invoiceNumber);
        } else {
            holder.relativeLayoutTrans.setVisibility(View.GONE);
        }


        // Three-way status split: a case-insensitive "Success" shows "Paid" in green, "Failure"
        // shows the raw status in red, and anything else, including null or empty, is handled as
        // pending.
        if (Utils.checkStringValue(status) && status.equalsIgnoreCase(SUCCESS)) {//success

            holder.statusMsg.setText("Paid");
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.green_dark));
            holder.refreshIcon.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);

            // Printing needs a base transaction with an id, so a paid invoice without one gets no
            // print icon.
            if (linkInvoice.getTxbase_to_invoice() != null && linkInvoice.getTxbase_to_invoice().getId() != null) {
                holder.imageViewPrint.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewPrint.setVisibility(View.GONE);
            }
        } else if (Utils.checkStringValue(status) && status.equalsIgnoreCase("Failure")) {//failure
            // Failure rows get no refresh or print controls and show the status text as received.
            status = Utils.checkStringValue(status) ? status : "-";
            holder.statusMsg.setText(status);
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.GONE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refreshIcon.setVisibility(View.GONE);
            holder.imageViewPrint.setVisibility(View.GONE);
        } else {//pending
            // Pending rows show the refresh icon inside the status loader area with the progress
            // bar hidden; the bar is handed to the listener on refresh. A missing status is shown
            // as "-".
            status = Utils.checkStringValue(status) ? status : "-";
            holder.statusMsg.setText(status);
            holder.statusMsg.setTextColor(context.getResources().getColor(R.color.red));
            holder.relativeLayoutStatusLoader.setVisibility(View.VISIBLE);
            holder.progressLoader.setVisibility(View.GONE);
            holder.refreshIcon.setVisibility(View.VISIBLE);
            holder.imageViewPrint.setVisibility(View.GONE);
        }

        Utils.logPrint('E', "amount: " + amount);

        /*Setting sale amount*/
        if (Utils.isValidAmount(amount)) {
            // The invoice-level amount is divided by 100 before formatting, so 1250 is passed as
            // 12.5; if a transaction is attached, a valid transaction amount later replaces this
            // text.
            holder.relativeLayoutSale.setVisibility(View.VISIBLE);
            String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(amount / 100);
            if (Utils.isValidAmount(amountStr)) {
                // Display strings longer than ten characters get a leading newline so they wrap
                // below their label; an eleven-character result becomes a newline followed by
                // those eleven characters. Every amount below repeats this rule.
                if (amountStr.length() > 10) {
                    amountStr = "\n" + amountStr;
                }
                holder.textViewSaleAmt.setText(amountStr);
            } else {
                // When the formatted string fails validation, the shared default amount text is
                // shown instead of keeping a previous row's value.
                amountStr = Constants.DEFAULT_AMOUNT;
                holder.textViewSaleAmt.setText(amountStr);
            }
        } else {
            holder.relativeLayoutSale.setVisibility(View.GONE);
        }

        /*Setting date*/
        if (Utils.checkStringValue(createdAt)) {
            // createdAt is treated as UTC, converted to local time and then reformatted; if the
            // final text is not usable, the placeholder " -- " is shown.
            String createdAtLocal = Utils.uTCToLocal(createdAt);
            createdAtLocal = Utils.formatPreSaleDateMMDDYYYY(createdAtLocal);
            createdAtLocal = !Utils.checkStringValue(createdAtLocal) ? " -- " : createdAtLocal;
            holder.dateTimeTxt.setText(createdAtLocal);
        } else {
            holder.dateTimeTxt.setText(" -- ");
        }


        // Email and phone are shown or hidden independently, each by the local string check.
        if (checkStringValue(email)) {
            holder.emailLinear.setVisibility(View.VISIBLE);
            holder.emailTxt.setText(email);
        } else {
            holder.emailLinear.setVisibility(View.GONE);
        }

        if (checkStringValue(phone)) {
            holder.phoneLinear.setVisibility(View.VISIBLE);
            holder.phoneTxt.setText(phone);
        } else {
            holder.phoneLinear.setVisibility(View.GONE);
        }

        // The breakdown source is chosen by priority: a base transaction with an id comes first,
        // then an alternate transaction with an id; with neither, the breakdown rows are hidden.
        if (linkInvoice.getTxbase_to_invoice() != null && linkInvoice.getTxbase_to_invoice().getId() != null) {
            Utils.logPrint('E', "txn normal");

            LinkInvoice.TxbaseToInvoice txbase_to_invoice = linkInvoice.getTxbase_to_invoice();
            /*Setting Card No*/
            if (Utils.checkStringValue(txbase_to_invoice.getCardType()) && Utils.checkStringValue(txbase_to_invoice.getCardLast4Digit())) {
                holder.linearLayoutCardNo.setVisibility(View.VISIBLE);
                holder.imageViewCardImg.setImageResource(Utils.getCardTypeImage(txbase_to_invoice.getCardType()));
                holder.textViewCardNo.setText(txbase_to_invoice.getCardLast4Digit());
                holder.linearLayoutWallet.setVisibility(View.GONE);
            } else if (Utils.checkStringValue(txbase_to_invoice.getCardType()) && txbase_to_invoice.getCardType().equalsIgnoreCase("WALLET")) {
                holder.linearLayoutCardNo.setVisibility(View.GONE);
                holder.linearLayoutWallet.setVisibility(View.VISIBLE);
            } else {
                holder.linearLayoutCardNo.setVisibility(View.GONE);
                holder.linearLayoutWallet.setVisibility(View.GONE);
            }

            /*Setting sale amount, tip and total*/
            if (Utils.isValidAmount(txbase_to_invoice.getAmount())) {
                // This amount block has no else: when the transaction amount is invalid, the sale
                // row keeps the invoice-level state set above.
                holder.relativeLayoutSale.setVisibility(View.VISIBLE);
                // Multiplying by 1.0 makes the division by 100 fractional whatever numeric type
                // the getter returns, so 1999 becomes 19.99 rather than 19.
                double dAmount = (txbase_to_invoice.getAmount() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dAmount);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewSaleAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewSaleAmt.setText(amountStr);
                }
            }

            if (Utils.isValidAmount(txbase_to_invoice.getTips())) {
                // Tip, fee, taxes and total each hide their row when the value is not a valid
                // amount, so a recycled row drops the previous invoice's breakdown.
                holder.relativeLayoutTip.setVisibility(View.VISIBLE);
                double dTip = (txbase_to_invoice.getTips() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dTip);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewTipAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewTipAmt.setText(amountStr);
                }
            } else {
                holder.relativeLayoutTip.setVisibility(View.GONE);
            }

            /*fee*/
            if (Utils.isValidAmount(txbase_to_invoice.getCustomFee())) {
                holder.relativeLayoutFee.setVisibility(View.VISIBLE);
                double dFee = (txbase_to_invoice.getCustomFee() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dFee);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewFeeAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewFeeAmt.setText(amountStr);
                }
                // The transaction's fee label is used when present, otherwise the fixed text
                // "Fee".
                String feeLabelStr = Utils.checkStringValue(txbase_to_invoice.getFeeLabel()) ? txbase_to_invoice.getFeeLabel() : "Fee";
                holder.textViewFeeLabel.setText(feeLabelStr);
            } else {
                holder.relativeLayoutFee.setVisibility(View.GONE);
            }

            //local tax
            if (Utils.isValidAmount(txbase_to_invoice.getLocalTax())) {
                holder.relativeLayoutLTax.setVisibility(View.VISIBLE);
                double dLTax = (txbase_to_invoice.getLocalTax() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dLTax);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewLTaxAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewLTaxAmt.setText(amountStr);
                }

                // The local tax label falls back to the tax_one string resource; the state tax row
                // below uses getgTaxLabel with tax_two.
                if (Utils.checkStringValue(txbase_to_invoice.getlTaxLabel())) {
                    holder.textViewLTaxLabel.setText(txbase_to_invoice.getlTaxLabel());
                } else {
                    String tax1 = context.getResources().getString(R.string.tax_one);
                    holder.textViewLTaxLabel.setText(tax1);
                }
            } else {
                holder.relativeLayoutLTax.setVisibility(View.GONE);
            }

            //state tax
            if (Utils.isValidAmount(txbase_to_invoice.getStateTax())) {
                holder.relativeLayoutSTax.setVisibility(View.VISIBLE);
                double dSTax = (txbase_to_invoice.getStateTax() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dSTax);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewSTaxAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewSTaxAmt.setText(amountStr);
                }
                if (Utils.checkStringValue(txbase_to_invoice.getgTaxLabel())) {
                    holder.textViewSTaxLabel.setText(txbase_to_invoice.getgTaxLabel());
                } else {
                    String tax2 = context.getResources().getString(R.string.tax_two);
                    holder.textViewSTaxLabel.setText(tax2);
                }
            } else {
                holder.relativeLayoutSTax.setVisibility(View.GONE);
            }

            //total
            if (Utils.isValidAmount(txbase_to_invoice.getTotalAmount())) {
                // The total comes from the transaction's own total field, not from summing the
                // rows above.
                holder.relativeLayoutTotal.setVisibility(View.VISIBLE);
                double dTotal = (txbase_to_invoice.getTotalAmount() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dTotal);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewTotalAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewTotalAmt.setText(amountStr);
                }
            } else {
                holder.relativeLayoutTotal.setVisibility(View.GONE);
            }

            /*tags*/
            if (Utils.checkStringValue(txbase_to_invoice.getTagLabel()) && Utils.checkStringValue(txbase_to_invoice.getTagValue())) {
                // Tags appear only when both label and value strings are present;
                // setStandaloneTags splits them further.
                setStandaloneTags(holder, txbase_to_invoice.getTagLabel(), txbase_to_invoice.getTagValue());
            } else {
                holder.linearLayoutTagContainer.setVisibility(View.GONE);
            }

        } else if (linkInvoice.getTxalter_to_invoice() != null && linkInvoice.getTxalter_to_invoice().getId() != null) {
            /*check the null object for alternate*/
            Utils.logPrint('E', "txn Alter");
            // Alternate transactions carry no card or tax fields here, so the row always shows the
            // wallet marker and hides both tax rows.
            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.VISIBLE);
            holder.relativeLayoutLTax.setVisibility(View.GONE);
            holder.relativeLayoutSTax.setVisibility(View.GONE);

            /*alternate transaction, shown as wallet*/
            LinkInvoice.TxalterToInvoice txalter_to_invoice = linkInvoice.getTxalter_to_invoice();

            if (Utils.isValidAmount(txalter_to_invoice.getAmount())) {
                holder.relativeLayoutSale.setVisibility(View.VISIBLE);
                // As in the base branch, an invalid amount leaves the invoice-level sale row as it
                // was set above.
                double dAmount = (txalter_to_invoice.getAmount() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dAmount);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewSaleAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewSaleAmt.setText(amountStr);
                }
            }

            if (Utils.isValidAmount(txalter_to_invoice.getTips())) {
                holder.relativeLayoutTip.setVisibility(View.VISIBLE);
                double dTip = (txalter_to_invoice.getTips() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dTip);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewTipAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewTipAmt.setText(amountStr);
                }
            } else {
                holder.relativeLayoutTip.setVisibility(View.GONE);
            }

            /*fee*/
            if (Utils.isValidAmount(txalter_to_invoice.getCustomFee())) {
                holder.relativeLayoutFee.setVisibility(View.VISIBLE);
                double dFee = (txalter_to_invoice.getCustomFee() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dFee);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewFeeAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewFeeAmt.setText(amountStr);
                }
                // No label is read from the alternate transaction, so the fixed text "Fee" is
                // used.
                holder.textViewFeeLabel.setText("Fee");
            } else {
                holder.relativeLayoutFee.setVisibility(View.GONE);
            }

            //total
            if (Utils.isValidAmount(txalter_to_invoice.getTotalAmount())) {
                holder.relativeLayoutTotal.setVisibility(View.VISIBLE);
                double dTotal = (txalter_to_invoice.getTotalAmount() * 1.0) / 100;
                String amountStr = BreakUpManager.getInstance().prepareDisplayAmount(dTotal);
                if (Utils.isValidAmount(amountStr)) {
                    if (amountStr.length() > 10) {
                        amountStr = "\n" + amountStr;
                    }
                    holder.textViewTotalAmt.setText(amountStr);
                } else {
                    amountStr = Constants.DEFAULT_AMOUNT;
                    holder.textViewTotalAmt.setText(amountStr);
                }
            } else {
                holder.relativeLayoutTotal.setVisibility(View.GONE);
            }

            /*tags*/
            if (Utils.checkStringValue(txalter_to_invoice.getTagLabel()) && Utils.checkStringValue(txalter_to_invoice.getTagValue())) {
                // Uses the same tag splitting as the base branch.
                setStandaloneTags(holder, txalter_to_invoice.getTagLabel(), txalter_to_invoice.getTagValue());
            } else {
                holder.linearLayoutTagContainer.setVisibility(View.GONE);
            }
        } else {

            Utils.logPrint('E', "txn else");
            // With no transaction, every breakdown row, the card and wallet markers and the tags
            // are hidden, while the sale row keeps the invoice-level amount.
            holder.relativeLayoutFee.setVisibility(View.GONE);
            holder.relativeLayoutTip.setVisibility(View.GONE);
            holder.relativeLayoutTotal.setVisibility(View.GONE);
            holder.relativeLayoutLTax.setVisibility(View.GONE);
            holder.relativeLayoutSTax.setVisibility(View.GONE);

            holder.linearLayoutCardNo.setVisibility(View.GONE);
            holder.linearLayoutWallet.setVisibility(View.GONE);
            holder.linearLayoutTagContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows up to three tags from comma-separated label and value lists, pairing them by index;
     * the number of value pieces, not label pieces, decides how many tag views appear. With labels
     * "A,B" and values "1,2", the views read "A\n1" and "B\n2".
     */
    private void setStandaloneTags(InvoicesListAdapterViewHolder holder, String tagLabel, String tagValue) {
        Utils.logPrint('E', "tagLabel:" + tagLabel);
        Utils.logPrint('E', "tagValue:" + tagValue);
        holder.linearLayoutTagContainer.setVisibility(View.VISIBLE);

        // A label without a comma goes to the single-tag branch below, even if the value contains
        // commas.
        if (Utils.checkStringValue(tagLabel) && tagLabel.contains(",")) {
            String[] tagLabels = tagLabel.split(",");
            // String.split drops trailing empty pieces, so values "1,2," count as two; each label
            // index read must exist, so labels need at least as many pieces as values.
            String[] tagValues = tagValue.split(",");

            // viewTag1 and viewTag2 are shown only for three tags; two tags hide viewTag2, and one
            // tag hides both.
            if (tagValues.length == 3) {
                /*setting three tags*/
                holder.viewTag1.setVisibility(View.VISIBLE);
                holder.viewTag2.setVisibility(View.VISIBLE);
                holder.textViewTag1.setVisibility(View.VISIBLE);
                holder.textViewTag1.setText(tagLabels[0] + "\n" + tagValues[0]);
                holder.textViewTag2.setVisibility(View.VISIBLE);
                holder.textViewTag2.setText(tagLabels[1] + "\n" + tagValues[1]);
                holder.textViewTag3.setVisibility(View.VISIBLE);
                holder.textViewTag3.setText(tagLabels[2] + "\n" + tagValues[2]);
            } else if (tagValues.length == 2) {
                /*setting two tags*/
                holder.textViewTag1.setVisibility(View.VISIBLE);
                holder.textViewTag1.setText(tagLabels[0] + "\n" + tagValues[0]);
                holder.textViewTag2.setVisibility(View.VISIBLE);
                holder.textViewTag2.setText(tagLabels[1] + "\n" + tagValues[1]);
                holder.textViewTag3.setVisibility(View.GONE);
                holder.viewTag2.setVisibility(View.GONE);
            } else if (tagValues.length == 1) {
                /*setting one tag*/
                holder.textViewTag1.setVisibility(View.VISIBLE);
                holder.textViewTag1.setText(tagLabels[0] + "\n" + tagValues[0]);
                holder.textViewTag2.setVisibility(View.GONE);
                holder.textViewTag3.setVisibility(View.GONE);

                holder.viewTag1.setVisibility(View.GONE);
                holder.viewTag2.setVisibility(View.GONE);

            } else {
                /*tags empty hide tag layout*/
                holder.linearLayoutTagContainer.setVisibility(View.GONE);
            }
        } else if (Utils.checkStringValue(tagLabel) && Utils.checkStringValue(tagValue)) {
            /*setting one tag*/
            holder.textViewTag1.setVisibility(View.VISIBLE);
            // The unsplit label and value form a single tag.
            holder.textViewTag1.setText(tagLabel + "\n" + tagValue);
            holder.textViewTag2.setVisibility(View.GONE);
            holder.textViewTag3.setVisibility(View.GONE);

            holder.viewTag1.setVisibility(View.GONE);
            holder.viewTag2.setVisibility(View.GONE);

        } else {
            /*tags empty hide tag layout*/
            holder.linearLayoutTagContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Counts the same list that binding and the click handlers index into.
     */
    @Override
    public int getItemCount() {
        return linkInvoiceArrayList.size();
    }

    /**
     * An inner, non-static class, so its click handlers read the adapter's list and listener
     * directly; views are looked up once per inflated row and reused across binds.
     */
    public class InvoicesListAdapterViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView refreshIcon;
        AppCompatTextView dateTimeTxt, textViewTotalAmt, statusMsg, textViewRefValue,
                textViewTag1, textViewTag2, textViewTag3, textViewSaleAmt, textViewTipAmt, textViewFeeAmt,
                textViewInvoiceValue, textViewCardNo;
        LinearLayoutCompat linearLayoutCardNo, linearLayoutWallet, linearLayoutTagContainer, emailLinear, phoneLinear;
        AppCompatImageView imageViewCardImg;
        AppCompatTextView emailTxt, phoneTxt;
        ProgressBar refreshProgress, progressLoader;
        RelativeLayout relativeLayoutStatusLoader, relativeLayoutSale, relativeLayoutTip, relativeLayoutFee, relativeLayoutTotal,
                relativeLayoutTrans, relativeLayoutRefCode;
        View viewTag1, viewTag2;
        AppCompatImageView imageViewPrint;
        RelativeLayout relativeLayoutLTax, relativeLayoutSTax;
        AppCompatTextView textViewLTaxAmt,textViewSTaxAmt,textViewLTaxLabel,textViewSTaxLabel,textViewFeeLabel;

        public InvoicesListAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            // Every id must exist in presalelistitem, since the bind code uses these fields
            // without null checks.
            textViewTotalAmt = itemView.findViewById(R.id.psl_amount);
            dateTimeTxt = itemView.findViewById(R.id.psl_datetime);
            textViewRefValue = itemView.findViewById(R.id.textViewRefValue);
            refreshIcon = itemView.findViewById(R.id.psl_refresh);
            statusMsg = itemView.findViewById(R.id.psl_statusMsg);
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

            emailLinear = itemView.findViewById(R.id.ii_emailLinear);
            emailTxt = itemView.findViewById(R.id.ii_emailTxt);
            phoneLinear = itemView.findViewById(R.id.ii_phoneLinear);
            phoneTxt = itemView.findViewById(R.id.ii_phoneTxt);
            imageViewPrint = itemView.findViewById(R.id.imageViewPrint);
            relativeLayoutLTax = itemView.findViewById(R.id.relativeLayoutLTax);
            relativeLayoutSTax = itemView.findViewById(R.id.relativeLayoutSTax);
            textViewLTaxAmt = itemView.findViewById(R.id.textViewLTaxAmt);
            textViewSTaxAmt = itemView.findViewById(R.id.textViewSTaxAmt);
            textViewLTaxLabel = itemView.findViewById(R.id.textViewLTaxLabel);
            textViewSTaxLabel = itemView.findViewById(R.id.textViewSTaxLabel);
            textViewFeeLabel = itemView.findViewById(R.id.textViewFeeLabel);

            // Acts only while the icon is visible, which binding allows only for pending rows; the
            // listener receives the position, the invoice, the icon and the progress bar.
            refreshIcon.setOnClickListener(view -> {
                if (refreshIcon.getVisibility() == View.VISIBLE) {
                    if (invoiceItemListener != null) {
                        int pos = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while the holder is detached or
                        // waiting for a layout update; returning early avoids indexing the list
                        // with -1.
                        if (pos == RecyclerView.NO_POSITION) return;
                        LinkInvoice linkInvoice = linkInvoiceArrayList.get(pos);
                        invoiceItemListener.onRefreshClicked(pos, linkInvoice, refreshIcon, progressLoader);
                    }
                }
            });

            // No visibility check here; binding shows the print icon only for paid rows with a
            // base transaction id.
            imageViewPrint.setOnClickListener(view -> {
                if (invoiceItemListener != null) {
                    int pos = getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    LinkInvoice linkInvoice = linkInvoiceArrayList.get(pos);
                    invoiceItemListener.onPrintClicked(pos, linkInvoice);
                }
            });
        }
    }

    /**
     * Maps a status to a drawable by exact, case-sensitive match: "Success" gives green, "Failed"
     * and "Expired" red, and "Pending" or any unlisted value yellow. A null status throws, because
     * a switch on a String dereferences it.
     */
    private int getStatusBgColor(String status) {
        int bg = R.drawable.curved_btn_yellow;
        switch (status) {
            case SUCCESS:
                bg = R.drawable.curved_btn_green;
                break;
            case FAILED:
            case EXPIRED:
                bg = R.drawable.curved_btn_red;
                break;
            case PENDING:
                bg = R.drawable.curved_btn_yellow;
                break;
        }
        return bg;
    }

    /**
     * Returns false for null, empty and whitespace-only text and for "null" in any casing;
     * onBindViewHolder uses it for identifiers, email and phone.
     */
    private boolean checkStringValue(String data) {
        return (data != null && !data.trim().equalsIgnoreCase("") &&
                !data.equalsIgnoreCase("null") && !data.isEmpty());
    }
}
