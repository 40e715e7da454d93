/*
 * Shows one transaction as a pager page where its tip can be adjusted, with the card's last
 * digits, invoice, base amount, a tip field and the total after the tip. The transaction comes
 * from the constructor or, after the page is recreated, from the arguments bundle. onCreateView
 * fills the views in one of three cases: a nonzero current adjusted tip, a nonzero stored adjusted
 * tip, or neither. After that, digits are appended, cleared or deleted through public methods.
 * Each text change is forwarded to the listener's onTipAdjusting, and each focus change to
 * onTipEntryFocused. setUserVisibleHint requests focus on the tip field whenever the page becomes
 * visible.
 */
package com.bellera.app.top.uilayer.tip_adjust.adjust_pager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.TipEntryTxtWatcher;
import com.bellera.app.top.utility.Utils;

public class TipPagerFragment extends Fragment {

    /**
     * Public hint text, shown in the tip field only when neither the current nor the stored
     * adjusted tip is a nonzero amount.
     */
    public static final String TIP_HINT = "TIP";
    /**
     * Bundle key under which the constructor serializes the transaction; onCreateView reads it
     * back when the field is null.
     */
    private static final String TRANSACTION_KEY = "TRANSACTION";
    private Context context = null;
    private AppCompatEditText editTextTip = null;
    private TipEntryTxtWatcher amountEntryTxtWatcher = null;
    /**
     * Last value passed to setUserVisibleHint; onActivityCreated replays it once the tip field
     * exists.
     */
    private boolean myIsVisibleToUser = false;
    private CardView mCardView;
    private AppCompatTextView totalAmountTxt, cardNo, amountTxt, invoice;
    private AppCompatImageView cardType;
    private Transaction transaction;
    private TipAdjustInterface tipAdjustInterface;
    /**
     * Set by the constructor and, in this class, only written to the log.
     */
    private boolean filterList;

    /**
     * Used by the system to restore the page; the transaction then comes from its arguments and
     * the listener from the adapter.
     */
    public TipPagerFragment() {
    }

