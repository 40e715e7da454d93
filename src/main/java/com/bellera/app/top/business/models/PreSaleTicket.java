/*
 * Describes one transaction record that Gson can read from or write to JSON and that Java
 * serialization can also handle. Gson maps each annotated field to the JSON key named in its
 * @SerializedName and reads and writes fields directly, so the getters and setters play no part in
 * the JSON form. Money amounts, counters and timestamps are all kept as Strings exactly as
 * received. The class does no arithmetic, parsing or checks; its getters and setters only copy
 * references in and out.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization uses one computed from the class shape;
 * adding, removing or retyping a field can make previously serialized instances unreadable.
 */
public class PreSaleTicket implements Serializable {
    /**
     * Key strings must stay equal to the JSON keys the other side uses. Renaming a Java field
     * leaves the JSON unchanged as long as its annotation keeps the old key, while editing a key
     * string changes what Gson reads and writes.
     */
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("merchantId")
    private String merchantId;
    @SerializedName("customFee")
    private String customFee;
    /**
     * amount, tips, customFee, localTax, stateTax and totalAmount are independent strings;
     * totalAmount is not computed from the others here, so whoever sets the parts must set the
     * total too.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("tips")
    private String tips;
    /**
     * An Integer, not an int, so it stays null when the JSON lacks the key or holds null; callers
     * that unbox getTransactionType must check for null first.
     */
    @SerializedName("transactionType")
    private Integer transactionType;
    @SerializedName("transactionNumber")
    private String transactionNumber;
    @SerializedName("batchNumber")
    private String batchNumber;
    @SerializedName("localTax")
    private String localTax;
    @SerializedName("stateTax")
    private String stateTax;
    @SerializedName("tpn")
    private String tpn;
    @SerializedName("refCode")
    private String refCode;
    @SerializedName("createdAt")
    private String createdAt;
    @SerializedName("updatedAt")
    private String updatedAt;
    /**
     * When a key is missing, these primitive booleans stay false, because Gson fills an instance
     * made by the implicit no-argument constructor.
     */
    @SerializedName("isPreSale")
    private boolean isPreSale;
    @SerializedName("isSendPaymentLink")
    private boolean isSendPaymentLink;
    /**
     * Has no annotation, so Gson uses the field name id as its key; a missing key leaves it at 0.
     */
    private int id;
    @SerializedName("tagLabel1")
    private String tagLabel1;
    @SerializedName("tagLabel2")
    private String tagLabel2;
    @SerializedName("tagLabel3")
    private String tagLabel3;
    @SerializedName("tagValue1")
    private String tagValue1;
    @SerializedName("tagValue2")
    private String tagValue2;
    @SerializedName("tagValue3")
    private String tagValue3;
    /**
     * The field and its key keep the spelling txnTittle, and the JSON must use that exact key for
     * Gson to fill it.
     */
    @SerializedName("txnTittle")
    private String txnTittle;
    @SerializedName("responseCode")
    private String responseCode;
    @SerializedName("responseMessage")
    private String responseMessage;
    @SerializedName("errResponseCode")
    private String errResponseCode;
    @SerializedName("errResponseMessage")
    private String errResponseMessage;
    @SerializedName("transactionReferenceId")
    private String transactionReferenceId;
    @SerializedName("cardType")
    private String cardType;
    @SerializedName("cardLast4Digit")
    private String cardLast4Digit;
    @SerializedName("totalAmount")
    private String totalAmount;
    @SerializedName("responseApprovalCode")
    private String responseApprovalCode;
    /**
     * The Java name rrn maps to the uppercase key RRN; Gson matches keys case-sensitively, so a
     * lowercase rrn key would not fill this field.
     */
    @SerializedName("RRN")
    private String rrn;
    /**
     * mobileNumber and mobileNo are separate fields under separate keys; each is set and read on
     * its own, and neither copies into the other.
     */
    @SerializedName("mobileNumber")
    private String mobileNumber;
    /**
     * The Java name emailID maps to the key email, not emailID.
     */
    @SerializedName("email")
    private String emailID;
    @SerializedName("mobileNo")
    private String mobileNo;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTpn() {
        return tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getTagLabel1() {
        return tagLabel1;
    }

    public void setTagLabel1(String tagLabel1) {
        this.tagLabel1 = tagLabel1;
    }

    public String getTagLabel2() {
        return tagLabel2;
    }

    public void setTagLabel2(String tagLabel2) {
        this.tagLabel2 = tagLabel2;
    }

    public String getTagLabel3() {
        return tagLabel3;
    }

    public void setTagLabel3(String tagLabel3) {
        this.tagLabel3 = tagLabel3;
    }

    public String getTagValue1() {
        return tagValue1;
    }

    public void setTagValue1(String tagValue1) {
        this.tagValue1 = tagValue1;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue2) {
        this.tagValue2 = tagValue2;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue3) {
        this.tagValue3 = tagValue3;
    }

    public String getTxnTittle() {
        return txnTittle;
    }

    public void setTxnTittle(String txnTittle) {
        this.txnTittle = txnTittle;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getErrResponseCode() {
        return errResponseCode;
    }

    public void setErrResponseCode(String errResponseCode) {
        this.errResponseCode = errResponseCode;
    }

    public String getErrResponseMessage() {
        return errResponseMessage;
    }

    public void setErrResponseMessage(String errResponseMessage) {
        this.errResponseMessage = errResponseMessage;
    }

    public String getTransactionReferenceId() {
        return transactionReferenceId;
    }

    public void setTransactionReferenceId(String transactionReferenceId) {
        this.transactionReferenceId = transactionReferenceId;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Integer getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Integer transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardLast4Digit() {
        return cardLast4Digit;
    }

    public void setCardLast4Digit(String cardLast4Digit) {
        this.cardLast4Digit = cardLast4Digit;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getCustomFee() {
        return customFee;
    }

    public void setCustomFee(String customFee) {
        this.customFee = customFee;
    }

    public String getLocalTax() {
        return localTax;
    }

    public void setLocalTax(String localTax) {
        this.localTax = localTax;
    }

    public String getStateTax() {
        return stateTax;
    }

    public void setStateTax(String stateTax) {
        this.stateTax = stateTax;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getResponseApprovalCode() {
        return responseApprovalCode;
    }

    public void setResponseApprovalCode(String responseApprovalCode) {
        this.responseApprovalCode = responseApprovalCode;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    /**
     * isPreSale and setPreSale follow the JavaBeans boolean pattern and drop the is prefix in the
     * setter, which leaves the setter parameter without the field's name, so the assignment needs
     * no this.
     */
    public boolean isPreSale() {
        return isPreSale;
    }

    public void setPreSale(boolean preSale) {
        isPreSale = preSale;
    }

    public boolean isSendPaymentLink() {
        return isSendPaymentLink;
    }

    public void setSendPaymentLink(boolean sendPaymentLink) {
        isSendPaymentLink = sendPaymentLink;
    }

    /**
     * Returns only the value under the mobileNo key; getMobileNumber reads the other number field.
     */
    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
