/*
 * Loads one Fee record from the local database through DAO and answers fee, surcharge and discount
 * questions from it: which options are on for a given FEE_TYPE code, and how much to charge or
 * deduct for an amount. getInstance starts the load with a BackgroundDBTask, and the record is
 * stored in a static field only when onPostExecute receives a Fee, so every FeeManager reads the
 * last record loaded. Most checks go through feeIsAvailable, which needs a non-null record with
 * FEE equal to "1" and a non-empty FEE_TYPE. The amount calculators read the record directly, so
 * they need it loaded first. Flags are strings compared with "1", and the FEE_PER-style fields
 * choose "1" for a percentage of the amount and "2" for a flat amount.
 */
package com.bellera.app.top.uilayer.fee;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.Fee;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

public class FeeManager {

    /**
     * Static, so it is shared by all instances; it stays null until the first load delivers a Fee.
     */
    private static Fee fee;
    private FeeManager feeManager;
    private Activity mActivity;

    /**
     * Returns a new FeeManager rather than this one, and sets the activity on both. The returned
     * object needs mActivity because getPDCTxt falls back to a string resource through it. The
     * database load is only started here, so the returned object may be used before fee is set.
     */
    public FeeManager getInstance(Activity activity, DAO dao) {
        feeManager = new FeeManager();
        mActivity = activity;
        feeManager.mActivity = activity;
        getFeeInfoFromDB(activity, dao);
        return feeManager;
    }

