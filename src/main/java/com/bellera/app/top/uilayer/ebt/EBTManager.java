/*
 * Builds the EBT dialogs of a payment flow: a confirmation pop-up whose text says which taxes,
 * fees and discounts are or are not applied under EBT, and a picker for food, cash or
 * cash-advance. The code keeps no amounts of its own; it reads and rewrites the shared static
 * values in BaseActivity and asks BreakUpManager for totals. openEBTConfirmation fills its
 * PopUpDialog through setNAFeeData, which branches on the FeeManager fee type. getEBTFee returns
 * similar text as a string and rewrites the summed amount with getFinalAmount, setDTIFee and
 * resetTaxes, which must run after the values they clear have been read. choiceAlertForEBT reports
 * the picked type, or a timeout after 20 seconds, through a StatusCallBack.
 */
package com.bellera.app.top.uilayer.ebt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeCallBack;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

public class EBTManager {

    /**
     * Created on the first getInstance call and reused after that; the class holds no instance
     * state, so every caller gets the same behaviour.
     */
    private static EBTManager ebtManager;
    /**
     * Passed to FeeCallBack.getData when the confirmation dialog's life time runs out;
     * ACTION_CONFIRM below is passed when OK is pressed.
     */
    public static final String ACTION_TIME_OUT = "timeOut";
    public static final String ACTION_CONFIRM = "confirm";

    public static EBTManager getInstance() {
        if (ebtManager == null) {
            ebtManager = new EBTManager();
        }
        return ebtManager;
    }