    /**
     * The transaction is kept both in the field and in the arguments. The listener and filterList
     * are kept only in fields, so they are lost when the page is recreated through the no-argument
     * constructor.
     */
    public TipPagerFragment(Transaction transaction, TipAdjustInterface tipAdjustInterface,boolean filterList) {

        //saving the transaction object for Reading from it
        this.transaction = transaction;
        this.tipAdjustInterface = tipAdjustInterface;
        this.filterList = filterList;
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRANSACTION_KEY, transaction);
        setArguments(bundle);
    }

    /**
     * Until this is called on a recreated page, focus and text events are dropped, because both
     * handlers check the listener for null.
     */
    void setTipAdjustInterface(TipAdjustInterface tipAdjustInterface) {
        this.tipAdjustInterface = tipAdjustInterface;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_tip_adjust, container, false);

        context = getActivity();
        this.mCardView = (CardView) view.findViewById(R.id.at_transactionCard);
        amountTxt = (AppCompatTextView) view.findViewById(R.id.at_amountTxt);
        invoice = (AppCompatTextView) view.findViewById(R.id.at_invoice);
        cardNo = (AppCompatTextView) view.findViewById(R.id.at_cardno);
        cardType = (AppCompatImageView) view.findViewById(R.id.at_card_type_image);
        editTextTip = (AppCompatEditText) view.findViewById(R.id.at_tipEdt);
        totalAmountTxt = (AppCompatTextView) view.findViewById(R.id.at_totalAmountTxt);

        Utils.disableKeyBoard(editTextTip);

        // The field is null when the page came from the no-argument constructor; requireArguments
        // throws if no arguments were set.
        if (transaction == null) {
            transaction = (Transaction) requireArguments().getSerializable(TRANSACTION_KEY);
        }
        final String SumAmount = transaction.getSumAmount(); // Store Invoice wise total amount
        final String adjustedTip = transaction.getAdjustedTip();
        final String currentTipAdjusted = transaction.getCurrentAdjustedTip(); //saving currently adjusted tip here
        String cardno = Utils.getFourDigitPan(transaction.getCardMaskPan());
        String invoiceno = transaction.getInvoice();

        cardNo.setText(Utils.checkStringValue(cardno) ? cardno : "-");
        invoice.setText(Utils.checkStringValue(invoiceno) ? "#" + invoiceno : "-");

        final Integer image = Utils.getCardTypeImage(transaction.getCardType());
        // A result of 0 leaves the image view as inflated.
        if (image != 0) {
            cardType.setImageDrawable(ContextCompat.getDrawable(context, image));
        }

        // Because MAX_ELEVATION_FACTOR is 1, the maximum elevation equals the current elevation.
        mCardView.setMaxCardElevation(mCardView.getCardElevation() * TipPagerInterface.MAX_ELEVATION_FACTOR);
        // Caps the tip text at 9 characters, so appended digits beyond that are dropped.
        editTextTip.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        amountEntryTxtWatcher = new TipEntryTxtWatcher(editTextTip);
        editTextTip.addTextChangedListener(amountEntryTxtWatcher);

        // Focus is also requested again by setUserVisibleHint when the page is shown.
        if (!editTextTip.isFocused()) {
            editTextTip.requestFocus();
        }

        editTextTip.setOnFocusChangeListener((v, hasFocus) -> {
            if (tipAdjustInterface != null)
                tipAdjustInterface.onTipEntryFocused(hasFocus);

        });

        Utils.logPrint('I', "tip adjust=-=> " + transaction.isAllowTipAdjust() + " adjustedTipAmount " + adjustedTip);

        Utils.logPrint('I', "tip isISOTipAdjusted=-=> " + transaction.isISOTipAdjusted() + "::filterList::" + filterList);

        Utils.logPrint('E',"tip_adjust_check::" +
                "currentTipAdjusted::"+currentTipAdjusted);

        // Amount plus tip, fee and both taxes. It is the displayed amount in every branch, and the
        // base of the total when tip adjust is allowed.
        final String sumActualAmount = getActualSumAmount(transaction);

        // The current adjusted tip wins: it is shown as text, with the stored tip as hint.
        // Otherwise a stored tip is shown only as a grey hint. Otherwise the plain TIP hint is
        // shown and the total view is not touched.
        if(isValidAmount(currentTipAdjusted)){

            Utils.logPrint('E',"tip_adjust_check::1::"+transaction.isAllowTipAdjust());

            // If tip adjust is not allowed, the total is just the sum amount. Otherwise, amount
            // 20.00 plus tipAmount 1.50 and no fee or tax gives an actual sum of 21.5, and a
            // current tip of 3.00 brings the total to 24.5 before padding and formatting.
            final String totalAmountAfterTipAdjusted = !transaction.isAllowTipAdjust() ?
                    getTotalAmountAfterTipAdjusted(SumAmount,"0.00") :
                    getTotalAmountAfterTipAdjusted(sumActualAmount, currentTipAdjusted);

            amountTxt.setText(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber
                    (Double.parseDouble(sumActualAmount)));

            // This runs before the forwarding watcher below is added, so restoring the tip does
            // not notify the listener.
            editTextTip.setText(Utils.getFormattedDoubleNumber(Double.parseDouble
                    (currentTipAdjusted)));

            if(Utils.isValidAmount(adjustedTip)){
                editTextTip.setHint(Utils.getFormattedDoubleNumber(
                        Double.parseDouble(adjustedTip)));
            }

            setTotalAmountAfterTipAdjusted(Utils.getFormattedDoubleNumber(
                    Double.parseDouble(totalAmountAfterTipAdjusted)));

        }else if(isValidAmount(adjustedTip)){

            Utils.logPrint('E',"tip_adjust_check::2::"+transaction.isAllowTipAdjust());

            final String totalAmountAfterTipAdjusted = !transaction.isAllowTipAdjust() ?
                    getTotalAmountAfterTipAdjusted(SumAmount,"0.00") :
                    getTotalAmountAfterTipAdjusted(sumActualAmount, adjustedTip);

            amountTxt.setText(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber
                    (Double.parseDouble(sumActualAmount)));

            // The stored tip stays only a hint, so the field is empty and the first typed digit
            // starts a new value.
            editTextTip.setHint(Utils.getFormattedDoubleNumber(
                    Double.parseDouble(adjustedTip)));

            editTextTip.setHintTextColor(getResources().getColor(R.color.grey_light1));

            Utils.logPrint('E',"tip_adjust_check::3::"+totalAmountAfterTipAdjusted);

            setTotalAmountAfterTipAdjusted(Utils.getFormattedDoubleNumber(
                    Double.parseDouble(totalAmountAfterTipAdjusted)));
        }
        else{

            Utils.logPrint('E',"tip_adjust_check::4::"+invoiceno);

            // The total view keeps the visibility it was inflated with.
            editTextTip.setHint(TIP_HINT);

            editTextTip.setHintTextColor(getResources().getColor(R.color.grey_light1));

            amountTxt.setText(Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber
                    (Double.parseDouble(sumActualAmount)));
        }

        // Added after the initial text is set, so only later changes reach the listener, including
        // those made by the append, clear and delete methods.
        editTextTip.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Forwards the raw text, which is an empty string after clearing.
                if (tipAdjustInterface != null)
                    tipAdjustInterface.onTipAdjusting(s.toString());
            }
        });

        return view;
    }

    /**
     * To get total sum amount of transaction by adding tip, fee,
     * local tax and state tax to the amount
     */
    private String getActualSumAmount(Transaction transaction) {
        // parseDouble throws if any field is null or not a number. The result is String.valueOf of
        // a double, so 10 + 2 + 1 + 0.5 + 0.5 gives "14.0" rather than "14.00".
        return String.valueOf((Double.parseDouble(transaction.amount) +
                Double.parseDouble(transaction.tipAmount) +
                Double.parseDouble(transaction.feeAmount)+
                Double.parseDouble(transaction.localTax)+
                Double.parseDouble(transaction.stateTax)));
    }

    private boolean isValidAmount(String amount){

        // Only these exact zero spellings and Constants.DEFAULT_AMOUNT count as no amount; other
        // forms such as "0.000" are accepted as valid.
        if(Utils.checkStringValue(amount) &&
                !amount.equalsIgnoreCase("0.00") && ! amount.equalsIgnoreCase(Constants.DEFAULT_AMOUNT) &&
                !amount.equalsIgnoreCase("0.0") && !amount.equalsIgnoreCase("0")){
            return true;
        }else return false;
    }

    public void setTotalAmountAfterTipAdjusted(final String totalAmount) {
        Utils.logPrint('E',"tip_adjust_check::33::"+totalAmount);
        // A total equal to one of the zero spellings hides the view instead of showing "$0.00".
        if(isValidAmount(totalAmount)){
            hideTotalAmountTxt(false);
            this.totalAmountTxt.setText(Constants.DOLLAR_SIGN + totalAmount);
        }else hideTotalAmountTxt(true);
    }

    /**
     * The sum goes through tipPadding and then formatting. Any failure, including null input, is
     * logged and returns "0.00", which setTotalAmountAfterTipAdjusted treats as no total and
     * hides.
     */
    public String getTotalAmountAfterTipAdjusted(final String amount, final String tipAdjusted) {
        try {

            double amountD = Double.parseDouble(amount.trim());
            double tipAdjustedD = Double.parseDouble(tipAdjusted.trim());
            return Utils.getFormattedStringNumber(
                    TipManager.getInstance().tipPadding(String.valueOf(amountD + tipAdjustedD)));
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            return "0.00";
        }
    }

    /**
     * Unlike the method above, parse errors here propagate to the caller.
     */
    public String getTotalAmountWithOutTipAdjusted(final String amount, final String tipAdjusted) {
        double amountD = Double.parseDouble(amount.trim());
        double tipAdjustedD = Double.parseDouble(tipAdjusted.trim());
        return Utils.getFormattedStringNumber(
                TipManager.getInstance().tipPadding(String.valueOf(amountD - tipAdjustedD)));
    }

    public CardView getCardView() {
        return mCardView;
    }

    public AppCompatEditText getCurrentEditText() {
        return editTextTip;
    }

    public AppCompatTextView getTotalAmountEditText() {
        return totalAmountTxt;
    }

    public AppCompatTextView getTxnAmount() {
        return amountTxt;
    }

    public void populateTipAmountToEditTxt(final String keyIndex) {
        // Adds the text at the end of the field, and the 9-character filter still applies.
        editTextTip.append(keyIndex);
    }

    public void clearTipAmountToEditTxt() {
        editTextTip.setText("");
    }

    /**
     * function to delete individual edit text number
     */
    public void deleteTxtTipAmountValue() {

        Utils.deleteEditTxtValue(editTextTip);
    }

    /**
     * to Hide or show the total amount text view.
     */
    private void hideTotalAmountTxt(boolean state){

        if(state)
        {
            // Visibility changes only from VISIBLE to GONE, or from GONE to VISIBLE below, so an
            // INVISIBLE view stays as it is.
            if(totalAmountTxt.getVisibility() == View.VISIBLE)
                totalAmountTxt.setVisibility(View.GONE);

        }
        else
        {
            if(totalAmountTxt.getVisibility() == View.GONE)
                totalAmountTxt.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager can call this before onCreateView; the tip field is then null, so only the
        // flag is stored.
        super.setUserVisibleHint(isVisibleToUser);
        myIsVisibleToUser = isVisibleToUser;

        if (myIsVisibleToUser) {

            if (getActivity() != null && editTextTip != null && !editTextTip.isFocused()) {
                editTextTip.requestFocus();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests focus now that the view exists, if the page was already marked visible.
        setUserVisibleHint(myIsVisibleToUser);
    }
}
