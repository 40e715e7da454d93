package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result;

import java.io.Serializable;

/**
 * Payment result of a hosted payment page transaction.
 */
public class RespData implements Serializable {

    private String responseCode;
    private String responseMessage;
    private String errResponseMessage;
    private String transactionReferenceId;
    private String transactionId;
    private String transactionType;
    private String transactionNumber;
    private String batchNumber;
    private String cardType;
    private String cardLast4Digit;
    private String amount;
    private String tips;
    private String customFee;
    private String feeLabel;
    private String localTax;
    private String stateTax;
    private String lTaxLabel;
    private String gTaxLabel;
    private String totalAmount;
    private String responseApprovalCode;
    private String cardPaymentMethod;
    private String card;
    private String feeRemoved;
    private String rrn;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getErrResponseMessage() {
        return errResponseMessage;
    }

    public String getTransactionReferenceId() {
        return transactionReferenceId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardLast4Digit() {
        return cardLast4Digit;
    }

    public String getAmount() {
        return amount;
    }

    public String getTips() {
        return tips;
    }

    public String getCustomFee() {
        return customFee;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public String getLocalTax() {
        return localTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public String getlTaxLabel() {
        return lTaxLabel;
    }

    public String getgTaxLabel() {
        return gTaxLabel;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getResponseApprovalCode() {
        return responseApprovalCode;
    }

    public String getCardPaymentMethod() {
        return cardPaymentMethod;
    }

    public String getCard() {
        return card;
    }

    public String getFeeRemoved() {
        return feeRemoved;
    }

    public String getRrn() {
        return rrn;
    }
}
