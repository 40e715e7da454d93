/*
 * Serializable flat record of one transaction as shown in a batch report. It groups identifiers
 * (transaction, host, invoice, batch, profile, reference and app codes), card and entry details,
 * amounts with their display labels, and type codes. It declares no constructor, so the default
 * no-argument one leaves every double and int at zero and every String at null. Fields are then
 * filled one by one through setters or, since they are package-private, directly by classes in
 * this package. No accessor converts, validates or links values, so each getter returns exactly
 * what was last stored.
 */
package com.bellera.app.top.business.models.batch_report;

import java.io.Serializable;

public class RPBatchDetails implements Serializable {
    /**
     * The type is held in several forms: type and transactionType as Strings, and txnCode and
     * txnType as ints. Nothing here keeps them in agreement, so code that sets one form must also
     * set any other it relies on.
     */
    String type;
    /**
     * amount, sumAmount, tipAmount, adjustedTip and tipTotal are separate stored values; none is
     * computed from another in this class.
     */
    double amount;
    double tipAmount;
    double adjustedTip;
    String account;
    String batchNo;
    String card;
    double sumAmount;
    /**
     * Both invoiceNumber and invoice exist as independent strings with their own accessors;
     * setting one leaves the other unchanged.
     */
    String invoiceNumber;
    String invoice;
    String tagLabel;
    String tagValue;
    /**
     * The date and time is kept as an unparsed String, so any formatting or ordering by time has
     * to happen in the caller.
     */
    String txnDateTime;
    String rrnCode;
    String emvTags;
    String externalRrn;
    double feeAmount;
    double discount;
    String discountLabel;
    /**
     * Entry mode is a String while transactionMode is an int; the two are stored separately and
     * never checked against each other.
     */
    String posEntryMode;
    String txnId;
    int transactionMode;
    String profileId;
    String profileName;
    /**
     * Each tax amount is paired with a label field, and totalTaxAmount is stored on its own rather
     * than summed from localTax and stateTax.
     */
    double localTax;
    String localTaxLabel;
    double stateTax;
    String stateTaxLabel;
    double totalTaxAmount;
    String cardHolderName;
    String signatureUrl;
    double tipTotal;
    String responseCode;
    /**
     * host_txn_id uses underscore style while txnId is camelCase; they are distinct fields with
     * separate accessors.
     */
    String host_txn_id;
    String appCode;
    /**
     * Unlike the other fields, this one starts with a capital letter; its accessors still use
     * CashAdvanceAmnt as their property name.
     */
    double CashAdvanceAmnt;
    String feeLabel;
    /**
     * txnCode and txnType default to 0 on a new instance, so a stored 0 cannot be told apart from
     * a value that was never set.
     */
    int txnCode;
    int txnType;
    String transactionType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(int txnCode) {
        this.txnCode = txnCode;
    }

    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public String getRrnCode() {
        return rrnCode;
    }

    public void setRrnCode(String rrnCode) {
        this.rrnCode = rrnCode;
    }

    public String getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public String getExternalRrn() {
        return externalRrn;
    }

    public void setExternalRrn(String externalRrn) {
        this.externalRrn = externalRrn;
    }

    public double getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(double sumAmount) {
        this.sumAmount = sumAmount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }

    public double getAdjustedTip() {
        return adjustedTip;
    }

    public void setAdjustedTip(double adjustedTip) {
        this.adjustedTip = adjustedTip;
    }

    public double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(double feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDiscountLabel() {
        return discountLabel;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
    }

    public double getCashAdvanceAmnt() {
        return CashAdvanceAmnt;
    }

    /**
     * The parameter differs from the field only in the case of its first letter. Java names are
     * case-sensitive, so these are two different variables and the assignment reaches the field
     * without needing this.
     */
    public void setCashAdvanceAmnt(double cashAdvanceAmnt) {
        CashAdvanceAmnt = cashAdvanceAmnt;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(String posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public int getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(int transactionMode) {
        this.transactionMode = transactionMode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public double getLocalTax() {
        return localTax;
    }

    public void setLocalTax(double localTax) {
        this.localTax = localTax;
    }

    public String getLocalTaxLabel() {
        return localTaxLabel;
    }

    public void setLocalTaxLabel(String localTaxLabel) {
        this.localTaxLabel = localTaxLabel;
    }

    public double getStateTax() {
        return stateTax;
    }

    public void setStateTax(double stateTax) {
        this.stateTax = stateTax;
    }

    public String getStateTaxLabel() {
        return stateTaxLabel;
    }

    public void setStateTaxLabel(String stateTaxLabel) {
        this.stateTaxLabel = stateTaxLabel;
    }

    public double getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(double totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public void setSignatureUrl(String signatureUrl) {
        this.signatureUrl = signatureUrl;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getHost_txn_id() {
        return host_txn_id;
    }

    public void setHost_txn_id(String host_txn_id) {
        this.host_txn_id = host_txn_id;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTagLabel() {
        return tagLabel;
    }

    public void setTagLabel(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public double getTipTotal() {
        return tipTotal;
    }

    public void setTipTotal(double tipTotal) {
        this.tipTotal = tipTotal;
    }
}