    /**
     * The result is assigned to the static field only when it is a Fee, so a null or other result
     * leaves any earlier record in place.
     */
    private static void getFeeInfoFromDB(final Activity activity, final DAO dao) {
        new BackgroundDBTask(activity) {

            @Override
            public Object doInBackground() {
                return dao.getFee();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof Fee) {
                    fee = (Fee) object;
                }
            }
        }.execute();
    }

    /**
     * True only when the record exists and CCC_FEE_TIP_LINE is exactly "1". It does not depend on
     * FEE or FEE_TYPE, unlike the checks built on feeIsAvailable.
     */
    public boolean displayFeeonTipinTipLine() {
        return fee != null && Utils.checkStringValue(fee.getCCC_FEE_TIP_LINE())
                && fee.getCCC_FEE_TIP_LINE().equals("1") ? true : false;
    }

    /**
     * The gate used by most other methods: the record must exist, FEE must be "1" and FEE_TYPE
     * must be non-empty. This guards later fee.getFEE_TYPE() calls from dereferencing null.
     */
    public boolean feeIsAvailable() {
        return fee != null && Utils.checkStringValue(fee.getFEE()) && fee.getFEE().equals("1")
                && Utils.checkStringValue(fee.getFEE_TYPE()) ? true : false;
    }

    /**
     * Returns an empty string when the fee is not available, so callers can test it with
     * Utils.checkStringValue before comparing codes.
     */
    public String getFeeType() {
        return feeIsAvailable() == true ? fee.getFEE_TYPE() : "";
    }

    /**
     * Covers fee types 1, 4, 5, 6, 7 and 8, but not 2 or 3. APPLY_FEE_TIP is compared without a
     * string check, so the type test must pass before it is read.
     */
    public boolean getFeeOnTip() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("1")
                || fee.getFEE_TYPE().equalsIgnoreCase("6") || fee.getFEE_TYPE().equalsIgnoreCase("4")
                || fee.getFEE_TYPE().equalsIgnoreCase("7") || fee.getFEE_TYPE().equalsIgnoreCase("8")
                || fee.getFEE_TYPE().equalsIgnoreCase("5"))
                && fee.getAPPLY_FEE_TIP().equals("1") ? true : false;
    }

    /**
     * Limited to fee types 4, 7 and 8, and CC_SB must be "1".
     */
    public boolean canShowBreakUp() {
        return feeIsAvailable()
                && (fee.getFEE_TYPE().equalsIgnoreCase("4") || fee.getFEE_TYPE().equalsIgnoreCase("7")
                || fee.getFEE_TYPE().equalsIgnoreCase("8"))
                && Utils.checkStringValue(fee.getCC_SB()) && fee.getCC_SB().equals("1") ? true
                : false;
    }

    /**
     * With FEE_PER "1", the percentage used is the smaller of TX_AMT_PER and FEE_AMOUNT. For 200
     * with 3 and 2.5, that gives 200*2.5/100 = 5. With "2", the result is a percentage capped by
     * the flat FEE_AMOUNT: for 200 with TX_AMT_PER 3 and FEE_AMOUNT 10, it is min(10, 6) = 6. A
     * non-numeric field makes parseInt or parseDouble throw NumberFormatException.
     */
    public double getCalculatedFee(double txAmount) {
        double percentage;
        if (Utils.checkStringValue(fee.getFEE_PER())) {
            int per = Integer.parseInt(fee.getFEE_PER());
            double amt = Double.parseDouble(fee.getTX_AMT_PER());
            double fea = Double.parseDouble(fee.getFEE_AMOUNT());
            if (per == Integer.parseInt("1")) {
                percentage = (txAmount * (Math.min(amt, fea))) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                percentage = Math.min(fea, (txAmount * amt) / 100.0);
            } else {
                percentage = 0;
            }
        } else {
            percentage = 0;
        }
        // The value is formatted by Utils and parsed back, so the caller gets the formatted
        // precision rather than the raw double.
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(percentage));
    }

    /**
     * Same FEE_PER switch as getCalculatedFee, but with no min(): "1" gives
     * txAmount*FEE_AMOUNT/100 (200 at 2.5 gives 5), "2" returns FEE_AMOUNT itself, and anything
     * else gives 0.
     */
    public double getCalculatedFeeWithOutCap(double txAmount) {
        double percentage;
        if (Utils.checkStringValue(fee.getFEE_PER())) {
            int per = Integer.parseInt(fee.getFEE_PER());
            double fea = Double.parseDouble(fee.getFEE_AMOUNT());
            if (per == Integer.parseInt("1")) {
                percentage = (txAmount * fea) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                percentage = fea;
            } else {
                percentage = 0;
            }
        } else {
            percentage = 0;
        }
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(percentage));
    }

    /**
     * Returns exactly what getCalculatedFeeWithOutCap returns for the same amount.
     */
    public double getCalculatedDiscountFee(double txAmount) {
        return getCalculatedFeeWithOutCap(txAmount);
    }

    //True Cash Discount

    /*Amount = Amount / (Percent / 100 + 1)*/
    public double calculateActualAmount(double amount) {
        // Percentage mode divides the fee back out of a fee-inclusive amount. With FEE_AMOUNT 4,
        // 104 / 1.04 = 100. Flat mode subtracts FEE_AMOUNT. Any other FEE_PER, or an empty one,
        // returns 0 rather than the amount. Unlike the calculators above, the result is not passed
        // through the Utils formatting.
        if (Utils.checkStringValue(fee.getFEE_PER())) {
            int per = Integer.parseInt(fee.getFEE_PER());
            double fea = Double.parseDouble(fee.getFEE_AMOUNT());
            if (per == Integer.parseInt("1")) {
                double actualAmount = 0;

                double divider = (fea / 100 + 1);
                Utils.logPrint('I', "TCD calculateActualAmount amount : " + amount);
                Utils.logPrint('I', "TCD calculateActualAmount divider : " + divider);


                actualAmount = amount / divider;

                Utils.logPrint('I', "TCD calculateActualAmount finalizedValue : " + actualAmount);
                return actualAmount;
            }
            else if (per == Integer.parseInt("2")) {
                double actualAmount = 0;
                actualAmount = amount - fea;
                return actualAmount;
            }
        }
        return 0;
    }

    /*Amount = Amount * (1 - (Percent / 100))*/
    public double calculateSimpleDiscount(double amount) {
        // Percentage mode takes the percent straight off the amount. With FEE_AMOUNT 4, 100 * 0.96
        // = 96. Flat mode subtracts FEE_AMOUNT. Other or empty FEE_PER returns 0.
        if (Utils.checkStringValue(fee.getFEE_PER())) {
            int per = Integer.parseInt(fee.getFEE_PER());
            double fea = Double.parseDouble(fee.getFEE_AMOUNT());
            if (per == Integer.parseInt("1")) {
                double SimpleDiscount = 0;
                double divider = (1 - (fea / 100));
                Utils.logPrint('I', "TCD calculateSimpleDiscount amount : " + amount);
                Utils.logPrint('I', "TCD calculateSimpleDiscount divider : " + divider);

                SimpleDiscount = amount * divider;

                Utils.logPrint('I', "TCD calculateSimpleDiscount finalizedValue : " + SimpleDiscount);
                return SimpleDiscount;
            }
            else if (per == Integer.parseInt("2")) {
                double SimpleDiscount = 0;
                SimpleDiscount = amount - fea;
                return SimpleDiscount;
            }
        }
        return 0;
    }

    /*Card Price = Entry Amount / (1 - Percent/100) - EntryAmount*/
    public double calculateCardPrice(double amount) {
        // Returns only the difference added on top of the entered amount, not the full card price.
        // With FEE_AMOUNT 4 and 96 entered, 96/0.96 - 96 = 4, which brings the total back to 100.
        // Flat mode returns FEE_AMOUNT regardless of the amount.
        if (Utils.checkStringValue(fee.getFEE_PER())) {
            int per = Integer.parseInt(fee.getFEE_PER());
            double fea = Double.parseDouble(fee.getFEE_AMOUNT());
            if (per == Integer.parseInt("1")) {
                double cardPrice = 0;
                double divider = (1 - (fea / 100));
                Utils.logPrint('I', "TCD calculateCardPrice amount : " + amount);
                Utils.logPrint('I', "TCD calculateCardPrice divider : " + divider);
                cardPrice = (amount / divider) - amount;
                Utils.logPrint('I', "TCD calculateCardPrice finalizedValue : " + cardPrice);
                return cardPrice;
            }
            else if (per == Integer.parseInt("2")) {
                double cardPrice = 0;
                cardPrice = fea;
                return cardPrice;
            }
        }
        return 0;
    }

    /**
     * Produces text only in percentage mode, by string concatenation of the parsed double.
     * FEE_AMOUNT "2.5" gives "2.5%" and "3" gives "3.0%". Flat mode gives an empty string.
     */
    public String getAppliedFeePercentage() {
        String appliedFeePercentage = "";
        if (fee != null && feeIsAvailable()) {
            if (Utils.checkStringValue(fee.getFEE_PER())) {
                int per = Integer.parseInt(fee.getFEE_PER());
                double fea = Double.parseDouble(fee.getFEE_AMOUNT());
                if (per == Integer.parseInt("1")) {
                    appliedFeePercentage = fea + "%";
                }
            }
        }
        return appliedFeePercentage;
    }

    /**
     * Limited to fee types 1 and 6, and DISCLOSE_FEE_CUS must be "1".
     */
    public boolean showFeeLabel() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getDISCLOSE_FEE_CUS()) && fee.getDISCLOSE_FEE_CUS().equals("1") ? true
                : false;
    }

    /**
     * Same type gate as showFeeLabel, but driven by CF_PRPT instead of DISCLOSE_FEE_CUS.
     */
    public boolean showFeeLabelWhenDiscloseFeeToCustomerIsNo() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getCF_PRPT()) && fee.getCF_PRPT().equals("1") ? true
                : false;
    }

    /**
     * Does its own null and FEE_TYPE checks instead of feeIsAvailable, so the message is returned
     * for types 1 and 6 even when FEE is not "1".
     */
    public String getCashMsgInCreditTxn() {
        return fee != null
                && Utils.checkStringValue(fee.getFEE_TYPE())
                && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getCSH_MSG_IN_CRD()) ? fee.getCSH_MSG_IN_CRD()
                : "";
    }

    /**
     * Mirrors getCashMsgInCreditTxn with CRD_MSG_IN_CSH, including skipping the FEE flag.
     */
    public String getCreditMsgInCashTxn() {
        return fee != null
                && Utils.checkStringValue(fee.getFEE_TYPE())
                && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getCRD_MSG_IN_CSH()) ? fee.getCRD_MSG_IN_CSH()
                : "";
    }

    /**
     * Reads the record directly with no availability check, so it needs a loaded record.
     */
    public String getLabelText() {
        return fee.getDISPLAY_LABEL();
    }

    public boolean canRemoveLabel() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getMERCH_CAN_RM_FEE()) && fee.getMERCH_CAN_RM_FEE().equals("1") ? true
                : false;
    }

    /**
     * The price-adjust flag applies only to fee types 7 and 8.
     */
    public boolean canAdjustPrice() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("8") || fee.getFEE_TYPE().equalsIgnoreCase("7"))
                && Utils.checkStringValue(fee.getADJUST_PRICE())
                && fee.getADJUST_PRICE().equals("1") ? true : false;
    }

    /**
     * The flag for password-protected fee removal applies only to fee types 1 and 6. The adjust
     * variant below covers types 7 and 8.
     */
    public boolean passwordProtectionIsAvailable() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getPASSWORD_PRT_RM_OPTION())
                && fee.getPASSWORD_PRT_RM_OPTION().equals("1") ? true : false;
    }

    public boolean passwordProtectionToAdjustIsAvailable() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("8") || fee.getFEE_TYPE().equalsIgnoreCase("7"))
                && Utils.checkStringValue(fee.getPWD_PR_ADJUST_OPTION())
                && fee.getPWD_PR_ADJUST_OPTION().equals("1") ? true : false;
    }

    /**
     * Goes through getFeeType, which returns "" unless the fee is available, so the string check
     * stops the chain before fee is read when nothing is loaded.
     */
    public boolean isShowDisclaimerForRP() {
        return Utils.checkStringValue(getFeeType())
                && getFeeType().equals("5")
                && Utils.checkStringValue(fee.getRP_SH_DIS())
                && fee.getRP_SH_DIS().equals("1") ? true : false;
    }

    /**
     * Needs a loaded record. A null RP_DIS_TXT becomes an empty string, but an empty one is
     * returned as is.
     */
    public String getDisclaimerTextForRewardPay() {
        return fee.getRP_DIS_TXT() != null ? fee.getRP_DIS_TXT() : "";
    }

    /**
     * Answers whether the active fee type is set to percentage mode. Which field decides depends
     * on the type: FEE_PER for 1 and 4 to 8, SUR_FEE_PER for 2, and D_PER_CR for 3. Unknown types
     * and an unavailable fee give false.
     */
    public boolean feeByPercent() {
        boolean isFeeByPercent = false;
        if (feeIsAvailable()) {
            switch (getFeeType()) {
                case "1":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                    // Integer.parseInt("1") is just 1, so this tests for percentage mode. A
                    // non-numeric field throws NumberFormatException.
                    if (Utils.checkStringValue(fee.getFEE_PER()) && Integer.parseInt(fee.getFEE_PER()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                case "2":
                    if (Utils.checkStringValue(fee.getSUR_FEE_PER()) && Integer.parseInt(fee.getSUR_FEE_PER()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                case "3":
                    if (Utils.checkStringValue(fee.getD_PER_CR()) && Integer.parseInt(fee.getD_PER_CR()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                default:
                    isFeeByPercent = false;
                    break;
            }
        }
        return isFeeByPercent;
    }


    /**
     * Differs from feeByPercent in two ways: type 2 reads SUR_DEBIT_FEE_PER instead of
     * SUR_FEE_PER, and types 4 to 8 fall to default, so they always give false here.
     */
    public boolean feeByPercentMerchant() {
        boolean isFeeByPercent = false;
        if (fee != null && feeIsAvailable()) {
            switch (getFeeType()) {
                case "1":
                    if (Utils.checkStringValue(fee.getFEE_PER()) && Integer.parseInt(fee.getFEE_PER()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                case "2":
                    if (Utils.checkStringValue(fee.getSUR_DEBIT_FEE_PER()) && Integer.parseInt(fee.getSUR_DEBIT_FEE_PER()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                case "3":
                    if (Utils.checkStringValue(fee.getD_PER_CR()) && Integer.parseInt(fee.getD_PER_CR()) == Integer.parseInt("1")) {
                        isFeeByPercent = true;
                    }
                    break;
                default:
                    isFeeByPercent = false;
                    break;
            }
        }
        return isFeeByPercent;
    }

    /**
     * Types 1 and 6 defer to APPLY_FEE_DEBIT_CRD and type 3 defers to SVC_DBT. Types 2, 4, 7 and 8
     * always apply. Type 5 and unknown codes give false.
     */
    public boolean feeApplicableForDebit() {
        boolean applied = false;
        if (feeIsAvailable()) {
            if (Utils.checkStringValue(getFeeType())
                    && (getFeeType().equalsIgnoreCase("1") || getFeeType().equalsIgnoreCase("6"))) {
                applied = Utils.checkStringValue(fee.getAPPLY_FEE_DEBIT_CRD()) && fee.getAPPLY_FEE_DEBIT_CRD().equals("1") ? true : false;
            } else if (Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("3")) {
                applied = Utils.checkStringValue(fee.getSVC_DBT()) && fee.getSVC_DBT().equals("1") ? true : false;
            } else if (Utils.checkStringValue(getFeeType()) && (getFeeType().equalsIgnoreCase("4") || getFeeType().equalsIgnoreCase("7")
                    || getFeeType().equalsIgnoreCase("8"))) {
                applied = true;
            } else if (Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("2")) {
                applied = true;
            }
        }
        return applied;
    }

    /*Fee Percent OR Amount*/
    public double getCalculatedDTIFee(double txAmount) {
        // Reads D_PER_CR and D_AMT_CR with no fee-type or availability check, so it computes a
        // value even when the type is not 3. "1" gives a percentage (200 at 1.5 gives 3), and "2"
        // gives the flat D_AMT_CR.
        double value;
        if (Utils.checkStringValue(fee.getD_PER_CR())) {
            int per = Integer.parseInt(fee.getD_PER_CR());
            double fea = Double.parseDouble(fee.getD_AMT_CR());
            if (per == Integer.parseInt("1")) {
                value = (txAmount * fea) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                value = fea;
            } else {
                value = 0;
            }
        } else {
            value = 0;
        }
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(value));
    }

    /*Disc Percent OR Amount*/
    public double getCalculatedDTIDisc(double txAmount) {
        double percentage;

        // Unlike getCalculatedDTIFee, this is gated on an available fee of type 3, so any other
        // type yields 0. "1" takes D_AMT_DDA percent of the amount, and "2" returns D_AMT_DDA.
        if (feeIsAvailable() && Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("3")
                && Utils.checkStringValue(fee.getD_PER_DDA())) {

            int per = Integer.parseInt(fee.getD_PER_DDA());
            double fea = Double.parseDouble(fee.getD_AMT_DDA());
            if (per == Integer.parseInt("1")) {
                percentage = (txAmount * fea) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                percentage = fea;
            } else {
                percentage = 0;
            }
        } else {
            percentage = 0;
        }
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(percentage));
    }

    /**
     * Returns D_DL_F only for an available type-3 fee. Otherwise it returns an empty string.
     */
    public String getDTIDisplayLabelForFee() {
        return feeIsAvailable() && Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("3")
                && Utils.checkStringValue(fee.getD_DL_F()) ? fee.getD_DL_F() : "";
    }

    public String getDTIDisplayLabelForDisc() {
        return feeIsAvailable() && Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("3")
                && Utils.checkStringValue(fee.getD_DL_D()) ? fee.getD_DL_D() : "";
    }

    /**
     * Checks only availability and D_AFT, not the fee type.
     */
    public boolean getDTIOnTip() {
        return feeIsAvailable() && Utils.checkStringValue(fee.getD_AFT()) && fee.getD_AFT().equals("1") ? true : false;
    }

    /**
     * Same shape as getCalculatedFee, using the surcharge fields. "1" uses the smaller of
     * SR_TX_AMT and SUR_AMOUNT as the percent. "2" computes SR_TX_AMT percent and caps it at
     * SUR_AMOUNT: 100 at 3% with cap 2 gives min(2, 3) = 2.
     */
    public double getCalculatedSurChargeCredit(double txAmount) {
        double percentage;
        if (Utils.checkStringValue(fee.getSUR_FEE_PER())) {
            int per = Integer.parseInt(fee.getSUR_FEE_PER());
            double amt = Double.parseDouble(fee.getSUR_AMOUNT());
            double fea = Double.parseDouble(fee.getSR_TX_AMT());
            if (per == Integer.parseInt("1")) {
                percentage = (txAmount * (Math.min(fea, amt))) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                percentage = Math.min(amt, (txAmount * fea) / 100.0);
            } else {
                percentage = 0;
            }
        } else {
            percentage = 0;
        }

        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(percentage));
    }

    /**
     * Type 2 only, with SUR_DISCLOSE_FEE_CUS equal to "1".
     */
    public boolean showSurChargeLabelForCredit() {
        return feeIsAvailable() && Utils.checkStringValue(getFeeType())
                && getFeeType().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getSUR_DISCLOSE_FEE_CUS())
                && fee.getSUR_DISCLOSE_FEE_CUS().equals("1") ? true : false;
    }

    public String getSurChargeDisplayLabelForCredit() {
        return feeIsAvailable() && Utils.checkStringValue(getFeeType()) && getFeeType().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getSUR_DISPLAY_LABEL_CREDIT()) ? fee.getSUR_DISPLAY_LABEL_CREDIT() : "";

    }

    /**
     * Type 2 only, with APPLY_SUR_TIP equal to "1".
     */
    public boolean getSurChargeOnTip() {
        return feeIsAvailable() && Utils.checkStringValue(getFeeType())
                && getFeeType().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getAPPLY_SUR_TIP()) && fee.getAPPLY_SUR_TIP().equals("1") ? true
                : false;
    }

    /**
     * After feeIsAvailable passes, FEE_TYPE is known to be non-empty, so comparing it directly is
     * enough here.
     */
    public boolean merchantCanRemoveSurCharge() {
        return feeIsAvailable() && fee.getFEE_TYPE().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getSUR_MERCH_CAN_RM_FEE()) && fee.getSUR_MERCH_CAN_RM_FEE().equals("1") ? true
                : false;
    }

    public boolean passwordProtectionIsAvailForSurCharge() {
        return feeIsAvailable() && fee.getFEE_TYPE().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getSUR_PASSWORD_PRT_RM_OPTION())
                && fee.getSUR_PASSWORD_PRT_RM_OPTION().equals("1") ? true : false;
    }

    /**
     * Unlike the credit surcharge, there is no cap: "1" gives SUR_DEBIT_AMOUNT percent of the
     * amount, "2" gives the flat SUR_DEBIT_AMOUNT, and anything else gives 0.
     */
    public double getCalculatedSurChargeDebit(double txAmount) {
        double value;
        if (Utils.checkStringValue(fee.getSUR_DEBIT_FEE_PER())) {
            int per = Integer.parseInt(fee.getSUR_DEBIT_FEE_PER());
            double fea = Double.parseDouble(fee.getSUR_DEBIT_AMOUNT());
            if (per == Integer.parseInt("1")) {
                value = (txAmount * fea) / 100.0;
            } else if (per == Integer.parseInt("2")) {
                value = fea;
            } else {
                value = 0;
            }
        } else {
            value = 0;
        }
        return Utils.getDoubleValue(Utils.getFormattedDoubleNumber(value));
    }

    public String getSurChargeDisplayLabelForDebit() {
        return feeIsAvailable() && getFeeType().equalsIgnoreCase("2")
                && Utils.checkStringValue(fee.getSUR_DISPLAY_LABEL_DEBIT()) ? fee.getSUR_DISPLAY_LABEL_DEBIT() : "";
    }

    /**
     * Reads the same TAX_ON_FEE flag as getTaxOnFee, but for types 1 and 6. getTaxOnFee covers
     * types 4, 5, 7 and 8.
     */
    public boolean getFeeOnTax() {
        return fee != null && feeIsAvailable()
                && (fee.getFEE_TYPE().equalsIgnoreCase("1") || fee.getFEE_TYPE().equalsIgnoreCase("6"))
                && Utils.checkStringValue(fee.getTAX_ON_FEE()) && fee.getTAX_ON_FEE().equals("1") ? true : false;
    }

    public boolean getTaxOnFee() {
        return feeIsAvailable() && (fee.getFEE_TYPE().equalsIgnoreCase("4") || fee.getFEE_TYPE().equalsIgnoreCase("5") || fee.getFEE_TYPE().equalsIgnoreCase("7") || fee.getFEE_TYPE().equalsIgnoreCase("8"))
                && Utils.checkStringValue(fee.getTAX_ON_FEE()) && fee.getTAX_ON_FEE().equals("1") ? true : false;
    }

    /**
     * Returns RP_UN for an available type-5 fee. getPassword and getGrantType follow the same rule
     * for RP_PWD and RP_GT.
     */
    public String getUserName() {
        return feeIsAvailable() && fee.getFEE_TYPE().equals("5") && Utils.checkStringValue(fee.getRP_UN()) ? fee.getRP_UN() : "";
    }

    public String getPassword() {
        return feeIsAvailable() && fee.getFEE_TYPE().equals("5") && Utils.checkStringValue(fee.getRP_PWD()) ? fee.getRP_PWD() : "";
    }

    public String getGrantType() {
        return feeIsAvailable() && fee.getFEE_TYPE().equals("5") && Utils.checkStringValue(fee.getRP_GT()) ? fee.getRP_GT() : "";
    }

    /**
     * Types 4, 7 and 8 only, with CC_PDC equal to "1".
     */
    public boolean isPDCAvailable() {
        return feeIsAvailable() &&
                (fee.getFEE_TYPE().equals("4")
                        || fee.getFEE_TYPE().equals("7")
                        || fee.getFEE_TYPE().equals("8"))
                && Utils.checkStringValue(fee.getCC_PDC()) && fee.getCC_PDC().equals("1") ? true : false;
    }

    /**
     * When PDC is off or has no text, the fallback is a string resource read through mActivity.
     * That resource is reached only when mActivity was set, which getInstance does for the
     * instance it returns.
     */
    public String getPDCTxt() {
        return isPDCAvailable() && Utils.checkStringValue(fee.getCC_PDC_TXT()) ? fee.getCC_PDC_TXT() : mActivity.getString(R.string.presentdevice);
    }

    /**
     * True for any available type-8 fee. The TCD_ flag checks below all add a field test to this
     * same condition.
     */
    public boolean isTrueCashDiscountEnabled() {
        return feeIsAvailable() && fee.getFEE_TYPE().equalsIgnoreCase("8");
    }

    public boolean isSimpleDiscountEnabled() {
        return feeIsAvailable()
                && fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_SD())
                && fee.getTCD_SD().equalsIgnoreCase("1");
    }

    /**
     * TCD_AET is compared with "2", not "1". A record with "1" or an empty value is treated as not
     * using card-price entry.
     */
    public boolean isAmountEntryCardPrice() {
        return feeIsAvailable() &&
                fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_AET())
                && fee.getTCD_AET().equalsIgnoreCase("2");
    }

    /**
     * Gives the same result as isItemListPrintEnabled, because both test TCD_PIL.
     */
    public boolean isItemsPrintEnabled() {
        return feeIsAvailable() &&
                fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_PIL())
                && fee.getTCD_PIL().equalsIgnoreCase("1");
    }

    public boolean isTreatDebitCashEnabled() {
        return feeIsAvailable() &&
                fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_TDEB_CASH())
                && fee.getTCD_TDEB_CASH().equalsIgnoreCase("1");
    }

    public boolean isMSRPTagEnabled() {
        return feeIsAvailable() &&
                fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_MSRP())
                && fee.getTCD_MSRP().equalsIgnoreCase("1");
    }

    /**
     * Uses getFeeType, which is non-empty once feeIsAvailable has passed, so the comparison cannot
     * hit an empty default.
     */
    public String getMSRPTagLabel() {
        return feeIsAvailable() && getFeeType().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_MSRP_LABEL()) ?
                fee.getTCD_MSRP_LABEL() : "";
    }

    public boolean isItemListPrintEnabled() {
        return feeIsAvailable() && fee.getFEE_TYPE().equalsIgnoreCase("8")
                && Utils.checkStringValue(fee.getTCD_PIL())
                && fee.getTCD_PIL().equalsIgnoreCase("1");
    }

    /**
     * TCD_CALCULATOR is compared without a string check, so this relies on the record providing a
     * non-null value for type-8 fees.
     */
    public boolean isCalculatorEnabled() {
        return feeIsAvailable() && fee.getFEE_TYPE().equalsIgnoreCase("8")
                && fee.getTCD_CALCULATOR().equalsIgnoreCase("1");
    }

    /**
     * A nested ternary. When the save message is on for a type-8 fee, it returns TCD_SAV_MSG_LABEL
     * if that is non-empty, otherwise Constants.creditSaveMsg. In every other case it returns an
     * empty string.
     */
    public String getTCDSaveMsginCredit() {
        return feeIsAvailable() && fee.getFEE_TYPE().equals("8")
                && Utils.checkStringValue(fee.getTCD_SAV_MSG())
                && fee.getTCD_SAV_MSG().equalsIgnoreCase("1") ?
                Utils.checkStringValue(fee.getTCD_SAV_MSG_LABEL()) ?
                        fee.getTCD_SAV_MSG_LABEL() : Constants.creditSaveMsg : "";
    }

    /**
     * Type 8 only, with TCD_SKIP_ITEM equal to "1".
     */
    public boolean isSkipItemsEnabled() {
        return feeIsAvailable() && fee.getFEE_TYPE().equals("8")
                && Utils.checkStringValue(fee.getTCD_SKIP_ITEM())
                && fee.getTCD_SKIP_ITEM().equals("1") ? true : false;
    }

}