    /**
     * The context is cast to Activity on the next lines, so a non-Activity context throws
     * ClassCastException. The dialog cannot be cancelled, so it ends through the OK button or its
     * life time, and each of these reports through feeCallBack.
     */
    public void openEBTConfirmation(Context context, FeeManager feeManager, String paymentMode, FeeCallBack feeCallBack) {
        int colorPrimary = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.primary));

        popUpDialog.setAlertBackgroundColor(colorPrimary);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setHighLightNeutralBtn(true);
        // With cancelling off, the user cannot close the dialog without one of the two reported
        // outcomes.
        popUpDialog.setCancellable(false);
        popUpDialog.setTitle(context.getResources().getString(R.string.confirmation),
                context.getResources().getColor(R.color.white), colorPrimary);
        // Content is filled before the dialog is shown, except for fee type "3", where it is set
        // inside the calculateDiscount callback.
        setNAFeeData(context, popUpDialog, feeManager);

        // The lifeTimeEnded argument is ignored; expiry after ScreenTimeOut.SCREEN_TIME_OUT always
        // maps to ACTION_TIME_OUT.
        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, lifeTimeEnded -> feeCallBack.getData(ACTION_TIME_OUT));

        // Only the neutral button is given text above, so the positive and negative handlers are
        // left empty.
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                feeCallBack.getData(ACTION_CONFIRM);
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Builds the dialog text and rewrites BaseActivity's summed amount. With no FeeManager, or no
     * fee available, it goes to the tax-only branch at the end. Fee types other than those in the
     * switch set no content and clear nothing. Most branches finish with clearNADataForEBT, and
     * type "3" uses clearTaxData, so the tax and fee values are used up by one call.
     */
    private void setNAFeeData(Context context, PopUpDialog popUpDialog, FeeManager feeManager) {
        String labelContent = "";
        String confirmContent = "";
        String labelText = "";
        String feeTxt = "Fee ";
        // Created only to ask whether the payment type was the user's choice.
        LocalSpinConnector localSpinConnector = new LocalSpinConnector();
        if (feeManager != null && feeManager.feeIsAvailable()) {
            switch (feeManager.getFeeType()) {
                case "2":
                case "1":
                case "5":
                    Utils.logPrint('E', "fee type 1,2,5");
                    // When no non-applicable data is present, the else branch lists only the taxes
                    // and the new amount.
                    if (BreakUpManager.getInstance().checkEBTNonApplicableDataIsAvailableOrNot()) {
                        // In spin mode without pin pad, when the payment type is not the user's
                        // choice, only the fee line is shown, followed by the recomputed summed
                        // amount appended below.
                        if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode() && !localSpinConnector.isPaymentTypeUserChoice()) {
                            // Uses BaseActivity's fee amount, not BreakUpManager's total fee, and
                            // replaces any earlier text.
                            String convertFee = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()));
                            labelText = "Fee " + Constants.DOLLAR_SIGN + convertFee + "\n";
                            labelText = labelText + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";
                        } else {
                            // A tax line needs both a valid amount and a non-empty label. The
                            // local tax starts the text and the state tax is appended, e.g. "City
                            // Tax $" plus the formatted 1.25, then a space.
                            if (Utils.isValidAmount(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                                labelText = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + " ";
                            }
                            if (Utils.isValidAmount(BaseActivity.getStateTax()) && Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                                labelText += BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()))) + " ";
                            }
                            // This fee line uses BreakUpManager's total fee and falls back to the
                            // "Fee " label. The "%s %s " format then gives two spaces before the
                            // amount.
                            if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {
                                String convertFee = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                                labelContent = String.format("%s %s ", Utils.checkStringValue(BaseActivity.getFeeLabel()) ? BaseActivity.getFeeLabel() : feeTxt, convertFee);
                                labelText += labelContent;
                            }

                            labelText += " " + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";

                        }
                    } else {
                        if (Utils.isValidAmount(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                            labelText = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + " ";
                        }
                        if (Utils.isValidAmount(BaseActivity.getStateTax()) && Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                            labelText += BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()))) + " ";
                        }

                        labelText += " " + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";
                    }
                    // The tip is recomputed from the actual amount and the selected percent before
                    // getTotalWithTip is read.
                    if (Utils.isValidAmount(BaseActivity.getTipPercentSelected())) {
                        BaseActivity.setTipAmount(String.valueOf(TipManager.getInstance().getTipRate(Utils.getDoubleValue(BaseActivity.getActualAmount()), BaseActivity.getTipPercentSelected())));
                    }
                    // The new total is stored globally and also ends the message text.
                    BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip()));
                    labelText += BaseActivity.getSummedAmount();
                    popUpDialog.setContent(labelText, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

                    // Runs only after the text has read every tax and fee value it needs.
                    BreakUpManager.getInstance().clearNADataForEBT();
                    break;

                case "3":
                    // In this mode labelText stays empty, so the non-applicable sentence at the
                    // check below is skipped.
                    if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                        // The fee text is built here but not shown for this mode
                        String convertFee = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()));
                        String feeText = "Fee " + Constants.DOLLAR_SIGN + convertFee;
                    } else {

                        if (Utils.isValidAmount(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                            labelText = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + " ";
                        }

                        if (Utils.isValidAmount(BaseActivity.getStateTax()) && Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                            labelText += BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()))) + " ";
                        }
                    }

                    // The "not applicable" sentence is added only when some tax text was built,
                    // with a newline on each side.
                    if (Utils.checkStringValue(labelText)) {
                        labelText += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode) + "\n";
                    }

                    // Copied into a local that is never reassigned, because the lambda cannot
                    // capture labelText, which is reassigned.
                    String taxNotApplicableText = labelText;
                    // The summed amount, the discount line and the dialog content are all set
                    // inside this callback. The content therefore depends on calculateDiscount
                    // invoking it.
                    BreakUpManager.getInstance().calculateDiscount(feeManager, false, displaySetter -> {

                        BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithAppliedDiscount()));

                        // The discount label and value come from BaseActivity; the value is
                        // stripped of its dollar sign and parsed, so it must be numeric.
                        String totalAmount = BaseActivity.getDiscLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getDiscValue()))) + " " + context.getResources().getString(R.string.is_applicable_for_ebt_mode_your_new_amt) + " ";

                        popUpDialog.setContent(taxNotApplicableText + totalAmount + BaseActivity.getSummedAmount(), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

                        // This branch clears only the tax data, not the data that
                        // clearNADataForEBT clears.
                        BreakUpManager.getInstance().clearTaxData();

                        return null;
                    });

                    break;

                case "4":
                case "7":
                    // Cases "4" and "7" build into confirmContent. If this check fails,
                    // confirmContent stays empty and the dialog shows empty content.
                    if (BreakUpManager.getInstance().checkEBTNonApplicableDataIsAvailableOrNot()) {
                        // This branch appends the summed amount as already stored, without
                        // recomputing it.
                        if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode() && !localSpinConnector.isPaymentTypeUserChoice()) {
                            String convertFee = BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getFeeAmount()));
                            confirmContent = "Fee " + Constants.DOLLAR_SIGN + convertFee + "\n";
                            confirmContent = confirmContent + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " " + BaseActivity.getSummedAmount();
                        } else {
                            if (Utils.isValidAmount(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                                labelText = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + " ";
                            }

                            if (Utils.isValidAmount(BaseActivity.getStateTax()) && Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                                labelText += BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()))) + " ";
                            }


                            if (BreakUpManager.getInstance().isAlreadyFeeApplied()) {
                                String convertFee = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalFee());
                                labelContent = String.format("%s %s ", Utils.checkStringValue(BaseActivity.getFeeLabel()) ? BaseActivity.getFeeLabel() : feeTxt, convertFee);
                                labelText += labelContent;
                            }

                            labelText += " " + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";


                            // Here the new amount is the total without fee and tax, unlike the
                            // total with tip used for types 1, 2 and 5.
                            BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFeeAndTax()));
                            confirmContent += labelText + BaseActivity.getSummedAmount();

                        }
                    }
                    popUpDialog.setContent(confirmContent, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

                    BreakUpManager.getInstance().clearNADataForEBT();


                    break;

                case "8":
                    // If this check fails, labelText stays empty and the dialog content is empty.
                    if (BreakUpManager.getInstance().checkEBTNonApplicableDataIsAvailableOrNot()) {
                        String calculatedFeeAmount = Utils.getFormattedStringNumber(String.valueOf(BreakUpManager.getInstance().getTotalFee()));

                        if (Utils.isValidAmount(calculatedFeeAmount)) {
                            // The formatted fee total fills the placeholder in the
                            // discount_appied_txn text.
                            labelText = context.getResources().getString(R.string.discount_appied_txn, calculatedFeeAmount) + "\n";
                        }

                        // Either tax is enough here, and labels are not checked. Amounts go
                        // through prepareDisplayAmount instead of the dollar sign plus a formatted
                        // number.
                        if (Utils.isValidAmount(BaseActivity.getLocalTax()) || Utils.isValidAmount(BaseActivity.getStateTax())) {

                            if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
                                labelText += BaseActivity.getLocalTaxLabel() + " " + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getLocalTax())) + " ";
                            }

                            if (Utils.isValidAmount(BaseActivity.getStateTax())) {
                                labelText += BaseActivity.getStateTaxLabel() + " " + BreakUpManager.getInstance().prepareDisplayAmount(Utils.getDoubleValue(BaseActivity.getStateTax())) + " ";
                            }
                            labelText += " " + context.getResources().getString(R.string.is_not_applicable_for_this_txn);
                        }
                        // The tip is refreshed the same way as for types 1, 2 and 5 before the
                        // total with tip is read.
                        if (Utils.isValidAmount(BaseActivity.getTipPercentSelected())) {
                            BaseActivity.setTipAmount(String.valueOf(TipManager.getInstance().getTipRate(Utils.getDoubleValue(BaseActivity.getActualAmount()), BaseActivity.getTipPercentSelected())));
                        }
                        BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithTip()));
                        labelText += "\n" + context.getResources().getString(R.string.new_txn_amt_is) + " " + BaseActivity.getSummedAmount();
                    }
                    popUpDialog.setContent(labelText, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

                    BreakUpManager.getInstance().clearNADataForEBT();
                    break;

            }
        } else {
            // Without an available fee, only taxes are listed, and the new amount is the total
            // without fee and tax.
            if (Utils.isValidAmount(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getLocalTaxLabel())) {
                labelText = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + " ";
            }

            if (Utils.isValidAmount(BaseActivity.getStateTax()) && Utils.checkStringValue(BaseActivity.getStateTaxLabel())) {
                labelText += BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()))) + " ";
            }

            labelText += " " + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";

            BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFeeAndTax()));

            labelText += BaseActivity.getSummedAmount();
            popUpDialog.setContent(labelText, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));

            BreakUpManager.getInstance().clearNADataForEBT();
        }
    }

    /**
     * Returns null, and changes nothing, when no branch applies: no applied fee, not type "3", and
     * not both taxes present. The fee branch rewrites the summed amount and then clears the fee
     * and the taxes. Type "3" goes to setDTIFee, which sets its own totals.
     */
    public static String getEBTFee(Context context, FeeManager feeManager) {
        String label = null;
        // getFeeType is null-checked before equalsIgnoreCase so a missing type skips this branch
        // instead of throwing.
        if (feeManager != null && feeManager.getFeeType() != null && !feeManager.getFeeType().equalsIgnoreCase("3") && BreakUpManager.getInstance().isAlreadyFeeApplied()) {
            // In spin mode without pin pad, only the fee line is built, whatever taxes are stored.
            if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                label = "Fee " + Constants.DOLLAR_SIGN;
                label += Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount())));
                label += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";
            } else if (Utils.checkStringValue(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getStateTax())) {
                String fee = "";
                // The fee line needs a non-default fee amount. Its label comes from BaseActivity,
                // or else from feeManager when a fee or surcharge label is to be shown. Otherwise
                // fee stays empty and only the taxes appear.
                if (Utils.checkStringValue(BaseActivity.getFeeAmount()) && !BaseActivity.getFeeAmount().equalsIgnoreCase(Constants.DEFAULT_AMOUNT)) {
                    if (Utils.checkStringValue(BaseActivity.getFeeLabel())) {
                        fee = BaseActivity.getFeeLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount()))) + "\n ";
                    } else if (feeManager.showFeeLabel() || feeManager.showSurChargeLabelForCredit()) {
                        fee = feeManager.getLabelText() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount()))) + "\n ";
                    }
                }

                String taxLabel = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + "\n" +
                        BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax())));
                label = fee + taxLabel;
                label += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt);
            } else {
                String fee = Utils.checkStringValue(BaseActivity.getFeeLabel()) ? BaseActivity.getFeeLabel() : "Fee";
                label = fee + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount())));
                label += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt) + " ";
            }
            // getFinalAmount reads the fee and taxes, so it must run before they are cleared.
            // After clearing, it would subtract nothing and leave the summed amount unchanged.
            BaseActivity.setSummedAmount(getFinalAmount());
            BaseActivity.setFeeAmount(null);
            resetTaxes();
        } else if (feeManager != null && feeManager.getFeeType() != null && feeManager.getFeeType().equalsIgnoreCase("3")) {

            label = setDTIFee(context, feeManager);

        } else if (Utils.checkStringValue(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getStateTax())) {
            String taxLabel = BaseActivity.getLocalTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + "\n" +
                    BaseActivity.getStateTaxLabel() + " " + Constants.DOLLAR_SIGN + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax())));
            label = taxLabel;
            label += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode_your_new_amt);
            BaseActivity.setSummedAmount(getFinalAmount());
            resetTaxes();
        }
        return label;
    }

    /**
     * Subtracts the fee, and both taxes when both are set, from the stored summed amount. It then
     * pads the result through TipManager.tipPadding, formats it and prefixes the dollar sign.
     * Example: summed $110.00, fee $3.00, local $2.00 and state $5.00 give 110 - 3 - 7 = 100. It
     * throws NumberFormatException when the summed amount, without its dollar sign, does not
     * parse.
     */
    public static String getFinalAmount() {

        double actualAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getSummedAmount()));
        // A missing fee counts as 0.
        double fee = Utils.checkStringValue(BaseActivity.getFeeAmount()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount())) : 0;
        double total = actualAmount - fee;

        // Taxes are subtracted only when both are present; one tax alone is ignored.
        if (Utils.checkStringValue(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getStateTax())) {
            double localTax = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()));
            double stateTax = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax()));
            total = total - (localTax + stateTax);
        }
        String padAmount = Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(total)));
        padAmount = Constants.DOLLAR_SIGN + padAmount;
        return padAmount;

    }

    /**
     * Computes the DTI fee and discount without building any text, and stores the discounted total
     * as the summed amount inside the callback.
     */
    public static void setSpinEBTDTI(FeeManager feeManager) {
        BreakUpManager.getInstance().calculateDTIFeeAndDisc(feeManager, false, displaySetter -> {
            BaseActivity.setSummedAmount(BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithAppliedDiscount()));
            return null;
        });
    }

    /**
     * Recomputes the discount and fee from the actual amount and stores them with the new summed
     * amount. It then returns the tax and discount text, clearing the taxes between the two steps.
     */
    private static String setDTIFee(Context context, FeeManager feeManager) {

        double actualAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getActualAmount()));
        double tipAmount = 0;
        // An empty tip counts as 0.
        if (Utils.checkStringValue(BaseActivity.getTipAmount())) {
            tipAmount = Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getTipAmount()));
        }

        BaseActivity.setDiscValue(String.valueOf(feeManager.getCalculatedDTIDisc(actualAmount)));
        BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());

        // The fee includes the tip only when getDTIOnTip is set. The summed amount below still
        // adds the full tip either way.
        if (feeManager.getDTIOnTip()) {
            BaseActivity.setFeeAmount(String.valueOf(BreakUpManager.getInstance().getFeeOnTipPreparation(feeManager, actualAmount, tipAmount)));
        } else {
            BaseActivity.setFeeAmount(String.valueOf(BreakUpManager.getInstance().getFeeOnTipPreparation(feeManager, actualAmount, 0)));
        }

        // Re-reads the strings just stored, with 0 when empty. Example: actual 100, tip 10, fee 3
        // and discount 4 give 109.
        double fee = Utils.checkStringValue(BaseActivity.getFeeAmount()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getFeeAmount())) : 0;
        double disc = Utils.checkStringValue(BaseActivity.getDiscValue()) ? Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getDiscValue())) : 0;
        double summedAmount = actualAmount + tipAmount + fee - disc;
        BaseActivity.setSummedAmount(Constants.DOLLAR_SIGN + Utils.getFormattedStringNumber(String.valueOf(summedAmount)));
        Utils.logPrint('I', "EBTManager setDTIFee SummedAmount : " + BaseActivity.getSummedAmount());
        String label = "";
        // Tax lines here carry no dollar sign and appear only when both taxes are set.
        if (Utils.checkStringValue(BaseActivity.getLocalTax()) && Utils.checkStringValue(BaseActivity.getStateTax())) {
            label = BaseActivity.getLocalTaxLabel() + " " + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getLocalTax()))) + "\n" +
                    BaseActivity.getStateTaxLabel() + " " + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getStateTax())));
            label += "\n" + context.getResources().getString(R.string.is_or_not_applicable_for_ebt_mode) + "\n";
        }
        // Must come after the tax text above, because afterwards the tax values are null.
        resetTaxes();
        // The discount line is always appended; with no tax text, the label begins with a newline.
        label += "\n" + BaseActivity.getDiscLabel() + " " + Constants.DOLLAR_SIGN + " " + Utils.getFormattedDoubleNumber(Double.parseDouble(Utils.getAmountWithoutDollarSign(BaseActivity.getDiscValue())));
        label += " " + context.getResources().getString(R.string.is_applicable_for_ebt_mode_your_new_amt) + " ";
        return label;
    }

    /**
     * Sets both tax amounts and both labels to null, so later presence checks see them as unset.
     */
    public static void resetTaxes() {
        BaseActivity.setLocalTax(null);
        BaseActivity.setStateTax(null);
        BaseActivity.setLocalTaxLabel(null);
        BaseActivity.setStateTaxLabel(null);
    }

    /**
     * Reports "ebt_food", "ebt_cash" or "ebt_cash_advance" on a row click. On timeout it reports
     * "ebt_food" when isSelectDefault is set, else Constants.TIMEOUT. The cash-advance row is
     * hidden unless isEbtCashAdvance is true.
     */
    public static void choiceAlertForEBT(Activity activity, boolean isEbtCashAdvance, boolean isSelectDefault, StatusCallBack callBack) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog;
        View mView = activity.getLayoutInflater().inflate(R.layout.alert_type_for_ebt, null);
        LinearLayoutCompat ebtFood = mView.findViewById(R.id.ebt_food_linear);
        LinearLayoutCompat ebtCash = mView.findViewById(R.id.ebt_cash_linear);
        LinearLayoutCompat ebtCashAdvance = mView.findViewById(R.id.ebt_cash_adv_linear);
        final AppCompatTextView timerTxt = mView.findViewById(R.id.textViewTime);

        if (!isEbtCashAdvance) {
            ebtCashAdvance.setVisibility(View.GONE);
        }

        alertDialog = alert.create();
        // Counts down 20 seconds in 1-second ticks. Integer division shows whole seconds, e.g.
        // 19998 ms left shows " 19 S".
        CountDownTimer timer = new CountDownTimer(20000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                timerTxt.setText(" " + millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                // Acts only while the activity is alive and the dialog is still showing.
                if (!activity.isFinishing() && alertDialog.isShowing()) {
                    if (isSelectDefault) {
                        callBack.getStatus("ebt_food");
                    } else {
                        callBack.getStatus(Constants.TIMEOUT);
                    }
                    // Any exception from dismiss is logged, not rethrown, so the status already
                    // reported stands.
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                }
            }
        }.start();

        // Each row cancels the timer first, so onFinish cannot report a second status, then
        // dismisses, then reports its choice.
        ebtFood.setOnClickListener(v -> {
            if (timer != null) {
                timer.cancel();
            }
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            callBack.getStatus("ebt_food");
        });

        ebtCash.setOnClickListener(v -> {
            if (timer != null) {
                timer.cancel();
            }
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            callBack.getStatus("ebt_cash");
        });

        ebtCashAdvance.setOnClickListener(v -> {
            if (timer != null) {
                timer.cancel();
            }
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
            callBack.getStatus("ebt_cash_advance");
        });


        alertDialog.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        // Setting the dialog non-cancellable on the back key's release, before the event reaches
        // the dialog's own handling, keeps back from closing it. Only a row or the timer then ends
        // it.
        alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {  // only the BACK key is handled
                if (event.getAction() == KeyEvent.ACTION_UP) { // react on key release only, not on key down as well
                    alertDialog.setCancelable(false);
                }
            }
            return false; // let the event propagate
        });


        // The view, the window animation and the transparent background are set before show, so
        // the first display already uses them.
        alertDialog.setView(mView);
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        // Shows the dialog only when the activity is not finishing and the dialog is not already
        // on screen.
        if (!activity.isFinishing() && !alertDialog.isShowing())
            alertDialog.show();

    }

}
