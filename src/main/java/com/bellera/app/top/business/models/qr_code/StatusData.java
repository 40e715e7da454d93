package com.bellera.app.top.business.models.qr_code;

/**
 * Payment result of a QR code payment, as the status check returns it.
 */
public class StatusData {

    private String responseCode;
    private String responseMessage;
    private String errResponseMessage;
    private String transactionReferenceId;
    private String transactionId;
    private String transactionNumber;
    private Integer transactionType;
    private String batchNumber;
    private String cardType;
    private String cardLast4Digit;
    private String responseApprovalCode;
    private String RRN;
    private String totalAmount;
    private String amount;
    private String tips;
    private String customFee;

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

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public Integer getTransactionType() {
        return transactionType;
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

    public String getResponseApprovalCode() {
        return responseApprovalCode;
    }

    public String getRRN() {
        return RRN;
    }

    public String getTotalAmount() {
        return totalAmount;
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
}
