/*
 * Holds the details of one transaction as mutable fields: card, amount, fee, tip, survey and
 * status values, plus several int codes. Most fields are public and also have a getter and setter,
 * so callers may use either route against the same storage. HCN, approvedAmnt, displayMsg and
 * isTransactionCompleted are package-private and can be reached from other packages only through
 * their accessors. Amounts and the date-time are stored as strings with no parsing or arithmetic
 * here, so totals and formatting come from the code that fills or reads the record.
 */
package com.bellera.app.top.business.models;

/**
 * No constructor is declared, so a new instance has every String null, id, txnCode and pinMode at
 * 0, and all three booleans false; it reads as not voided, not local and not completed until those
 * are set.
 */
public class LastTxnTable {
    public String transactionTitle;
    public String cardHolderName;
    public String cardMaskPan;
    public String transactionMode;
    /**
     * Discount starts with a capital letter, which is why setDiscount can assign it without
     * "this.": its parameter, discount, differs only in case.
     */
    public String appCode,DTI,Discount,feeLabel;
    public boolean isVoided;
    public String invoice;
    public String txnId;
    public String cardType;
    public String host_txn_id;
    public int id;
    /**
     * These amounts are kept as the strings supplied, e.g. "10.00" and "0.30"; nothing here adds
     * them, so a total must be parsed and computed by the caller.
     */
    public String amount,surCharge,customFee;
    public String signaturePath;
    public String rrnCode;
    /**
     * sumAmount is a separate stored value, not derived from amount, tipAmount or the fees; it
     * only changes when setSumAmount is called or the field is written.
     */
    public String sumAmount,responseCode;
    public String txnDateTime;
    public String feeAmount,cashAdvanceAmnt,batchNumber,spinRefId;
    public String tipAmount,adjustedTip;
    public String pin,emv_F55,aid,tvr,tsi,tc;
    /**
     * Both default to 0, so a record whose codes were never set cannot be told apart from one set
     * to 0.
     */
    public int txnCode,pinMode;
    public String application_name,feeMode;
    /**
     * Package-private, so classes outside this package must go through getHCN, getApprovedAmnt and
     * getDisplayMsg.
     */
    String HCN,approvedAmnt,displayMsg;
    public String surveyQuest,surveyAns;

    /**
     * The field shares its name with the isLocalTransaction() method; Java keeps fields and
     * methods in separate namespaces, so both compile.
     */
    public boolean isLocalTransaction;

    public String getApprovedAmnt() {
        return approvedAmnt;
    }

    public void setApprovedAmnt(String approvedAmnt) {
        this.approvedAmnt = approvedAmnt;
    }

    public String getDiscount() {
        return Discount;
    }

    /**
     * Accepts null or any text; no number format is checked.
     */
    public void setDiscount(String discount) {
        Discount = discount;
    }

    public String getSurveyQuest() {
        return surveyQuest;
    }

    public void setSurveyQuest(String surveyQuest) {
        this.surveyQuest = surveyQuest;
    }

    public String getSurveyAns() {
        return surveyAns;
    }

    public void setSurveyAns(String surveyAns) {
        this.surveyAns = surveyAns;
    }

    public String getCustomFee() {
        return customFee;
    }

    public void setCustomFee(String customFee) {
        this.customFee = customFee;
    }

    public String getSurCharge() {
        return surCharge;
    }

    public void setSurCharge(String surCharge) {
        this.surCharge = surCharge;
    }

    public String getDTI() {
        return DTI;
    }

    public void setDTI(String DTI) {
        this.DTI = DTI;
    }

    public String getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(String feeMode) {
        this.feeMode = feeMode;
    }

    public String getHost_txn_id() {
        return host_txn_id;
    }

    public void setHost_txn_id(String host_txn_id) {
        this.host_txn_id = host_txn_id;
    }

    public String getCardMaskPan() {
        return cardMaskPan;
    }

    public void setCardMaskPan(String cardMaskPan) {
        this.cardMaskPan = cardMaskPan;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAdjustedTip() {
        return adjustedTip;
    }

    public void setAdjustedTip(String adjustedTip) {
        this.adjustedTip = adjustedTip;
    }

    /**
     * Bean introspection sees this pair as the property "localTransaction", while the field is
     * named isLocalTransaction, so any tool that maps fields and one that maps accessors will use
     * different names.
     */
    public boolean isLocalTransaction() {
        return isLocalTransaction;
    }

    public void setLocalTransaction(boolean localTransaction) {
        isLocalTransaction = localTransaction;
    }

    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getEmv_F55() {
        return emv_F55;
    }

    public void setEmv_F55(String emv_F55) {
        this.emv_F55 = emv_F55;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTvr() {
        return tvr;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }

    public String getTsi() {
        return tsi;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    public int getPinMode() {
        return pinMode;
    }

    public void setPinMode(int pinMode) {
        this.pinMode = pinMode;
    }

    /**
     * Returns only what was last stored; it is never recomputed from the other amount fields.
     */
    public String getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(String sumAmount) {
        this.sumAmount = sumAmount;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getTransactionTitle() {
        return transactionTitle;
    }

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

    /**
     * Follows the boolean "is" getter form, so introspection reports the property as "voided" even
     * though the field is isVoided.
     */
    public boolean isVoided() {
        return isVoided;
    }

    /**
     * The field is public, so it can also be flipped directly without this setter.
     */
    public void setVoided(boolean voided) {
        isVoided = voided;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public String getRrnCode() {
        return rrnCode;
    }

    public void setRrnCode(String rrnCode) {
        this.rrnCode = rrnCode;
    }

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
    }

    public String getCashAdvanceAmnt() {
        return cashAdvanceAmnt;
    }

    public void setCashAdvanceAmnt(String cashAdvanceAmnt) {
        this.cashAdvanceAmnt = cashAdvanceAmnt;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getSpinRefId() {
        return spinRefId;
    }

    public void setSpinRefId(String spinRefId) {
        this.spinRefId = spinRefId;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public int getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(int txnCode) {
        this.txnCode = txnCode;
    }

    /**
     * Declared among the methods rather than with the other fields, and package-private; it starts
     * false on every new instance.
     */
    boolean isTransactionCompleted;
    public boolean isTransactionCompleted() {
        return isTransactionCompleted;
    }
    public void setTransactionCompleted(boolean transactionCompleted) {
        isTransactionCompleted = transactionCompleted;
    }
    /**
     * Public accessor for the package-private HCN field; it returns null until setHCN stores a
     * value.
     */
    public String getHCN() {
        return HCN;
    }

    public void setHCN(String HCN) {
        this.HCN = HCN;
    }
}
