/*
 * Computes how a card fee, surcharge or discount splits across a payment and keeps the result in
 * BaseActivity's static fields. It reads the base, tip, tax and cash-advance amounts there as
 * strings and parses them with Utils.getDoubleValue. FeeManager's fee-type string picks the
 * branch, and the results are written back as strings. The four methods that take a FeeCallBack
 * call getData("") once their writes are done, so the receiver can read the new fields. The total,
 * taxable-amount and predicate helpers read those same fields back, and the clear methods reset
 * groups of them, so each result depends on which calculate or clear call ran last.
 */
package com.bellera.app.top.uilayer.breakup;

import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.fee.FeeCallBack;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.tax.TaxManager;
import com.bellera.app.top.uilayer.tip.TipManager;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;

public class BreakUpManager {

    /**
     * BreakUpManager object
     */
    private static BreakUpManager breakUpManager = null;

    /**
     * Method used to get instance of BreakUpManager
     *
     * @return BreakUpManager Instance of BreakUpManager
     */
    public static BreakUpManager getInstance() {
        // Built on the first call and handed back unchanged afterwards. The class has no other
        // field, so every result comes from the arguments and from what BaseActivity holds at the
        // time of the call.
        if (breakUpManager == null) {
            breakUpManager = new BreakUpManager();
        }
        return breakUpManager;
    }

    /**
     * Returns the fee a tip choice would produce and writes nothing to BaseActivity. The fee type
     * picks the FeeManager calculator, and that type's own on-tip flag decides whether the tip
     * joins the base. Example: base 40.00 and tip 6.00 with type "1" and getFeeOnTip true sends
     * 46.00 to getCalculatedFee; with the flag false it sends 40.00. A null manager, an
     * unavailable fee, a blank type or an unlisted type returns 0.0.
     */
    public double getFeeOnTipPreparation(FeeManager feeManager, double baseAmount, double tipAmount) {
        if (feeManager != null && feeManager.feeIsAvailable()) {

            // checkStringValue runs before every equals so a blank or missing type never reaches
            // the comparisons. Types "1" and "6" share one calculation.
            if (Utils.checkStringValue(feeManager.getFeeType()) && (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6"))) {
                return feeManager.getFeeOnTip() ? feeManager.getCalculatedFee(baseAmount + tipAmount) : feeManager.getCalculatedFee(baseAmount);
            }

            // Surcharge on Credit Card
            else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equals("2")) {
                // For type "2" a value is returned only while BaseActivity has a transaction
                // title. With a null title, control leaves the chain and the method returns the
                // final 0.0.
                if (BaseActivity.getTransactionTitle() != null) {
                    return feeManager.getSurChargeOnTip() ? feeManager.getCalculatedSurChargeCredit(baseAmount + tipAmount) : feeManager.getCalculatedSurChargeCredit(baseAmount);
                }
            }

            // DTI
            else if (Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equals("3")) {
                return feeManager.getDTIOnTip() ? feeManager.getCalculatedDTIFee(baseAmount + tipAmount) : feeManager.getCalculatedDTIFee(baseAmount);
            }

            else {
                // Reached for an available fee whose type is none of 1, 2, 3 or 6. It only logs,
                // and the result stays 0.0.
                Utils.logPrint('V', "Fee not available");
            }
        }
        return 0.0;
    }

    /**
     * Types "1" and "6" ask canRemoveLabel and type "2" asks merchantCanRemoveSurCharge. Every
     * other type, type "3" included, returns false, as do the null, unavailable and blank-type
     * cases.
     */
    public boolean canRemoveFee(FeeManager feeManager) {
        // return false if feeManager is null or no fee is available
        if (feeManager == null || !feeManager.feeIsAvailable() || !Utils.checkStringValue(feeManager.getFeeType())) return false;

        if (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6")) {
            return feeManager.canRemoveLabel();
        }

        else if (feeManager.getFeeType().equals("2")) {
            return feeManager.merchantCanRemoveSurCharge();
        }

        return false;
    }

    /**
     * Uses the same dispatch as canRemoveFee, but asks FeeManager about password protection: types
     * "1" and "6" use the general check and type "2" uses the surcharge check.
     */
    public boolean passwordProtectionIsAvailable(FeeManager feeManager) {
        // return false if feeManager is null or no fee is available
        if (feeManager == null || !feeManager.feeIsAvailable() || !Utils.checkStringValue(feeManager.getFeeType())) return false;

        else if (feeManager.getFeeType().equals("1") || feeManager.getFeeType().equals("6")) {
            return feeManager.passwordProtectionIsAvailable();
        }

        else if (feeManager.getFeeType().equals("2")) {
            return feeManager.passwordProtectionIsAvailForSurCharge();
        }

        return false;
    }

    /**
     * Builds a dollar display string in four steps: String.valueOf, then TipManager's tipPadding,
     * then Utils formatting, then the Constants.DOLLAR_SIGN prefix. For example, 4.5 enters the
     * padding step as "4.5". Several methods below store this result in fee and tax fields, so
     * those fields can hold a prefixed display string instead of a bare number.
     */
    public String prepareDisplayAmount(double cardAmount) {
        String totalCardAmount = Utils.getFormattedStringNumber(TipManager.getInstance().tipPadding(String.valueOf(cardAmount)));
        return Constants.DOLLAR_SIGN + totalCardAmount;
    }

    /**
     * Defaults to true. Only types "4", "7" and "8" defer to canShowBreakUp; a null manager, a
     * null type or any other type returns true. Writing the literal first in "4".equals keeps a
     * null type from throwing.
     */
    public boolean canShowBreakUpAmt(FeeManager feeManager)
    {
        if(feeManager!=null)
        {
            if("4".equals(feeManager.getFeeType()) || "7".equals(feeManager.getFeeType()) || "8".equals(feeManager.getFeeType()))
            {
                return feeManager.canShowBreakUp();
            }
        }

        return true;
    }

