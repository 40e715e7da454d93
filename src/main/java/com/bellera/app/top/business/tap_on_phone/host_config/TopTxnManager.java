/*
 * Builds the tagged D48 string sent with a tap-on-phone transaction and turns the returned
 * TransactionResult into listener callbacks. getCustomMessage reads amounts and flags from static
 * BaseActivity state and joins tags in a fixed order, each written as name, two-digit hex length,
 * then value. It wraps the string and the summed amount in a TopTxn. getResponseStatus checks the
 * refusal code, then the outcome message id, then the RTX entry that D48Extractor pulls out, and
 * finally the kernel result text. The remaining public methods read flags back out of a returned
 * D48 string or store a JSON copy of the result in BaseActivity.
 */
package com.bellera.app.top.business.tap_on_phone.host_config;

import com.pelriren.softpos.kernel.KernelResultType;
import com.pelriren.softpos.results.SoftPosError;
import com.pelriren.softpos.results.TransactionResult;
import com.bellera.app.top.business.tap_on_phone.d48_extractor.D48Extractor;
import com.bellera.app.top.device.tap_on_phone.DateFormatter;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Utils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopTxnManager {

    private final String MTI_SALE = "0100";

    private final String MTI_PRE_AUTH = "0600";

    private final String MTI_REFUND = "0300";
    public static final String TAG_DE48 = "DE48";

    public static final String DATE_TIME = "PDT";

    private final boolean screenTimeOut = false;

    private final int timeoutSec = 60000;

    private final String DATA_48 = "TXN011";

    /**
     * Key under which getCustomMessage stores the built string in the TopTxn map.
     */
    private final String TAG_D48 = "D48";

    private final String PROFILE_ID = "PID";
    private final String TPN = "TPN";
    private final String FEE = "FEE";
    private final String BASE_FEE = "BFEE";
    private final String TIP_FEE = "TFEE";
    private final String LOCAL_TAX_FEE = "LTFE";
    private final String STATE_TAX_FEE = "GTFE";
    private final String CUSTOM_FEE = "CFEE";
    private final String MERCHANT_FEE = "MFEE";
    private final String DISCOUNT_FEE = "DFEE";
    private final String SUB_CHARGE = "SCHG";
    private final String SERVICE_FEE = "SFEE";

    /**
     * Carries the spin reference id when one is set.
     */
    private final String EXTERNAL_RRN = "EID";

    private final String TRANSIT_CARD_NUMBER = "TCN";

    private final String TRANSACTION_SEND_ONLINE = "TSO";

    private final String TIP = "TIP";
    private final String LOCAL_TAX = "LTAX";
    private final String STATE_TAX = "GTAX";

    private final String TRUE_CASH_DISCOUNT_TAG = "TCD";

    private final String TREAT_DEBIT_AS_CASH = "TDC";

    private final String YES_TAG = "Y";

    private final String NO_TAG = "N";

    private final String TCDF_TAG = "TCDF";

    /**
     * Tag order is TXN011, PID, TPN, TIP, a FEE wrapper around fee and tax tags, TCD/TDC (only
     * when a fee tag exists), EID, TCN/TSO (test builds only), then PDT. If getTag's formatting
     * turns a tip of "1.50" into "150", the tip part becomes "TIP03150". Nothing on the instance
     * changes, but every call reads the current BaseActivity values.
     */
    public TopTxn getCustomMessage(String txnTypeName) {
        HashMap<String, String> stringMap = new HashMap();
        long txnAmount = 0;
        String tipTag = "";
        if (Utils.isValidAmount(BaseActivity.getTipAmount())) {
            Utils.logPrint('E', "D48-Tip applied-");
            tipTag = tipTag + getTag(BaseActivity.getTipAmount(), TIP);
        }
        String taxTag = "";
        if (Utils.isValidAmount(BaseActivity.getLocalTax())) {
            Utils.logPrint('E', "D48-LocalTax applied-");
            taxTag = taxTag + getTag(BaseActivity.getLocalTax(), LOCAL_TAX);
        }
        if (Utils.isValidAmount(BaseActivity.getStateTax())) {
            Utils.logPrint('E', "D48-StateTax applied-");
            taxTag = taxTag + getTag(BaseActivity.getStateTax(), STATE_TAX);
        }
        String feeTag = getFeeTag();
        String D48base;
        // A non-empty fee tag selects profile "01" for sale-type names and adds the debit-as-cash
        // tags. The tax tags always sit inside the FEE wrapper, with or without a fee.
        if (Utils.checkStringValue(feeTag)) {
            D48base = getDATA_48() + getProfileIdTag(txnTypeName, true) + getTpnTag() + tipTag + addFeeAsPrefixTag(feeTag + taxTag) + getTCDTag();
        }else {
            D48base = getDATA_48() + getProfileIdTag(txnTypeName, false) + getTpnTag() + tipTag + addFeeAsPrefixTag(taxTag);
        }
        if (Utils.checkStringValue(BaseActivity.getSpinRefId())) {
            // The length is hex, so a 12-character reference id gives "EID0C" followed by the id.
            D48base = D48base + EXTERNAL_RRN + getLengthInHex(BaseActivity.getSpinRefId().length()) + BaseActivity.getSpinRefId();
        }
        String buildMode = BuildMode.getBuildMode();
        // Only DEV, DEBUG or UAT builds with the US flavour add these two flags.
        if (Utils.checkStringValue(buildMode) && (buildMode.equalsIgnoreCase("DEV") || buildMode.equalsIgnoreCase("DEBUG") || buildMode.equalsIgnoreCase("UAT"))
                && (BuildMode.getFlavourName().equalsIgnoreCase("US"))) {
            // Holds "01", the hex length of the single Y/N character that each of the two tags
            // carries.
            String previousDispensedCashFlag = getLengthInHex(1);
            // TCN is Y when the unmasked PAN is needed, and TSO is N for administrative
            // transactions.
            D48base = D48base + TRANSIT_CARD_NUMBER + previousDispensedCashFlag + (BaseActivity.getUnMaskedPanNeeded() ? "Y" : "N") + TRANSACTION_SEND_ONLINE + previousDispensedCashFlag + (BaseActivity.isAdministrativeTransaction() ? "N" : "Y");
        }
        D48base = D48base + getDateTimeTag();
        Utils.logPrint('E', "sumAmount:::" + BaseActivity.getSummedAmount());
        Utils.logPrint('E', "ActualAmount:::" + BaseActivity.getActualAmount());
        // The amount sent is the summed amount, not the actual amount that is only logged.
        txnAmount = Utils.getAmount(BaseActivity.getSummedAmount());
        Utils.logPrint('E', "D48-D48Base-" + D48base);
        Utils.logPrint('E', "D48-txnAmount-" + txnAmount);
        stringMap.put(TAG_D48, D48base);
        return new TopTxn(stringMap, txnAmount);
    }

    /**
     * REFUND always gets "02". PRE-AUTH follows the global fee-enabled flag and ignores
     * isApplyFee. Every other name follows isApplyFee. The result looks like "PID0201".
     */
    private String getProfileIdTag(String txnTypeName, boolean isApplyFee) {
        if (txnTypeName.equalsIgnoreCase("REFUND")) {
            return PROFILE_ID + getLengthInHex(2) + "02";
        } else if (txnTypeName.equalsIgnoreCase("PRE-AUTH")) {
            return BaseActivity.getFeeEnabled()
                    ? PROFILE_ID + getLengthInHex(2) + "01"
                    : PROFILE_ID + getLengthInHex(2) + "02";
        } else {
            if (isApplyFee) {
                return PROFILE_ID + getLengthInHex(2) + "01";
            } else {
                return PROFILE_ID + getLengthInHex(2) + "02";
            }
        }

    }

    private String getTpnTag() {
        {
            return TPN + getLengthInHex(BaseActivity.getDeviceTPNNumber().length()) + BaseActivity.getDeviceTPNNumber();

        }
    }

    /**
     * A single fee amount takes precedence and produces one labelled tag. Only when it is not a
     * valid amount are the base, tip, local-tax and state-tax fee tags joined, giving "" if none
     * apply. In the single-fee branch the length is written as "0" plus the decimal length, not
     * hex, so a value of "250" gives "CFEE03250".
     */
    private String getFeeTag() {
        String feeTag = BaseActivity.getFeeAmount();
        if (Utils.isValidAmount(feeTag)) {
            Utils.logPrint('E', "D48-fee-applied-" + feeTag);
            // Here the dollar sign is stripped after formatting, the reverse of the order used in
            // getTag. The dot is then removed so the value is in minor units.
            String formFeeTagEntered = Utils.getAmountWithoutDollarSign(Utils.getFormattedStringNumber(feeTag)).replace(".", "").trim();
            return getLabelSuffixTagForFee() + "0" + formFeeTagEntered.length() + formFeeTagEntered;
        } else {
            String feeTag2 = "";
            if (Utils.isValidAmount(BaseActivity.getBaseFee())) {
                feeTag2 = feeTag2 + getTag(BaseActivity.getBaseFee(), BASE_FEE);
                Utils.logPrint('E', "D48-bFee-applied-");
            }

            if (Utils.isValidAmount(BaseActivity.getTipFee())) {
                feeTag2 = feeTag2 + getTag(BaseActivity.getTipFee(), TIP_FEE);
                Utils.logPrint('E', "D48-bFee-tip-applied");
            }
            if (Utils.isValidAmount(BaseActivity.getLocalTaxFee())) {
                feeTag2 = feeTag2 + getTag(BaseActivity.getLocalTaxFee(), LOCAL_TAX_FEE);
                Utils.logPrint('E', "D48-bFee-local-tax-applied");
            }
            if (Utils.isValidAmount(BaseActivity.getStateTaxFee())) {
                feeTag2 = feeTag2 + getTag(BaseActivity.getStateTaxFee(), STATE_TAX_FEE);
                Utils.logPrint('E', "D48-bFee-state-tax-applied");
            }
            return feeTag2;
        }
    }

    /**
     * TCDF is checked first, so a string holding both markers yields "TCDF010": the tag, length 01
     * and value "0". Only the literal "Sub_Charge" maps to the SCHG form. Any other non-empty
     * input is returned unchanged, and empty input gives "".
     */
    public String getFeeTagForHppTxn(String d48Value) {
        if (Utils.checkStringValue(d48Value)) {
            if (d48Value.contains(TCDF_TAG)) {
                return TCDF_TAG + "010";
            } else if (d48Value.contains("Sub_Charge")) {
                return SUB_CHARGE + "010";
            }
            return d48Value;
        }
        return "";
    }

    private String addFeeAsPrefixTag(String feeTag) {
        // The length is computed before the emptiness check. An empty input gives "" either way,
        // because the wrapper is dropped.
        String hexLength = getLengthInHex(feeTag.length());
        return Utils.checkStringValue(feeTag) ? FEE + hexLength + feeTag : "";
    }

    /**
     * The second parameter is the tag name for any amount type, not only a base fee. "12.34"
     * becomes "1234", whose length 4 gives a result like "TIP041234". An invalid amount gives ""
     * so callers can concatenate freely.
     */
    private String getTag(String amount, String baseFee) {
        Utils.logPrint('E', "D48" + baseFee + "-Amount-" + amount);
        if (Utils.isValidAmount(amount)) {
            String formTipTagEntered = Utils.getFormattedStringNumber(Utils.getAmountWithoutDollarSign(amount)).replace(".", "").trim();
            return baseFee + getLengthInHex(formTipTagEntered.length()) + formTipTagEntered;
        }
        return "";
    }

    /**
     * Both flags are sent together as Y with length "01". When the setting is off, neither tag
     * appears.
     */
    private String getTCDTag() {
        if (BaseActivity.isTreatDebitAsCash()) {
            String hexValueAfterConverting = getLengthInHex(1);
            return TRUE_CASH_DISCOUNT_TAG + hexValueAfterConverting + YES_TAG + TREAT_DEBIT_AS_CASH + hexValueAfterConverting + YES_TAG;
        } else {
            return "";
        }
    }

    /**
     * Drops the PDT tag when the formatter returns an empty string or "NA".
     */
    private String getDateTimeTag() {
        DateFormatter dateFormatter = new DateFormatter();
        String timeAndDate = dateFormatter.getCurrentDateAndTime();
        String hexLength = getLengthInHex(timeAndDate.length());
        return Utils.checkStringValue(timeAndDate) && !timeAndDate.equals("NA") ? DATE_TIME + hexLength + timeAndDate : "";
    }

    /**
     * Fee type "1" maps to CFEE and "3" to SFEE. Type "2" maps to MFEE when the transaction type
     * is 2 and to SCHG otherwise. A null or unrecognised type keeps the CFEE default.
     */
    private String getLabelSuffixTagForFee() {
        FeeManager feeManager = new FeeManager();
        String labelSuffixTag = CUSTOM_FEE;
        String feeTypeId = feeManager.getFeeType();
        if (feeTypeId != null) {
            switch (feeManager.getFeeType()) {
                case "1":
                    labelSuffixTag = CUSTOM_FEE;
                    Utils.logPrint('E', "D48-CUSTOM-FEE-");
                    break;
                case "2":
                    if (BaseActivity.getTransactionType() == 2) {
                        labelSuffixTag = MERCHANT_FEE;
                        Utils.logPrint('E', "D48-MERCHANT-FEE-");
                    } else {
                        labelSuffixTag = SUB_CHARGE;
                        Utils.logPrint('E', "D48-SUB-CHARGE-");
                    }
                    break;
                case "3":
                    labelSuffixTag = SERVICE_FEE;
                    Utils.logPrint('E', "D48-SERVICE-FEE-");
                    break;
            }
        }
        return labelSuffixTag;
    }


    /**
     * Pads single hex digits to two, so 10 gives "0A" and 26 gives "1A". Values of 256 and above
     * come out with three or more digits. For zero the converter returns "", and this method
     * passes it through unchanged.
     */
    private String getLengthInHex(int intToConvert) {
        String hexToReturn = getStringToHex(intToConvert);
        if (hexToReturn.length() == 1) {
            hexToReturn = "0" + hexToReturn;
        }
        return hexToReturn;
    }

    /**
     * Prepends the remainder of each division by 16, so the most significant digit ends up first:
     * 300 gives 12 remainder 12 ("C"), then 0 remainder 12 ("2C"), then "12C". Zero or negative
     * input skips the loop and yields "".
     */
    private String getStringToHex(int convertNumber) {
        String digits = "0123456789ABCDEF";
        String hex = "";
        int n = convertNumber;
        for (; n > 0; n /= 16) {
            hex = digits.charAt(n % 16) + hex;
        }
        return hex;
    }

    /**
     * Each path ends in exactly one listener call. "00" approves. "51", "RV" and "96" decline with
     * fixed or SDK messages. Any other code, or no code, moves on to the outcome-message check.
     */
    public void getResponseStatus(TransactionResult transactionResult, ResponseMessageListener listener) {
        String status = transactionResult.getRefusalCode();
        if (Utils.checkStringValue(status)) {
            if (status.equalsIgnoreCase("00")) {
                listener.onApproved();
            } else if (status.equalsIgnoreCase("51")) {
                listener.onDeclineMessage("Online Host Decline Transaction");
            } else if (status.equalsIgnoreCase("RV")) {
                listener.onDeclineMessage("Last transaction reversal is in progress.\nPlease try again later.");
            } else if (status.equalsIgnoreCase("96")) {
                // For code 96 the SDK error message is preferred. When it is null or blank, the
                // kernel result text is used instead.
                SoftPosError softPosError = transactionResult.getTransactionError();
                String errorMessage = "";
                if (softPosError != null) {
                    errorMessage = softPosError.getErrorMessage();
                }
                listener.onDeclineMessage(Utils.checkStringValue(errorMessage) ? errorMessage : getDeclineMessageFromTxnResult(transactionResult));
            } else {
                checkForOutComeMessageId(transactionResult, listener);
            }
        } else {
            checkForOutComeMessageId(transactionResult, listener);
        }
    }

    /**
     * An outcome id is looked up when present. Otherwise the decision falls to the D48 data and
     * the kernel result.
     */
    private void checkForOutComeMessageId(TransactionResult transactionResult, ResponseMessageListener listener) {
        String outComeMessageId = transactionResult.getOutcomeMsgId();
        if (Utils.checkStringValue(outComeMessageId)) {
            getOutComeIdResult(outComeMessageId, transactionResult, listener);
        } else {
            getResultFromKernalOrD48(transactionResult, listener);
        }
    }

    /**
     * Ids 1C, 20 and 21 ask the user to retry, so they show a dialog rather than a decline. Id 0F
     * is a card read failure. Unrecognised ids fall through to the D48 path.
     */
    private void getOutComeIdResult(String outComeMessageId, TransactionResult transactionResult, ResponseMessageListener listener) {
        if (outComeMessageId.equalsIgnoreCase("1C")) {
            listener.onShowDialog("Try again another card" + appendedKernelResult(transactionResult));
        } else if (outComeMessageId.equalsIgnoreCase("20")) {
            listener.onShowDialog("Please see phone" + appendedKernelResult(transactionResult));
        } else if (outComeMessageId.equalsIgnoreCase("21")) {
            listener.onShowDialog("Please present card again" + appendedKernelResult(transactionResult));
        } else if (outComeMessageId.equalsIgnoreCase("0F")) {
            listener.onDeclineMessage("Card Read Fail" + appendedKernelResult(transactionResult));
        } else {
            getResultFromKernalOrD48(transactionResult, listener);
        }
    }


    /**
     * Puts the kernel result on its own line and adds nothing when that result is blank.
     */
    private String appendedKernelResult(TransactionResult txnResult) {
        String kernelResult = getDeclineMessageFromTxnResult(txnResult);
        return Utils.checkStringValue(kernelResult) ? "\n" + kernelResult : "";
    }

    /**
     * The listener is called from inside the extractor's callback. An empty map, a missing RTX key
     * or a blank RTX value all fall back to the kernel result text, which may itself be "".
     */
    private void getResultFromKernalOrD48(TransactionResult transactionResult, ResponseMessageListener listener) {
        D48Extractor d48Extractor = new D48Extractor();
        d48Extractor.extractMessage(transactionResult, stringStringMap -> {
            if (stringStringMap.size() > 0) {
                if (stringStringMap.containsKey("RTX")) {
                    String rtxMessage = stringStringMap.get("RTX");
                    listener.onDeclineMessage(Utils.checkStringValue(rtxMessage) ? rtxMessage : getDeclineMessageFromTxnResult(transactionResult));
                } else {
                    listener.onDeclineMessage(getDeclineMessageFromTxnResult(transactionResult));
                }
            } else {
                listener.onDeclineMessage(getDeclineMessageFromTxnResult(transactionResult));
            }
        });
    }

    /**
     * Returns the kernel result's toString(), or "" when the result or its kernel result is null.
     */
    private String getDeclineMessageFromTxnResult(TransactionResult transactionResult) {
        if (transactionResult != null) {
            KernelResultType kernelResult = transactionResult.getKernelResult();
            if (kernelResult != null) {
                String kernalDeclineMessage = kernelResult.toString();
                if (Utils.checkStringValue(kernalDeclineMessage)) {
                    return kernalDeclineMessage;
                }
            }
        }
        return "";
    }

    /**
     * Returns true only when the string contains SCHG and the flag read from it is "0". Empty
     * input, a missing SCHG tag or any other flag value gives false.
     */
    public boolean isSurchargeRemoved(String hppResultD48) {
        if (!Utils.checkStringValue(hppResultD48)) {
            return false;
        }
        if (!hppResultD48.contains(SUB_CHARGE)) {
            return false;
        }

        D48Extractor d48Extractor = new D48Extractor();
        String state = d48Extractor.getSurchargeFlag(hppResultD48);
        Utils.logPrint('E', "surchargeFlag--" + state);
        if (Utils.checkStringValue(state) && state.equalsIgnoreCase("0")) {
            return true;
        }
        return false;
    }

    /**
     * The TCDF value is read through the same flag getter and treated as minor units. For example,
     * "125" becomes 1.25 and is then formatted for display and stored in BaseActivity. When there
     * is no TCDF tag or no value, the stored amount is left as it was.
     */
    public void setTrueCashDisFeeAmount(String hppResultD48) {
        if (Utils.checkStringValue(hppResultD48) && hppResultD48.contains(TCDF_TAG)) {
            D48Extractor d48Extractor = new D48Extractor();
            String state = d48Extractor.getSurchargeFlag(hppResultD48);
            Utils.logPrint('I', "trueCashDiscountFee:::" + state);
            if (Utils.checkStringValue(state)) {
                double discAmnt = Double.parseDouble(state);
                discAmnt = discAmnt / 100;
                BaseActivity.setTrueCashDisFeeAmount(BreakUpManager.getInstance().prepareDisplayAmount(discAmnt));
            }
        }
    }

    private String getCurrentDateTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * Fixed prefix that opens every string built by getCustomMessage.
     */
    public String getDATA_48() {
        return DATA_48;
    }

    public String getMTI_PRE_AUTH() {
        return MTI_PRE_AUTH;
    }

    public String getMTI_REFUND() {
        return MTI_REFUND;
    }

    public String getMTI_SALE() {
        return MTI_SALE;
    }

    public boolean isScreenTimeOut() {
        return screenTimeOut;
    }

    public int getTimeoutSec() {
        return timeoutSec;
    }

    /**
     * Gson serialises the whole result into JSON. The extracted D48 map is then added to it under
     * "customMessage". The combined string is stored in BaseActivity, and errors are only logged.
     */
    public void formResponseObjectForIntegrator(TransactionResult transactionResult) {
        try {
            Gson gson = new Gson();
            String jsonObject = gson.toJson(transactionResult);
            JSONObject jsonObject1 = new JSONObject(jsonObject);
            D48Extractor d48Extractor = new D48Extractor();
            d48Extractor.extractMessage(transactionResult, stringStringMap -> {
                try {
                    JSONObject object = new JSONObject();
                    try {
                        for (String key : stringStringMap.keySet()) {
                            object.put(key, stringStringMap.get(key));
                        }
                    } catch (JSONException ex) {
                        Utils.logPrint('E', Utils.stackTraceToString(ex));
                    } finally {
                        // Because this runs in finally, the result is still stored with whatever
                        // entries were copied, even if copying a key fails.
                        jsonObject1.put("customMessage", object);
                        BaseActivity.setTransactionResult(jsonObject1.toString());
                    }
                } catch (JSONException ex) {
                    Utils.logPrint('E', Utils.stackTraceToString(ex));
                }
            });
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
