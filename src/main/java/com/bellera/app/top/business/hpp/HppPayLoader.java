/*
 * Builds the request, receipt-option, notification and environment objects for the hpp payment
 * flow from static state held by BaseActivity, BreakUpManager and FeeManager.
 * getTransactionRequest is the main path. It converts the stored decimal amounts to whole-cent
 * strings, picks the base amount from the TrueCash discount and fee-removal flags, fills the fee
 * and tax fields, and adds up to three reference tags. getTransactionCode maps the app's
 * transaction code to the request type, and that type then steers which amount and tip fee are
 * sent. The other methods are independent helpers that each return a fresh object or value.
 */
package com.bellera.app.top.business.hpp;

import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.webservice.ApiPath;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.Environment;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.NotificationOption;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.ReceiptOptions;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.TransactionRequest;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag1;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag2;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.tags.TxnReferenceTag3;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class HppPayLoader {


    /**
     * This method for Transaction Request
     */
    public TransactionRequest getTransactionRequest(FeeManager feeManager) {
        TransactionRequest transactionRequest = new TransactionRequest();
        try {
            // Each amount becomes an integer count of cents: the parsed value is multiplied by 100
            // and rounded with Math.round. Rounding absorbs floating-point error, so 12.34 yields
            // "1234" rather than a truncated value.
            String actualAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getActualAmount()) * 100));
            String noFeeAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getCardTotalAmount()) * 100));
            // The break-up total fee is a number, so it is turned into a string first to go
            // through the same parse-and-scale path.
            String discountAmount = String.valueOf(Math.round(Utils.getDoubleValue(String.valueOf(BreakUpManager.getInstance().getTotalFee())) * 100));
            String tipAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipAmount()) * 100));
            String localTaxAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTax()) * 100));
            String gTaxAmount = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTax()) * 100));
            String basefee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getBaseFee()) * 100));
            String tipfee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getTipFee()) * 100));
            String localtaxfee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getLocalTaxFee()) * 100));
            String statetaxfee = String.valueOf(Math.round(Utils.getDoubleValue(BaseActivity.getStateTaxFee()) * 100));

            /*Transaction Type*/
            transactionRequest.setTransactionType(getTransactionCode());

            /*Tip amount*/
            if (Utils.isValidAmount(tipAmount)) {
                // The tip input prompt is disabled in both branches. Only the amount differs, and
                // it is an empty string when the tip is not a valid amount.
                transactionRequest.setTipsInputPrompt(false);
                transactionRequest.setTipAmount(tipAmount);
            } else {
                transactionRequest.setTipsInputPrompt(false);
                transactionRequest.setTipAmount("");
            }

            /*Base Amount*/
            if (feeManager.isTrueCashDiscountEnabled()) {
                if (BaseActivity.isFeeRemovedByMerchant()) {
                    transactionRequest.setAmount(actualAmount);
                    if (Utils.checkStringValue(BaseActivity.getPrintSaveMsg())) {
                        transactionRequest.setSavingsMsg(BaseActivity.getPrintSaveMsg());
                    }
                } else {
                    if (transactionRequest.getTransactionType() == 3 || transactionRequest.getTransactionType() == 4) {
                        transactionRequest.setAmount(actualAmount);
                    } else {
                        transactionRequest.setAmount(noFeeAmount);
                    }

                }
            } else {
                transactionRequest.setAmount(actualAmount);
            }

            /*Convenience Fee.*/
            transactionRequest.setFeeAmount("");
            // The fee amount and label are left blank. Fee calculation is requested only when the
            // merchant has not removed the fee, and the removal flag is passed through as well.
            transactionRequest.setCalculateFee(!BaseActivity.isFeeRemovedByMerchant());
            transactionRequest.setFeeLabel("");
            transactionRequest.setFeeRemoved(BaseActivity.isFeeRemovedByMerchant());

            /*TAX.*/
            if (feeManager.feeIsAvailable() && feeManager.getFeeType().equalsIgnoreCase("4") && !BaseActivity.isFeeRemovedByMerchant()) {
                transactionRequest.setCalculateTax(true);
                transactionRequest.setlTaxAmount("");
                transactionRequest.setlTaxLabel("");
                transactionRequest.setgTaxAmount("");
                transactionRequest.setgTaxLabel("");
            } else if (Utils.isValidAmount(localTaxAmount) || Utils.isValidAmount(gTaxAmount) || BaseActivity.isTaxRemovedByMerchant()) {
                // When tax was removed and neither amount is valid, this branch sends all-blank
                // tax fields with calculation off.
                transactionRequest.setCalculateTax(false);
                if (Utils.isValidAmount(localTaxAmount)) {


                    transactionRequest.setlTaxAmount(localTaxAmount);
                    transactionRequest.setlTaxLabel(BaseActivity.getLocalTaxLabel());
                    // Each tax fee is added only when valid; otherwise the field keeps whatever
                    // TransactionRequest holds by default.
                    if (Utils.isValidAmount(localtaxfee))
                        transactionRequest.setlTaxFee(localtaxfee);
                } else {
                    transactionRequest.setlTaxAmount("");
                    transactionRequest.setlTaxLabel("");
                }
                if (Utils.isValidAmount(gTaxAmount)) {
                    transactionRequest.setgTaxLabel(gTaxAmount);
                    transactionRequest.setgTaxLabel(BaseActivity.getStateTaxLabel());
                    transactionRequest.setgTaxAmount(gTaxAmount);
                    if (Utils.isValidAmount(statetaxfee))
                        transactionRequest.setgTaxFee(statetaxfee);
                } else {
                    transactionRequest.setgTaxAmount("");
                    transactionRequest.setgTaxLabel("");
                }
            } else {
                transactionRequest.setCalculateTax(true);
                transactionRequest.setlTaxAmount("");
                transactionRequest.setlTaxLabel("");
                transactionRequest.setgTaxAmount("");
                transactionRequest.setgTaxLabel("");
            }

            /*TrueCash discount setup*/
            if (feeManager.isTrueCashDiscountEnabled()) {
                String totalfee = String.valueOf(Math.round((Utils.getDoubleValue(basefee) + Utils.getDoubleValue(tipfee) + Utils.getDoubleValue(localtaxfee) + Utils.getDoubleValue(statetaxfee)) * 100));
                // Types 3 and 4 never carry a tip fee. Other types send it only when its cent
                // string is not "0".
                if (transactionRequest.getTransactionType() == 3 || transactionRequest.getTransactionType() == 4) {
                    transactionRequest.setTipFee("");
                } else {
                    if (!tipfee.equalsIgnoreCase("0") && !tipAmount.isEmpty()) {
                        transactionRequest.setTipFee(tipfee);
                    } else {
                        transactionRequest.setTipFee("");
                    }
                }
                // The discount value is the break-up total fee in cents, and it is sent only under
                // TrueCash discount.
                transactionRequest.setDiscountValue(discountAmount);
            }

            /*Transaction reference tags.*/
            if (Utils.checkStringValue(BaseActivity.getTagLabel1()) && Utils.checkStringValue(BaseActivity.getTagValue1())) {
                TxnReferenceTag1 txnReferenceTag = new TxnReferenceTag1();
                txnReferenceTag.setTagLabel(BaseActivity.getTagLabel1());
                txnReferenceTag.setTagValue(BaseActivity.getTagValue1());
                transactionRequest.setTxReferenceTag1(txnReferenceTag);
            }

            if (Utils.checkStringValue(BaseActivity.getTagLabel2()) && Utils.checkStringValue(BaseActivity.getTagValue2())) {
                TxnReferenceTag2 txnReferenceTag = new TxnReferenceTag2();
                txnReferenceTag.setTagLabel(BaseActivity.getTagLabel2());
                txnReferenceTag.setTagValue(BaseActivity.getTagValue2());
                transactionRequest.setTxReferenceTag2(txnReferenceTag);
            }

            if (Utils.checkStringValue(BaseActivity.getTagLabel3()) && Utils.checkStringValue(BaseActivity.getTagValue3())) {
                TxnReferenceTag3 txnReferenceTag = new TxnReferenceTag3();
                txnReferenceTag.setTagLabel(BaseActivity.getTagLabel3());
                txnReferenceTag.setTagValue(BaseActivity.getTagValue3());
                transactionRequest.setTxReferenceTag3(txnReferenceTag);
            }

            return transactionRequest;
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
            return null;
        }
    }

    /**
     * This method for form Error Message For Display
     */
    public String formDeclineMessage(ErrorData errorDetailsResponse) {
        // Falls back to a fixed generic message when the error carries no usable text.
        // errorDetailsResponse itself must not be null.
        if (Utils.checkStringValue(errorDetailsResponse.getErrorMessage())) {
            return (errorDetailsResponse.getErrorMessage());
        } else {
            return ("Unable to proceed Transaction");
        }
    }

    /**
     * This method for Environment
     */
    public Environment getEnvironment() {
        // "DEV" and "DEBUG" both map to DEV, "PROD" maps to PROD, and any other build mode falls
        // through to UAT.
        switch (BuildMode.getBuildMode()) {
            case "DEV":
            case "DEBUG":
                return Environment.DEV;
            case "PROD":
                return Environment.PROD;
            default:
                return Environment.UAT;
        }
    }



    /*
     * This method for Initializing Receipt Options Buttons
     */
    public ReceiptOptions getReceiptOptionButtonConfiguration(Receipt receiptObject) {
        ReceiptOptions receiptOptionsDetails = new ReceiptOptions();
        // The no-receipt option is always shown. Other options come from CUSTOMER_COPY, a JSON
        // array of strings such as ["email","PRINT"], matched case-insensitively; unknown entries
        // are ignored.
        receiptOptionsDetails.setShowNoReceiptOption(true);
        if (receiptObject != null) {
            try {
                String optionalEmailSmsPrintList = receiptObject.getCUSTOMER_COPY();

                if (Utils.checkStringValue(optionalEmailSmsPrintList)) {
                    JSONArray givenEmailSmsPrintList = new JSONArray(optionalEmailSmsPrintList);

                    for (int n = 0; n < givenEmailSmsPrintList.length(); n++) {
                        String keyValue = givenEmailSmsPrintList.getString(n);
                        if (keyValue.equalsIgnoreCase("email")) {
                            receiptOptionsDetails.setShowEmailOption(true);
                        } else if (keyValue.equalsIgnoreCase("SMS")) {
                            receiptOptionsDetails.setShowSMSOption(true);
                        } else if (keyValue.equalsIgnoreCase("PRINT")) {
                            // PRINT is shown only when the device model has printer hardware
                            // enabled.
                            if (Utils.isPrinterHardwareEnabled(Utils.getModel()))
                                receiptOptionsDetails.setShowPrintOption(true);
                        }
                    }
                }

            } catch (JSONException e) {
                // A malformed array is only logged. Options enabled before the bad entry stay set,
                // and the object is still returned.
                e.printStackTrace();
            }
        }

        return receiptOptionsDetails;
    }


    /**
     * This method determines transaction code.
     */
    public int getTransactionCode() {
        // Codes 3 and 4 are swapped between the app and the request type, so app code 3 yields 4.
        // Every other code, including 0, becomes 1.
        switch (BaseActivity.getTxnCode()) {
            case 3:
                return 4;
            case 4:
                return 3;
        }
        return 1;
    }

    /**
     * This method used to make a notificationOption object.
     */
    public NotificationOption getNotificationOption(String baseUrl) {
        // Notification goes only by POST to baseUrl plus the update-pre-sale path, with the portal
        // auth header. SMS and redirect are off and their fields are blanked.
        NotificationOption notificationOption = new NotificationOption();
        notificationOption.setNotificationBySMS(false);
        notificationOption.setMobileNumber("");
        notificationOption.setNotifyByPOST(true);
        notificationOption.setAuthHeader(ApiPath.getV2PortalAuthHeader());
        // The base URL and path are joined with no separator, so baseUrl must already end where
        // the path begins.
        notificationOption.setPostAPI(baseUrl+ ApiPath.getUpdatePreSale());
        notificationOption.setNotifyByRedirect(false);
        notificationOption.setReturnUrl("");
        notificationOption.setFailureUrl("");
        notificationOption.setCancelUrl("");
        return notificationOption;
    }


}