    /**
     * The below method calculates the fee break-up for a credit card payment
     * according to the fee type and stores it in BaseActivity
     * @param feeManager
     * @param callBack
     */
    public void calculateCreditCardFee(FeeManager feeManager, FeeCallBack callBack) {
        // All four amounts are parsed once, on entry. Later writes inside this method, such as the
        // tax replacement in case "8", do not change the values used in the rest of the
        // calculation.
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());

        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTax());

        if (feeManager != null) {
            // A switch on a String throws NullPointerException when getFeeType() is null, so a
            // non-null manager must carry a type. feeIsAvailable is not consulted here; the branch
            // depends on the type alone.
            switch (feeManager.getFeeType()) {
                case "1":
                case "6":
                    // In percentage mode each portion gets its own calculation, so the lines can
                    // be shown separately. Example: base 100 and tip 10, with fee on tip but not
                    // on tax, gives a base fee from 100, a tip fee from 10 and both tax fees 0.0.
                    if (feeManager.feeByPercent()) { // multiply by %
                        double baseFee = feeManager.getCalculatedFee(orgBaseAmount);
                        double tipFee = feeManager.getFeeOnTip() ? feeManager.getCalculatedFee(orgTipAmount) : 0.0;
                        double localTaxFeeFee = 0.0;
                        double stateTaxFee = 0.0;

                        if (feeManager.getFeeOnTax()) {
                            localTaxFeeFee = feeManager.getCalculatedFee(orgLocalTaxAmount);
                            stateTaxFee = feeManager.getCalculatedFee(orgStateTaxAmount);
                        }

                        // Custom Label
                        if (feeManager.showFeeLabel()) {
                            double totFee = baseFee + tipFee + localTaxFeeFee + stateTaxFee;
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            // FeeAmount and the label are written only for a valid amount.
                            // Otherwise they keep whatever an earlier call stored, even though the
                            // line fees have just been zeroed.
                            if (Utils.isValidAmount(totFee)) {
                                BaseActivity.setFeeAmount(String.valueOf(totFee));
                                BaseActivity.setCustomFeeLabel(feeManager.getLabelText());
                            }
                        } else {
                            BaseActivity.setBaseFee(String.valueOf(baseFee));
                            BaseActivity.setTipFee(String.valueOf(tipFee));
                            BaseActivity.setLocalTaxFee(String.valueOf(localTaxFeeFee));
                            BaseActivity.setStateTaxFee(String.valueOf(stateTaxFee));
                            BaseActivity.setFeeAmount("0.00");
                            BaseActivity.setCustomFeeLabel("");
                        }

                    }

                    else { // Flat Fee
                        // Flat mode charges once on a combined amount. Example: base 50, tip 5
                        // with fee on tip, local tax 2 and state tax 1 with fee on tax gives
                        // calculateOn 58 and a single getCalculatedFee(58) call.
                        double calculateOn = orgBaseAmount;

                        if (feeManager.getFeeOnTip()) { calculateOn += orgTipAmount; }

                        if (feeManager.getFeeOnTax()) { calculateOn += orgLocalTaxAmount + orgStateTaxAmount; }

                        double flatFee = feeManager.getCalculatedFee(calculateOn);

                        // Custom Label
                        if (feeManager.showFeeLabel()) {
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");

                            if (Utils.isValidAmount(flatFee)) {
                                BaseActivity.setFeeAmount(String.valueOf(flatFee));
                                BaseActivity.setCustomFeeLabel(feeManager.getLabelText());
                            }
                        } else {
                            // Without a custom label, the one flat fee is shown on the base line
                            // and the other three lines are zeroed.
                            BaseActivity.setBaseFee(String.valueOf(flatFee));
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            BaseActivity.setFeeAmount("0.00");
                            BaseActivity.setCustomFeeLabel("");
                        }
                    }
                    // The callback runs only after every field for this type is written, so the
                    // receiver sees consistent values. The argument is always an empty string.
                    callBack.getData("");
                    break;

                case "2":
                    // The credit surcharge uses its own calculator and its own on-tip flag. Taxes
                    // never enter the surcharge, so both tax-fee lines are always "0.00" in this
                    // case.
                    if (feeManager.feeByPercent()) {
                        double baseSurCharge = feeManager.getCalculatedSurChargeCredit(orgBaseAmount);
                        double tipSurCharge = 0.0;

                        if (feeManager.getSurChargeOnTip()) {
                            tipSurCharge = feeManager.getCalculatedSurChargeCredit(orgTipAmount);
                        }

                        // Custom Label
                        if (feeManager.showSurChargeLabelForCredit()) {
                            double totFee = baseSurCharge + tipSurCharge;
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");

                            if (Utils.isValidAmount(totFee)) {
                                BaseActivity.setFeeAmount(String.valueOf(totFee));
                                BaseActivity.setCustomFeeLabel(feeManager.getSurChargeDisplayLabelForCredit());
                            }
                        } else {
                            BaseActivity.setBaseFee(String.valueOf(baseSurCharge));
                            BaseActivity.setTipFee(String.valueOf(tipSurCharge));
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            BaseActivity.setFeeAmount("0.00");
                            BaseActivity.setCustomFeeLabel("");
                        }
                    }
                    else { // Flat Fee
                        double calculateOn = orgBaseAmount;

                        if (feeManager.getSurChargeOnTip()) {
                            calculateOn += orgTipAmount;
                        }

                        double flatSurCharge = feeManager.getCalculatedSurChargeCredit(calculateOn);

                        // Custom Label
                        if (feeManager.showSurChargeLabelForCredit()) {
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            if (Utils.isValidAmount(flatSurCharge)) {
                                BaseActivity.setFeeAmount(String.valueOf(flatSurCharge));
                                BaseActivity.setCustomFeeLabel(feeManager.getSurChargeDisplayLabelForCredit());
                            }
                        } else {
                            BaseActivity.setBaseFee(String.valueOf(flatSurCharge));
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            BaseActivity.setFeeAmount("0.00");
                            BaseActivity.setCustomFeeLabel("");
                        }
                    }
                    callBack.getData("");
                    break;

                case "3":
                    // A credit DTI fee has only the single labelled FeeAmount shape; there is no
                    // per-line variant. This path also sets the discount label and resets the
                    // discount value to "0.00", so a value stored by calculateDTIFeeAndDisc or
                    // calculateDiscount is cleared here.
                    if (feeManager.feeByPercent()) {
                        double baseDTIFee = feeManager.getCalculatedDTIFee(orgBaseAmount);
                        double tipDTIFee = 0.0;

                        if (feeManager.getDTIOnTip()) {
                            tipDTIFee = feeManager.getCalculatedDTIFee(orgTipAmount);
                        }

                        // Custom Label
                        double totFee = baseDTIFee + tipDTIFee;
                        BaseActivity.setBaseFee("0.00");
                        BaseActivity.setTipFee("0.00");
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
                        BaseActivity.setDiscValue("0.00");

                        // When the total is not a valid amount, FeeAmount and the label keep their
                        // previous values while the line fees and discount are reset.
                        if (Utils.isValidAmount(totFee)) {
                            BaseActivity.setFeeAmount(String.valueOf(totFee));
                            BaseActivity.setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
                        }
                    }
                    else { // Flat Fee
                        // The flat DTI base adds the tip only under getDTIOnTip; taxes are never
                        // included.
                        double calculateOn = orgBaseAmount;
                        if (feeManager.getDTIOnTip()) {
                            calculateOn += orgTipAmount;
                        }

                        double flatDTIFee = feeManager.getCalculatedDTIFee(calculateOn);

                        // Custom Label
                        BaseActivity.setBaseFee("0.00");
                        BaseActivity.setTipFee("0.00");
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
                        BaseActivity.setDiscValue("0.00");

                        if (Utils.isValidAmount(flatDTIFee)) {
                            BaseActivity.setFeeAmount(String.valueOf(flatDTIFee));
                            BaseActivity.setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
                        }
                    }
                    callBack.getData("");
                    break;

                // Types "4" and "7" only have a percentage branch and use the uncapped calculator.
                // When feeByPercent is false, no field is written, the earlier values stay, and
                // only the callback runs.
                case "4":
                case "7":
                    if (feeManager.feeByPercent()) {
                        double baseFee = feeManager.getCalculatedFeeWithOutCap(orgBaseAmount);
                        Utils.logPrint('E', "baseFee-" + baseFee);
                        Utils.logPrint('E', "is custom tip added-" + BaseActivity.isCustomTipAdded());

                        double tipFee = 0.0;
                        if (feeManager.getFeeOnTip()) {
                            tipFee = feeManager.getCalculatedFeeWithOutCap(orgTipAmount);
                            Utils.logPrint('E', "tipFee-" + tipFee);

                            // When the tip fee is not meant for its own line, it is folded into
                            // the base fee. Example: base fee 3.00 and tip fee 0.30 become base
                            // fee 3.30 and tip fee 0.0. The isValidAmount check leaves a tip fee
                            // that is not a valid amount on its own line untouched.
                            if(!feeManager.displayFeeonTipinTipLine() && Utils.isValidAmount(tipFee)){
                                baseFee = displayTipOnBaseAmount(baseFee , tipFee);
                                tipFee = 0.0;
                            }

                        }
                        Utils.logPrint('E' , "baseFee final-" + baseFee);
                        BaseActivity.setBaseFee(String.valueOf(baseFee));
                        BaseActivity.setTipFee(String.valueOf(tipFee));
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        BaseActivity.setFeeAmount("0.00");
                        BaseActivity.setCustomFeeLabel("");
                    }
                    callBack.getData("");
                    break;

                // Type "5" always produces one labelled FeeAmount. Its tax portions depend on
                // getTaxOnFee, not on the getFeeOnTax flag that types "1" and "6" use.
                case "5":
                    if (feeManager.feeByPercent()) {
                        double baseFee = feeManager.getCalculatedFeeWithOutCap(orgBaseAmount);
                        double tipFee = feeManager.getFeeOnTip() ? feeManager.getCalculatedFeeWithOutCap(orgTipAmount) : 0.0;

                        double localTaxFeeFee = 0.0;
                        double stateTaxFee = 0.0;

                        if (feeManager.getTaxOnFee()) { // tax on fee
                            localTaxFeeFee = feeManager.getCalculatedFeeWithOutCap(orgLocalTaxAmount);
                            stateTaxFee = feeManager.getCalculatedFeeWithOutCap(orgStateTaxAmount);
                        }

                        double totFee = baseFee + tipFee + localTaxFeeFee + stateTaxFee;

                        // Custom Label
                        BaseActivity.setBaseFee("0.00");
                        BaseActivity.setTipFee("0.00");
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        if (Utils.isValidAmount(totFee)) {
                            BaseActivity.setFeeAmount(String.valueOf(totFee));
                            BaseActivity.setCustomFeeLabel(feeManager.getLabelText());
                        }
                        // The disclaimer percentage is written even when the total was not a valid
                        // amount. It is set to an empty string when isShowDisclaimerForRP is
                        // false.
                        BaseActivity.setAppliedFeeForDisclaimer(feeManager.isShowDisclaimerForRP() ? feeManager.getAppliedFeePercentage() : "");
                    }
                    callBack.getData("");
                    break;

                // Type "8" picks its base fee one of three ways: from the stored card and cash
                // totals, from calculateCardPrice, or from the uncapped percentage.
                case "8":
                    if (feeManager.feeByPercent()) {
                        double baseFee;
                        if (feeManager.isSimpleDiscountEnabled()) {
                            // Both totals must be valid to use the difference. Example: cash total
                            // 100.00 and card total 104.00 give a base fee of 4.00, and
                            // orgBaseAmount becomes 100.00, which after this point only reaches
                            // the log. If either total is missing, calculateCardPrice is applied
                            // to the actual amount instead.
                            if (Utils.isValidAmount(BaseActivity.getTotalCashAmount()) && Utils.isValidAmount(BaseActivity.getCardTotalAmount())) {
                                // card fee is the difference between the card total and the cash total
                                orgBaseAmount = Utils.getDoubleValue(BaseActivity.getTotalCashAmount());
                                baseFee = Utils.getDoubleValue(BaseActivity.getCardTotalAmount()) - orgBaseAmount;
                            } else {
                                baseFee = feeManager.calculateCardPrice(orgBaseAmount);
                            }
                        } else {
                            baseFee = feeManager.getCalculatedFeeWithOutCap(orgBaseAmount);
                        }

                        Utils.logPrint('I', "baseAmountD-" + orgBaseAmount);
                        Utils.logPrint('I', "baseFee-" + baseFee);
                        // Only the base fee, FeeAmount and label are set here; TipFee is not
                        // touched. A tip fee stored earlier by calculateTCDTipFee therefore
                        // survives this call.
                        BaseActivity.setBaseFee(String.valueOf(baseFee));
                        BaseActivity.setFeeAmount("0.00");
                        BaseActivity.setCustomFeeLabel("");

                        // Local Tax
                        if (Utils.isValidAmount(BaseActivity.getLocalTax()) && !Utils.isValidAmount(BaseActivity.getLocalTaxFee())
                                && feeManager.isSimpleDiscountEnabled()) {
                            // This block needs three things: a local tax, no valid local tax fee
                            // yet, and simple discount enabled. Requiring no existing local tax
                            // fee stops a repeat call from deriving a new fee from a local tax
                            // that this block has already reduced.
                            Utils.logPrint('I', "BaseActivity.getLocalTaxForCash()-" + BaseActivity.getLocalTaxForCash());
                            double localTaxDisc;

                            // When a cash local tax exists, the fee is the difference. Example:
                            // local tax 8.40 and cash local tax 8.00 store
                            // prepareDisplayAmount(0.40). Otherwise calculateSimpleDiscount gives
                            // the discounted tax, and the stored fee is calculateCardPrice applied
                            // to that discounted value.
                            if(Utils.isValidAmount(BaseActivity.getLocalTaxForCash())){
                                localTaxDisc = Utils.getDoubleValue(BaseActivity.getLocalTaxForCash());
                                BaseActivity.setLocalTaxFee(prepareDisplayAmount(orgLocalTaxAmount - localTaxDisc));
                            }else {
                                localTaxDisc = feeManager.calculateSimpleDiscount(orgLocalTaxAmount);
                                BaseActivity.setLocalTaxFee(prepareDisplayAmount(feeManager.calculateCardPrice(localTaxDisc)));
                            }

                            Utils.logPrint('I', "localTaxD-" + localTaxDisc);
                            Utils.logPrint('I', "localtaxfee-" + BaseActivity.getLocalTaxFee());
                            // After this, LocalTax holds the discounted amount and LocalTaxFee
                            // holds the card-side part. getTotalCardAmountInTCD adds the two back
                            // together.
                            BaseActivity.setLocalTax(String.valueOf(localTaxDisc));
                        }

                        // State Tax
                        if (Utils.isValidAmount(BaseActivity.getStateTax()) && !Utils.isValidAmount(BaseActivity.getStateTaxFee())
                                && feeManager.isSimpleDiscountEnabled()) {
                            // Applies the same three guards and the same two ways of deriving the
                            // fee to the state tax, using the cash state tax when it is a valid
                            // amount.
                            Utils.logPrint('I', "BaseActivity.getStateTaxForCash()-" + BaseActivity.getStateTaxForCash());
                            double stateTaxDisc;

                            if(Utils.isValidAmount(BaseActivity.getStateTaxForCash())){
                                stateTaxDisc = Utils.getDoubleValue(BaseActivity.getStateTaxForCash());
                                BaseActivity.setStateTaxFee(prepareDisplayAmount(orgStateTaxAmount - stateTaxDisc));
                            }else {
                                stateTaxDisc = feeManager.calculateSimpleDiscount(orgStateTaxAmount);
                                BaseActivity.setStateTaxFee(prepareDisplayAmount(feeManager.calculateCardPrice(stateTaxDisc)));
                            }

                            Utils.logPrint('I', "stateTaxD-" + stateTaxDisc);
                            Utils.logPrint('I', "statetaxfee-" + BaseActivity.getStateTaxFee());
                            // StateTax is overwritten last, after the fee has been derived from
                            // the original state amount that was read on entry.
                            BaseActivity.setStateTax(String.valueOf(stateTaxDisc));
                        }
                    }

                    // For type "8" with feeByPercent false, nothing is written; only the callback
                    // runs.
                    callBack.getData("");
                    break;
                // For an unknown type, every BaseActivity field keeps its value and the callback
                // still runs.
                default:
                    callBack.getData("");
                    break;
            }
        }
        else {
            // For a null manager, no field changes; the callback is still called so the caller can
            // continue.
            Utils.logPrint('E', "feeManager is empty");
            callBack.getData("");
        }
    }

    /**
     * The below method calculates the fee break-up for a debit card payment
     * according to the fee type and stores it in BaseActivity
     * @param feeManager
     * @param isItRTO
     * @param callBack
     */
    public void calculateDebitCardFee(FeeManager feeManager, boolean isItRTO, FeeCallBack callBack) {

        // Reads the same four amounts as the credit path, once on entry, before the type is
        // examined.
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());

        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTax());

        if (feeManager != null) {
            switch (feeManager.getFeeType()) {
                case "1":
                case "6":
                    // Types "1" and "6" apply to debit only when feeApplicableForDebit is true.
                    // Otherwise clearNAFees zeroes every fee field and blanks the disclaimer. The
                    // applicable branch mirrors the credit calculation line for line.
                    if (feeManager.feeApplicableForDebit()) {
                        if (feeManager.feeByPercent()) { // multiply by %
                            double baseFee = feeManager.getCalculatedFee(orgBaseAmount);
                            double tipFee = feeManager.getFeeOnTip() ? feeManager.getCalculatedFee(orgTipAmount) : 0.0;
                            double localTaxFeeFee = 0.0;
                            double stateTaxFee = 0.0;

                            if (feeManager.getFeeOnTax()) {
                                localTaxFeeFee = feeManager.getCalculatedFee(orgLocalTaxAmount);
                                stateTaxFee = feeManager.getCalculatedFee(orgStateTaxAmount);
                            }

                            // Custom Label
                            if (feeManager.showFeeLabel()) {
                                double totFee = baseFee + tipFee + localTaxFeeFee + stateTaxFee;
                                BaseActivity.setBaseFee("0.00");
                                BaseActivity.setTipFee("0.00");
                                BaseActivity.setLocalTaxFee("0.00");
                                BaseActivity.setStateTaxFee("0.00");
                                if (Utils.isValidAmount(totFee)) {
                                    BaseActivity.setFeeAmount(String.valueOf(totFee));
                                    BaseActivity.setCustomFeeLabel(feeManager.getLabelText());
                                }
                            } else {
                                BaseActivity.setBaseFee(String.valueOf(baseFee));
                                BaseActivity.setTipFee(String.valueOf(tipFee));
                                BaseActivity.setLocalTaxFee(String.valueOf(localTaxFeeFee));
                                BaseActivity.setStateTaxFee(String.valueOf(stateTaxFee));
                                BaseActivity.setFeeAmount("0.00");
                                BaseActivity.setCustomFeeLabel("");
                            }

                        }
                        else { // Flat Fee
                            double calculateOn = orgBaseAmount;

                            if (feeManager.getFeeOnTip()) {
                                calculateOn += orgTipAmount;
                            }

                            if (feeManager.getFeeOnTax()) {
                                calculateOn += orgLocalTaxAmount + orgStateTaxAmount;
                            }

                            double flatFee = feeManager.getCalculatedFee(calculateOn);

                            // Custom Label
                            if (feeManager.showFeeLabel()) {
                                BaseActivity.setBaseFee("0.00");
                                BaseActivity.setTipFee("0.00");
                                BaseActivity.setLocalTaxFee("0.00");
                                BaseActivity.setStateTaxFee("0.00");
                                if (Utils.isValidAmount(flatFee)) {
                                    BaseActivity.setFeeAmount(String.valueOf(flatFee));
                                    BaseActivity.setCustomFeeLabel(feeManager.getLabelText());
                                }
                            } else {
                                BaseActivity.setBaseFee(String.valueOf(flatFee));
                                BaseActivity.setTipFee("0.00");
                                BaseActivity.setLocalTaxFee("0.00");
                                BaseActivity.setStateTaxFee("0.00");
                                BaseActivity.setFeeAmount("0.00");
                                BaseActivity.setCustomFeeLabel("");
                            }
                        }
                    }
                    else { clearNAFees(); }
                    callBack.getData("");
                    break;

                case "2":
                    // feeByPercentMerchant picks the branch, but both branches call
                    // getCalculatedSurChargeDebit on the base alone, so tip and taxes never count.
                    // A result that is not a valid amount stores null in FeeAmount rather than
                    // keeping the old value.
                    if (feeManager.feeByPercentMerchant()) {
                        double baseSurCharge = feeManager.getCalculatedSurChargeDebit(orgBaseAmount);

                        BaseActivity.setBaseFee("0.00");
                        BaseActivity.setTipFee("0.00");
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        if (Utils.isValidAmount(baseSurCharge)) {
                            BaseActivity.setFeeAmount(String.valueOf(baseSurCharge));
                        } else {
                            BaseActivity.setFeeAmount(null);
                        }

                    }
                    else { // Flat Fee
                        double flatSurCharge = feeManager.getCalculatedSurChargeDebit(orgBaseAmount);

                        BaseActivity.setBaseFee("0.00");
                        BaseActivity.setTipFee("0.00");
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        if (Utils.isValidAmount(flatSurCharge)) {
                            BaseActivity.setFeeAmount(String.valueOf(flatSurCharge));
                        } else {
                            BaseActivity.setFeeAmount(null);
                        }
                    }
                    // The debit surcharge label is set after either branch, including when
                    // FeeAmount was just set to null.
                    BaseActivity.setCustomFeeLabel(feeManager.getSurChargeDisplayLabelForDebit());
                    callBack.getData("");
                    break;

                case "3":
                    // Unlike the credit DTI path, the fee label is applied after both branches,
                    // whether or not the amount was valid. An invalid amount leaves the previous
                    // FeeAmount in place.
                    if (feeManager.feeApplicableForDebit()) {
                        if (feeManager.feeByPercent()) {
                            double baseDTIFee = feeManager.getCalculatedDTIFee(orgBaseAmount);
                            double tipDTIFee = feeManager.getDTIOnTip() ? feeManager.getCalculatedDTIFee(orgTipAmount) : 0.0;

                            // Custom Label
                            double totFee = baseDTIFee + tipDTIFee;
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
                            BaseActivity.setDiscValue("0.00");

                            if (Utils.isValidAmount(totFee)) {
                                BaseActivity.setFeeAmount(String.valueOf(totFee));
                            }
                        }
                        else { // Flat Fee
                            double calculateOn = orgBaseAmount;
                            if (feeManager.getDTIOnTip()) {
                                calculateOn += orgTipAmount;
                            }

                            double flatDTIFee = feeManager.getCalculatedDTIFee(calculateOn);

                            // Custom Label
                            BaseActivity.setBaseFee("0.00");
                            BaseActivity.setTipFee("0.00");
                            BaseActivity.setLocalTaxFee("0.00");
                            BaseActivity.setStateTaxFee("0.00");
                            BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
                            BaseActivity.setDiscValue("0.00");

                            if (Utils.isValidAmount(flatDTIFee)) {
                                BaseActivity.setFeeAmount(String.valueOf(flatDTIFee));
                            }
                        }
                        BaseActivity.setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
                    }
                    else { clearNAFees(); }

                    callBack.getData("");
                    break;

                case "4":
                case "7":
                case "8":
                    // Types "4", "7" and "8" share the uncapped percentage calculation. A
                    // non-percentage setup writes nothing and only triggers the callback.
                    if (feeManager.feeByPercent()) {
                        double baseFee = feeManager.getCalculatedFeeWithOutCap(orgBaseAmount);
                        double tipFee = 0.0;

                        if (feeManager.getFeeOnTip()) {

                            // For type "8" with a custom tip, tipFee stays 0.0. Every other type
                            // in this group calculates a tip fee whenever the fee applies to tips.
                            if(feeManager.getFeeType().equalsIgnoreCase("8") && BaseActivity.isCustomTipAdded()){
                                // TCD fee mode with a custom tip: no fee is calculated on the tip amount
                            }else {
                                tipFee = feeManager.getCalculatedFeeWithOutCap(orgTipAmount);
                            }

                            Utils.logPrint('E', "tipFee-" + tipFee);

                            // Folds the tip fee into the base fee, as on the credit path, when it
                            // is not shown on the tip line.
                            if(!feeManager.displayFeeonTipinTipLine() && Utils.isValidAmount(tipFee)){
                               baseFee = displayTipOnBaseAmount(baseFee , tipFee);
                               tipFee = 0.0;
                            }

                        }
                        BaseActivity.setBaseFee(String.valueOf(baseFee));
                        BaseActivity.setTipFee(String.valueOf(tipFee));
                        BaseActivity.setLocalTaxFee("0.00");
                        BaseActivity.setStateTaxFee("0.00");
                        BaseActivity.setFeeAmount("0.00");
                        BaseActivity.setCustomFeeLabel("");
                    }

                    callBack.getData("");
                    break;

                default:
                    callBack.getData("");
                    break;
            }
        }
        else {
            Utils.logPrint('E', "feeManager is empty");
            callBack.getData("");
        }
    }

    /**
     * The below method is used to calculate Fee and Discount details
     * @param feeManager object of fee manager
     * @param callBack callBack of function to get result of fee calculation
     */
    public void calculateDTIFeeAndDisc(FeeManager feeManager, boolean isItRTO, FeeCallBack callBack) {

        // Stores the fee and the discount together. The fee uses base plus tip when the DTI
        // applies to tips, while the discount is always taken from the base alone. Example: base
        // 80 and tip 12 with DTI on tip compute the fee from 92 and the discount from 80.
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());

        if (feeManager != null)
        {
            if (feeManager.getFeeType().equals("3"))
            {
                // Fee
                double orgFeeAmount;
                if (feeManager.getDTIOnTip()) {
                    orgFeeAmount = feeManager.getCalculatedDTIFee(orgBaseAmount + orgTipAmount);
                } else {
                    orgFeeAmount = feeManager.getCalculatedDTIFee(orgBaseAmount);
                }

                double orgDiscAmount = feeManager.getCalculatedDTIDisc(orgBaseAmount);

                BaseActivity.setBaseFee("0.00");
                BaseActivity.setTipFee("0.00");
                BaseActivity.setLocalTaxFee("0.00");
                BaseActivity.setStateTaxFee("0.00");
                // An invalid fee leaves the earlier FeeAmount and label in place, but the discount
                // value and its label are written in every type "3" call.
                if (Utils.isValidAmount(orgFeeAmount)) {
                    BaseActivity.setFeeAmount(String.valueOf(orgFeeAmount));
                    BaseActivity.setCustomFeeLabel(feeManager.getDTIDisplayLabelForFee());
                }

                BaseActivity.setDiscValue(String.valueOf(orgDiscAmount));
                BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            }
            else {
                // For any other type, the fee and discount are reset and both labels set to null;
                // the four line-fee fields are left as they were.
                BaseActivity.setFeeAmount("0.00");
                BaseActivity.setDiscValue("0.00");
                BaseActivity.setCustomFeeLabel(null);
                BaseActivity.setDiscLabel(null);
            }
        }
        // The callback runs in every case, including a null manager where nothing is changed.
        callBack.getData("");
    }

    /**
     * The below method is used to calculate discount details
     * @param feeManager object of fee manager
     * @param callBack callBack of function to get result of fee calculation
     */
    public void calculateDiscount(FeeManager feeManager, boolean isItRTO, FeeCallBack callBack) {

        // Touches only the two discount fields. Fee fields are never modified, so an earlier fee
        // break-up stays in place.
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());

        if (feeManager != null) {
            if (feeManager.getFeeType().equals("3")){

                BaseActivity.setDiscValue(String.valueOf(feeManager.getCalculatedDTIDisc(orgBaseAmount)));
                BaseActivity.setDiscLabel(feeManager.getDTIDisplayLabelForDisc());
            }
            else {
                BaseActivity.setDiscValue("0.00");
                BaseActivity.setDiscLabel(null);
            }
        }
        callBack.getData("");
    }

    /**
     * Zeroes all five fee fields and blanks the label and the disclaimer. Tax amounts, tip amounts
     * and the discount are not changed. The debit path calls this when a fee type does not apply
     * to debit.
     */
    public void clearNAFees() {
        BaseActivity.setBaseFee("0.00");
        BaseActivity.setTipFee("0.00");
        BaseActivity.setLocalTaxFee("0.00");
        BaseActivity.setStateTaxFee("0.00");

        BaseActivity.setFeeAmount("0.00");
        BaseActivity.setCustomFeeLabel("");

        BaseActivity.setAppliedFeeForDisclaimer("");
    }

    /**
     * Clears the same fee fields as clearNAFees and also nulls both tax amounts, both tax labels
     * and the disclaimer. Together these cover every field that
     * checkEBTNonApplicableDataIsAvailableOrNot tests, so that check is false after this call.
     */
    public void clearNADataForEBT()
    {
        BaseActivity.setBaseFee("0.00");
        BaseActivity.setTipFee("0.00");
        BaseActivity.setLocalTaxFee("0.00");
        BaseActivity.setStateTaxFee("0.00");
        BaseActivity.setFeeAmount("0.00");
        BaseActivity.setCustomFeeLabel("");

        BaseActivity.setLocalTax(null);
        BaseActivity.setStateTax(null);
        BaseActivity.setLocalTaxLabel(null);
        BaseActivity.setStateTaxLabel(null);
        BaseActivity.setAppliedFeeForDisclaimer(null);
    }

    /**
     * Sets tax amounts, tax labels and tax fees to null. Base fee, tip fee and FeeAmount are not
     * touched.
     */
    public void clearTaxData()
    {
        BaseActivity.setLocalTax(null);
        BaseActivity.setStateTax(null);
        BaseActivity.setLocalTaxLabel(null);
        BaseActivity.setStateTaxLabel(null);
        BaseActivity.setLocalTaxFee(null);
        BaseActivity.setStateTaxFee(null);
    }

    /**
     * Adds everything charged on the card. Example: base 100, tip 10, local tax 2, state tax 3,
     * fees 4 and cash back 20 give 139.
     */
    public double getTotalAmount() {
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());
        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTax());
        double orgCashBackAmount = Utils.getDoubleValue(BaseActivity.getCashAdvance());

        Utils.logPrint('E', "amount list - base- " + orgBaseAmount + " tip- " + orgTipAmount + " local tax- " + orgLocalTaxAmount + " state tax - " + orgStateTaxAmount + " cash back - " + orgCashBackAmount);

        return orgBaseAmount + orgTipAmount + orgLocalTaxAmount + orgStateTaxAmount + getTotalFee() + orgCashBackAmount;
    }

    /**
     * Uses the cash-side tax fields instead of the regular ones and leaves out fees and cash
     * advance. Example: base 50, tip 5, cash local 1 and cash state 2 give 58.
     */
    public double getCashTotalAmount() {
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());
        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTaxForCash());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTaxForCash());
        double orgCashBackAmount = Utils.getDoubleValue(BaseActivity.getCashAdvance());

        return orgBaseAmount + orgTipAmount + orgLocalTaxAmount + orgStateTaxAmount;
    }

    public double getCashDiscountAmount()
    {
        // The base is the total cash amount when that is valid; otherwise it falls back to the
        // cash discount amount. Tip and the regular taxes are added, while fees and cash advance
        // are left out.
        double orgBaseAmount = Utils.isValidAmount(BaseActivity.getTotalCashAmount()) ? Utils.getDoubleValue(BaseActivity.getTotalCashAmount()) : Utils.getDoubleValue(BaseActivity.getCashDiscAmount());
        Utils.logPrint('I' , "TCD getCashDiscountAmount base getTotalCashAmount : " + BaseActivity.getTotalCashAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());
        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTax());
        double orgCashBackAmount = Utils.getDoubleValue(BaseActivity.getCashAdvance());

        return orgBaseAmount + orgTipAmount + orgLocalTaxAmount + orgStateTaxAmount;
    }

    /**
     * Uses the same fields as getTotalAmount minus the fees and the cash advance, so it reads the
     * regular taxes rather than the cash-side ones.
     */
    public double getCashTotalAmountMop() {
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());
        double orgLocalTaxAmount = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double orgStateTaxAmount = Utils.getDoubleValue(BaseActivity.getStateTax());
        double orgCashBackAmount = Utils.getDoubleValue(BaseActivity.getCashAdvance());

        return orgBaseAmount + orgTipAmount  + orgLocalTaxAmount + orgStateTaxAmount;
    }

    /**
     * Adds only the base fee to the actual amount; tip, taxes and the other fee lines are left
     * out.
     */
    public double getMSRPAmount() {
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgBaseFee = Utils.getDoubleValue(BaseActivity.getBaseFee());
        double orgTipFee = Utils.getDoubleValue(BaseActivity.getTipFee());
        return orgBaseAmount + orgBaseFee;
    }

    /**
     * Adds all five fee fields. The calculate methods fill either the line fees or FeeAmount, and
     * summing both covers either shape.
     */
    public double getTotalFee() {
        double orgBaseFee = Utils.getDoubleValue(BaseActivity.getBaseFee());
        double orgTipFee = Utils.getDoubleValue(BaseActivity.getTipFee());
        double orgLocalTaxFee = Utils.getDoubleValue(BaseActivity.getLocalTaxFee());
        double orgStateTaxFee = Utils.getDoubleValue(BaseActivity.getStateTaxFee());
        double totalFee = Utils.getDoubleValue(BaseActivity.getFeeAmount());

        Utils.logPrint('E', "fee list - base- "+ orgBaseFee + " tip- " + orgTipFee + " local tax- " + orgLocalTaxFee + " state tax - " + orgStateTaxFee + " total fee - " + totalFee);

        // The sum passes through Utils.getFormattedDoubleNumber and is parsed back, so the result
        // carries that formatting's precision instead of raw floating-point noise.
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(orgBaseFee + orgTipFee + orgLocalTaxFee + orgStateTaxFee + totalFee));
    }

    /**
     * Depends on BaseActivity's summed amount already including the fee. Example: summed amount
     * 105 and fee 5 give 100.
     */
    public double getTotalWithOutFee() {
        return Utils.getDoubleValue(BaseActivity.getSummedAmount()) - getTotalFee();
    }

    /**
     * Example: summed amount 110, fee 5, local tax 2 and state tax 3 give 100.
     */
    public double getTotalWithOutFeeAndTax() {
        double summedAmount = Utils.getDoubleValue(BaseActivity.getSummedAmount());
        double localTax = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double stateTax = Utils.getDoubleValue(BaseActivity.getStateTax());
        return summedAmount - getTotalFee() - ( localTax + stateTax);
    }

    /**
     * Taxes are not included, and the stored discount is subtracted. Example: base 100, cash
     * advance 20, tip 10, fee 3 and discount 5 give 128.
     */
    public double getTotalWithAppliedDiscount() {
        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double orgTipAmount = Utils.getDoubleValue(BaseActivity.getTipAmount());
        double totalDisc = Utils.getDoubleValue(BaseActivity.getDiscValue());

        return orgBaseAmount + Utils.getDoubleValue(BaseActivity.getCashAdvance()) + orgTipAmount + getTotalFee() - totalDisc;
    }

    /**
     * With fee on tax, the base fee joins the taxable amount. Example: base 100 and base fee 4
     * give 104; otherwise the result is 100.
     */
    public double getTaxableAmountForCCCAndRP(boolean isFeeApplicableForTax) {

        double orgBaseAmount = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double baseFee = Utils.getDoubleValue(BaseActivity.getBaseFee());

        if (isFeeApplicableForTax) {
           return orgBaseAmount + baseFee; // Tax on fee
        } else {
            return orgBaseAmount;
        }
    }

    public double getTotalWithTip() {
        return Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(BaseActivity.getTipAmount());
    }

    /**
     * Types "4", "5", "7" and "8" let getTaxOnFee decide whether the base fee is taxed. All other
     * types, and a null manager, tax the actual amount alone. A null fee type throws on
     * equalsIgnoreCase.
     */
    public double getTaxableAmount(FeeManager feeManager) {
        double baseTaxAmt = Utils.getDoubleValue(BaseActivity.getActualAmount());

        if (feeManager != null) {
            if (feeManager.getFeeType().equalsIgnoreCase("4")
                    || feeManager.getFeeType().equalsIgnoreCase("5")
                    || feeManager.getFeeType().equalsIgnoreCase("7")
                    || feeManager.getFeeType().equals("8")) {
                baseTaxAmt = getTaxableAmountForCCCAndRP(feeManager.getTaxOnFee());
            }
        }
        return baseTaxAmt;
    }

    /**
     * True if any fee field or either tax amount holds a valid amount, meaning there is still
     * something clearNADataForEBT would reset.
     */
    public boolean checkEBTNonApplicableDataIsAvailableOrNot()
    {
        return Utils.isValidAmount(BaseActivity.getFeeAmount()) || Utils.isValidAmount(BaseActivity.getBaseFee())
                || Utils.isValidAmount(BaseActivity.getTipFee()) || Utils.isValidAmount(BaseActivity.getLocalTaxFee())
                || Utils.isValidAmount(BaseActivity.getStateTaxFee()) || Utils.isValidAmount(BaseActivity.getLocalTax())
                || Utils.isValidAmount(BaseActivity.getStateTax());
    }

    /**
     * Makes the same test as the EBT check but leaves the two tax amounts out, so it is true only
     * when some fee value is present.
     */
    public boolean isAlreadyFeeApplied() {
        return Utils.isValidAmount(BaseActivity.getFeeAmount()) || Utils.isValidAmount(BaseActivity.getBaseFee())
                || Utils.isValidAmount(BaseActivity.getTipFee()) || Utils.isValidAmount(BaseActivity.getLocalTaxFee())
                || Utils.isValidAmount(BaseActivity.getStateTaxFee());
    }

    /**
     * Types "1", "3" and "6" return true when the fee does not apply to debit. Type "2" always
     * returns true. Every other type, a null manager and an unavailable fee return false.
     */
    public boolean checkDebitFeeToDisplay(FeeManager feeManager) {
        if (feeManager != null && feeManager.feeIsAvailable()) {
            switch (feeManager.getFeeType()) {
                case "1":
                case "3":
                case "6":
                    return !feeManager.feeApplicableForDebit();
                case "2":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * True only for an available fee of type "1", "2" or "3"; everything else returns false.
     */
    public boolean canEnableEnterBtn(FeeManager feeManager) {
        if (feeManager != null && feeManager.feeIsAvailable()
                && (feeManager.getFeeType().equalsIgnoreCase("1")
                        || feeManager.getFeeType().equalsIgnoreCase("2")
                        || feeManager.getFeeType().equalsIgnoreCase("3")
                )
           ) {
            return true;
        }

        return false;
    }

    public void setCashApplicableData(){ // Moves the cash tax values into the tax fields and clears the cash fields

        // Each tax moves only when its cash value is non-blank and a valid amount. The cash field
        // is then emptied so the value cannot be moved a second time.
        if(Utils.checkStringValue(BaseActivity.getLocalTaxForCash()) && Utils.isValidAmount(BaseActivity.getLocalTaxForCash())){
            BaseActivity.setLocalTax(BaseActivity.getLocalTaxForCash());
            BaseActivity.setLocalTaxForCash("");
        }

        if(Utils.checkStringValue(BaseActivity.getStateTaxForCash()) && Utils.isValidAmount(BaseActivity.getStateTaxForCash())){
            BaseActivity.setStateTax(BaseActivity.getStateTaxForCash());
            BaseActivity.setStateTaxForCash("");
        }
    }

    /**
     * Zeroes local tax, its fee and its cash copy, and blanks the label. The state tax fields are
     * left untouched.
     */
    public void clearNALocalTaxData() {
        BaseActivity.setLocalTaxFee("0.00");
        BaseActivity.setLocalTax("0.00");
        BaseActivity.setLocalTaxForCash("0.00");
        BaseActivity.setLocalTaxLabel("");
    }

    /**
     * Performs the state-tax counterpart of clearNALocalTaxData, leaving the local tax fields
     * untouched.
     */
    public void clearNAStateTaxData() {
        BaseActivity.setStateTaxFee("0.00");
        BaseActivity.setStateTax("0.00");
        BaseActivity.setStateTaxForCash("0.00");
        BaseActivity.setStateTaxLabel("");
    }

    public void calculateTCDTipFee(FeeManager feeManager, Tip tipObj) {
        Utils.logPrint('I' , "TCD calculateTCDTipFee isCustomTipAdded : " + BaseActivity.isCustomTipAdded());

        // A tip of type "1" counts as the default tip. Any other tip, or a null one, is treated as
        // custom once an amount is present.
        if(tipObj!=null && Utils.checkStringValue(tipObj.getTIP_TYP()) && tipObj.getTIP_TYP().equalsIgnoreCase("1")){ // Check its default tip or custom tip

            if(!BaseActivity.isCustomTipAdded()){
                // Expects the stored tip amount to be the undiscounted tip, because the amount is
                // overwritten below with the discounted value.
                double tipD = Utils.getDoubleValue(BaseActivity.getTipAmount());

                double tipFee = 0.0;
                // The discounted tip is formatted and parsed back before subtracting. Example: tip
                // 10.40 with a simple discount result of 10.00 gives a tip fee of 0.40, and the
                // tip amount becomes 10.00.
                double actualTip = Utils.getDoubleValue(Utils.getFormattedDoubleNumber(feeManager.calculateSimpleDiscount(tipD)));
                tipFee = tipD - actualTip;
                Utils.logPrint('I' , "TCD calculatecreditcardFee tipFee : " + tipFee);
                Utils.logPrint('I' , "TCD calculatecreditcardFee tipD : " + tipD);
                Utils.logPrint('I' , "TCD calculatecreditcardFee actualTip : " + actualTip);
                BaseActivity.setTipAmount(String.valueOf((tipD - tipFee )));
                BaseActivity.setTipFee(String.valueOf(tipFee));
                Utils.logPrint('I' , "TCD calculatecreditcardFee gettipamount : " + BaseActivity.getTipAmount());
                Utils.logPrint('I' , "TCD calculatecreditcardFee gettipFee : " + BaseActivity.getTipFee());

            }else {
                // A custom tip carries no tip fee, so any earlier tip fee is zeroed.
                BaseActivity.setTipFee("0.00");
            }

        }else if(Utils.isValidAmount(BaseActivity.getTipAmount())){
            // Marks the tip as custom. From then on, calculateDebitCardFee and reCalculateTCDFee
            // skip the fee on it.
            BaseActivity.setCustomTipAdded(true);
        }
    }

    /**
     * Re-derives the card-side values from the current base and taxes through calculateCardPrice
     * and stores them as dollar display strings. feeManager must not be null.
     */
    public void reCalculateTCDFee(FeeManager feeManager) {
        double baseFee = Utils.getDoubleValue(BaseActivity.getActualAmount());
        double cardAmt = feeManager.calculateCardPrice(baseFee);
        BaseActivity.setBaseFee(getInstance().prepareDisplayAmount(cardAmt));

        double localTax = Utils.getDoubleValue(BaseActivity.getLocalTax());
        double cardLocalTaxAmt = feeManager.calculateCardPrice(localTax);
        BaseActivity.setLocalTaxFee(getInstance().prepareDisplayAmount(cardLocalTaxAmt));

        double stateTax = Utils.getDoubleValue(BaseActivity.getStateTax());
        double cardStateTaxAmt = feeManager.calculateCardPrice(stateTax);
        BaseActivity.setStateTaxFee(getInstance().prepareDisplayAmount(cardStateTaxAmt));

        // The tip line is recalculated only for a non-custom tip; a custom tip keeps its existing
        // tip fee.
        if (!BaseActivity.isCustomTipAdded()) {
            double tipAmt = Utils.getDoubleValue(BaseActivity.getTipAmount());
            double cardTipAmt = feeManager.calculateCardPrice(tipAmt);
            BaseActivity.setTipFee(getInstance().prepareDisplayAmount(cardTipAmt));
        }
    }

    /**
     * Only String arguments are processed. A null value or any other type leaves that tax's fields
     * untouched, and so does a blank string.
     */
    public void setCashPayTax(Object localTax, Object stateTax, Tip tip){
        /*Preparing local tax calculation*/
        if(localTax instanceof String){

            String localTaxStr = (String) localTax;

            if(Utils.checkStringValue(localTaxStr)){
                double localTaxCash = Utils.getDoubleValue(localTaxStr) ;

                // The cash tax is stored as a dollar display string, and its label comes from
                // TaxManager for the given tip.
                BaseActivity.setLocalTaxForCash(getInstance().prepareDisplayAmount(localTaxCash));

                BaseActivity.setLocalTaxLabel(TaxManager.getInstance().getLocalTaxLabel(tip));
            }

        }

        /*Preparing state tax calculation*/

        if(stateTax instanceof String)
        {
            String stateTaxStr = (String) stateTax;

            if(Utils.checkStringValue(stateTaxStr)){

                double stateTaxCash = Utils.getDoubleValue(stateTaxStr);

                // The state tax is handled the same way: the cash value is stored as a display
                // string and the state label is taken from TaxManager.
                BaseActivity.setStateTaxForCash(getInstance().prepareDisplayAmount(stateTaxCash));

                BaseActivity.setStateTaxLabel(TaxManager.getInstance().getStateTaxLabel(tip));

            }
        }
    }

    public boolean isDualPricingFeeMode(FeeManager feeManager){

        // True only for an available fee of type "7"; a null manager or a blank type returns
        // false.
        if(feeManager != null && feeManager.feeIsAvailable() && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("7") ){
            return true;
        }

        return false;
    }


    public boolean isTCDFeeMode(FeeManager feeManager) {
        // True only for an available fee of type "8", guarded the same way as
        // isDualPricingFeeMode.
        if (feeManager != null && feeManager.feeIsAvailable() && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equalsIgnoreCase("8")) {
            return true;
        }

        return false;
    }

    public String getTotalCardAmountInTCD(){
        // Adds every amount and its card-side fee, plus tip, tip fee and cash advance. Example:
        // base 100, base fee 4, taxes 8 with tax fees 0.32, tip 10 with tip fee 0.40 and no cash
        // advance give 122.72.
        double cardAmount = Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(BaseActivity.getBaseFee())  + Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(BaseActivity.getLocalTaxFee()) + Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(BaseActivity.getStateTaxFee()) + Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(BaseActivity.getTipFee()) + Utils.getDoubleValue(BaseActivity.getCashAdvance());
        return String.valueOf(cardAmount);
    }

    public String getTotalCardAmountWithTaxInTCD(){
        // Leaves out the tip, the tip fee and the cash advance, so only base and taxes with their
        // fees remain.
        double cardAmount = Utils.getDoubleValue(BaseActivity.getActualAmount()) + Utils.getDoubleValue(BaseActivity.getBaseFee())  + Utils.getDoubleValue(BaseActivity.getLocalTax()) + Utils.getDoubleValue(BaseActivity.getLocalTaxFee()) + Utils.getDoubleValue(BaseActivity.getStateTax()) + Utils.getDoubleValue(BaseActivity.getStateTaxFee());
        return String.valueOf(cardAmount);
    }

    public double getTotalTipAmt() {
        // Returns the tip with its fee. Example: tip 10.00 and tip fee 0.40 give 10.40.
        return Utils.getDoubleValue(BaseActivity.getTipAmount()) + Utils.getDoubleValue(BaseActivity.getTipFee());
    }

    public double getTotalWithoutTip() {
        // Subtracts the tip and its fee from the summed amount. Example: summed amount 122.72 and
        // total tip 10.40 give 112.32.
        return Utils.getDoubleValue(BaseActivity.getSummedAmount()) - getTotalTipAmt();
    }

    public void clearTipData() {
        // Zeroes the tip amount and tip fee but leaves the custom-tip flag as it is.
        BaseActivity.setTipAmount("0.00");
        BaseActivity.setTipFee("0.00");
    }

    /**
     * Used when the tip fee is merged into the base line. The caller then sets the tip fee to 0.0
     * so the amount is not counted twice.
     */
    private double displayTipOnBaseAmount(double baseFee, double tipFee) {
        baseFee += tipFee;
        return baseFee;
    }
}
