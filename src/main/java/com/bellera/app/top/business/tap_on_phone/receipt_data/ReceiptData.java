/*
 * Carries the values of one payment receipt as plain strings, one field per receipt entry, with a
 * setter and a getter for each. ReceiptParser creates an instance and fills every field from a
 * key-value map whose keys come from ReceiptTags, and other code then reads the values back
 * through the getters. No field is parsed, checked or formatted here, so an amount or a date stays
 * in whatever text form the map held it.
 */
package com.bellera.app.top.business.tap_on_phone.receipt_data;

public class ReceiptData
{
    /**
     * Every field starts as null and stays null when the map given to ReceiptParser has no entry
     * for its tag, so readers must handle null for any of them.
     */
    private String cardLast4Digits;
    private String batchNumber;
    /**
     * Keyed by ReceiptTags.AID ("CT102"); the upper-case name carries through unchanged to setAID
     * and getAID.
     */
    private String AID;
    private String originalTxnReferenceNumber;
    private String merchantInfo;
    private String transactionType;
    private String transactionDate;
    private String transactionTime;
    private String cardType;
    private String applicationLabel;
    /**
     * Kept apart from transactionDate and transactionTime; each of the three is read from its own
     * tag, so nothing here keeps them consistent with one another.
     */
    private String txnTimeStamp;
    private String cvmType;
    private String maskedPAN;
    private String applicationPreferredName;
    /**
     * From here down, each field is filled from an "f"-numbered tag ("f04" to "f55"), while the
     * fields above use "CT100" to "CT113". The amount stays as the text stored under "f04", like
     * originalAmount under "f30", so any arithmetic or formatting must parse it first.
     */
    private String amount;
    private String stan;
    private String transactionHostTime;
    private String transactionHostDate;
    private String originalAmount;
    private String transactionId;
    private String authorisationNumber;
    private String authorisationResponseCode;
    private String posTerminalNumber;
    private String merchantId;
    private String merchantNameAndLocation;
    /**
     * Value stored under tag "f55", kept as one undivided string; any inner structure has to be
     * parsed by whoever reads it.
     */
    private String field55;

    /**
     * Setters store the argument as given, null or empty included, and a second call silently
     * overwrites the earlier value.
     */
    public void setCardLast4Digits(String cardLast4Digits) {
        this.cardLast4Digits = cardLast4Digits;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public void setOriginalTxnReferenceNumber(String originalTxnReferenceNumber) {
        this.originalTxnReferenceNumber = originalTxnReferenceNumber;
    }

    public void setMerchantInfo(String merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public void setTxnTimeStamp(String txnTimeStamp) {
        this.txnTimeStamp = txnTimeStamp;
    }

    public void setCvmType(String cvmType) {
        this.cvmType = cvmType;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public void setApplicationPreferredName(String applicationPreferredName) {
        this.applicationPreferredName = applicationPreferredName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public void setTransactionHostTime(String transactionHostTime) {
        this.transactionHostTime = transactionHostTime;
    }

    public void setTransactionHostDate(String transactionHostDate) {
        this.transactionHostDate = transactionHostDate;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setAuthorisationNumber(String authorisationNumber) {
        this.authorisationNumber = authorisationNumber;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public void setPosTerminalNumber(String posTerminalNumber) {
        this.posTerminalNumber = posTerminalNumber;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantNameAndLocation(String merchantNameAndLocation) {
        this.merchantNameAndLocation = merchantNameAndLocation;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    /**
     * Getters return the stored reference unchanged, so a field never set, or set from a missing
     * map key, reads back as null.
     */
    public String getCardLast4Digits() {
        return cardLast4Digits;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getAID() {
        return AID;
    }

    public String getOriginalTxnReferenceNumber() {
        return originalTxnReferenceNumber;
    }

    public String getMerchantInfo() {
        return merchantInfo;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getCardType() {
        return cardType;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getTxnTimeStamp() {
        return txnTimeStamp;
    }

    public String getCvmType() {
        return cvmType;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public String getApplicationPreferredName() {
        return applicationPreferredName;
    }

    public String getAmount() {
        return amount;
    }

    public String getStan() {
        return stan;
    }

    public String getTransactionHostTime() {
        return transactionHostTime;
    }

    public String getTransactionHostDate() {
        return transactionHostDate;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAuthorisationNumber() {
        return authorisationNumber;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public String getPosTerminalNumber() {
        return posTerminalNumber;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantNameAndLocation() {
        return merchantNameAndLocation;
    }

    public String getField55() {
        return field55;
    }
}
