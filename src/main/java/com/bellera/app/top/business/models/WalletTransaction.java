/*
 * Carries one transaction record with its amounts, taxes, fees, tags, wallet and survey details,
 * timing and upload state. Most values, amounts included, are kept as Strings exactly as callers
 * give them, and no parsing, rounding or validation happens here. Many fields are public, so they
 * can be written directly as well as through the setters. Every setter just stores its argument,
 * so both paths give the same result. One field backs two accessor pairs, and several accessor
 * names differ from their fields.
 */
package com.bellera.app.top.business.models;

public class WalletTransaction {
    /**
     * An int that stays 0 unless set, so from this class alone 0 cannot be told apart from an
     * unset id.
     */
    public int id;
    public String txnData;
    public String invoice;
    /**
     * The amount, tax, tip, discount and fee values are text, so summing them needs parsing by the
     * caller. Null or non-numeric text would fail a parse such as new BigDecimal(amount).
     */
    public String amount;
    public String localTax;
    public String localTaxLabel;
    public String stateTax;
    public String stateTaxLabel;
    public String tipAmount;
    public String discount;
    public String discountLabel;
    /**
     * A text date and time, kept separate from the long start and end times below; nothing here
     * keeps the two consistent.
     */
    public String txnDateTime;
    public String feeAmount;
    public String feeLabel;
    /**
     * Boolean fields default to false. isVoided is reached through isVoided() and setVoided().
     */
    public boolean isVoided;
    public String transactionTitle;
    /**
     * The first tag pair has no 1 in its field names, but its accessors are
     * getTagLabel1/setTagLabel1 and getTagValue1/setTagValue1.
     */
    public String tagLabel;
    public String tagValue;
    public String tagLabel2;
    public String tagValue2;
    public String tagLabel3;
    public String tagValue3;
    public String responseCode;
    public boolean isSelected;
    /**
     * Start and end times are longs that stay 0 until set. A duration taken as end minus start is
     * meaningful only once both are set; for example, a start of 1000 and an end of 1500 give 500,
     * in whatever unit callers store.
     */
    public long txnEndTime;
    public long txnStartTime;
    public String batchNumber;
    public String sumAmount;
    /**
     * Stored as a String, so counting retries means parsing it and writing the new value back
     * through setRetryCount.
     */
    public String retryCount;
    /**
     * Phone number and email are stored as given; no format check is done.
     */
    public String phoneNumber;
    public String email;
    /**
     * Survey question and answer are separate strings; nothing here checks that an answer has a
     * matching question.
     */
    public String surveyQuest;
    public String surveyAns;
    /**
     * Starts false, so a new record reads as not uploaded until setTransactionUploaded(true) is
     * called.
     */
    public boolean isTransactionUploaded = false;
    public String spinRefId;
    public String networkMode;
    public String deviceId;
    /**
     * These public booleans are read through getPinpad and getSpin, which use the get prefix
     * rather than is.
     */
    public boolean pinpad;
    public boolean spin;
    public String sourceType;
    public String destType;
    public String transactionType;
    public String tpn;
    public String walletPaymentMethod;
    public String walletTransactionNumber;
    public boolean walletMode = false;
    /**
     * Backs two accessor pairs: getTxnConfirmationId/setTxnConfirmationId and
     * getWalletConfirmationId/setWalletConfirmationId. A value set through one pair is read back
     * through the other.
     */
    public String txnConfirmationId;
    public String walletTxnData;
    /**
     * From here most fields are private and reachable only through their accessors, unlike the
     * public fields above; credit_msg is the one exception.
     */
    private String saveMsgLabel;
    public String credit_msg;
    private int txnIntegMode;
    private String pagoWalletFlashMessage;
    private String pagoConfirmationCode;
    private String pagoMerchantTransactionId;
    private String pagoCommittedTransactionId;
    /**
     * msrpLabel and msrpAmount are set separately, so either may be null while the other is set.
     */
    private String msrpLabel;
    private String msrpAmount;
    /**
     * Stored as text; the class does not use it to choose among the fee fields below.
     */
    private String feeType;
    /**
     * The setters for TxAmountFee and TipAmountFee assign without this., which works because each
     * parameter name differs in case. For LTaxFee and GTaxFee the parameter has the same name as
     * the field, so those setters need this. to avoid assigning the parameter to itself.
     */
    private String TxAmountFee;
    private String TipAmountFee;
    private String LTaxFee;
    private String GTaxFee;
    private String itemsList;
    private String itemsListTotalData;
    private String cashDiscountValue;
    public String getCredit_msg() {
        return credit_msg;
    }

    public void setCredit_msg(String credit_msg) {
        this.credit_msg = credit_msg;
    }

    public String getSaveMsgLabel() {
        return saveMsgLabel;
    }

    public void setSaveMsgLabel(String saveMsgLabel) {
        this.saveMsgLabel = saveMsgLabel;
    }

    public String getWalletTxnData() {
        return walletTxnData;
    }

    public void setWalletTxnData(String walletTxnData) {
        this.walletTxnData = walletTxnData;
    }

    public String getTxnConfirmationId() {
        return txnConfirmationId;
    }

    public void setTxnConfirmationId(String txnConfirmationId) {
        this.txnConfirmationId = txnConfirmationId;
    }

    public boolean getPinpad() {
        return pinpad;
    }

    public void setPinpad(boolean pinpad) {
        this.pinpad = pinpad;
    }

    public boolean getSpin() {
        return spin;
    }

    public void setSpin(boolean spin) {
        this.spin = spin;
    }



    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTpn() {
        return tpn;
    }

    public void setTpn(String tpn) {
        this.tpn = tpn;
    }

    public String getWalletTransactionNumber() {
        return walletTransactionNumber;
    }

    public void setWalletTransactionNumber(String walletTransactionNumber) {
        this.walletTransactionNumber = walletTransactionNumber;
    }

    public String getWalletPaymentMethod() {
        return walletPaymentMethod;
    }

    public void setWalletPaymentMethod(String walletPaymentMethod) {
        this.walletPaymentMethod = walletPaymentMethod;
    }

    public boolean isWalletMode() {
        return walletMode;
    }

    public void setWalletMode(boolean walletMode) {
        this.walletMode = walletMode;
    }

    public String getLocalTaxLabel() {
        return localTaxLabel;
    }

    public void setLocalTaxLabel(String localTaxLabel) {
        this.localTaxLabel = localTaxLabel;
    }

    public String getStateTaxLabel() {
        return stateTaxLabel;
    }

    /**
     * The parameter is named stateTaxL, but it still sets stateTaxLabel.
     */
    public void setStateTaxLabel(String stateTaxL) {
        this.stateTaxLabel = stateTaxL;
    }

    public String getWalletConfirmationId() {
        return txnConfirmationId;
    }

    /**
     * Overwrites any value set through setTxnConfirmationId, since both write txnConfirmationId.
     */
    public void setWalletConfirmationId(String walletConfirmationId) {
        this.txnConfirmationId = walletConfirmationId;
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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountLabel() {
        return discountLabel;
    }

    public void setDiscountLabel(String discountLabel) {
        this.discountLabel = discountLabel;
    }

    /**
     * Returns the unnumbered tagLabel field.
     */
    public String getTagLabel1() {
        return tagLabel;
    }

    public void setTagLabel1(String tagLabel) {
        this.tagLabel = tagLabel;
    }

    public String getTagValue1() {
        return tagValue;
    }

    public void setTagValue1(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagLabel2() {
        return tagLabel2;
    }

    public void setTagLabel2(String tagLabel) {
        this.tagLabel2 = tagLabel;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue) {
        this.tagValue2 = tagValue;
    }
    public String getTagLabel3() {
        return tagLabel3;
    }

    public void setTagLabel3(String tagLabel) {
        this.tagLabel3 = tagLabel;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue) {
        this.tagValue3 = tagValue;
    }
    public long getTxnStartTime() {
        return txnStartTime;
    }

    public void setTxnStartTime(long txnStartTime) {
        this.txnStartTime = txnStartTime;
    }

    public long getTxnEndTime() {
        return txnEndTime;
    }

    public void setTxnEndTime(long txnEndTime) {
        this.txnEndTime = txnEndTime;
    }

    public String getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(String retryCount) {
        this.retryCount = retryCount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public boolean isTransactionUploaded() {
        return isTransactionUploaded;
    }

    public void setTransactionUploaded(boolean transactionUploaded) {
        isTransactionUploaded = transactionUploaded;
    }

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

    /**
     * isVoided() has the same name as the field isVoided; Java keeps methods and fields apart, so
     * both exist side by side.
     */
    public boolean isVoided() {
        return isVoided;
    }

    public void setVoided(boolean voided) {
        isVoided = voided;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }





    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getTxnData() {
        return txnData;
    }

    public void setTxnData(String txnData) {
        this.txnData = txnData;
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

    public String getTxnDateTime() {
        return txnDateTime;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    /**
     * The parameter is named transactionFeeAmount, but it sets feeAmount.
     */
    public void setFeeAmount(String transactionFeeAmount) {
        this.feeAmount = transactionFeeAmount;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public void setFeeLabel(String feeLabel) {
        this.feeLabel = feeLabel;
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

    public String getNetworkMode() {
        return networkMode;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A private int that stays 0 until set; the class gives no meaning to particular values.
     */
    public int getTxnIntegMode() {
        return txnIntegMode;
    }

    public void setTxnIntegMode(int txnIntegMode) {
        this.txnIntegMode = txnIntegMode;
    }

    /**
     * The four pago fields are independent strings, so setting one does not fill or clear the
     * others.
     */
    public String getPagoWalletFlashMessage() {
        return pagoWalletFlashMessage;
    }

    public void setPagoWalletFlashMessage(String pagoWalletFlashMessage) {
        this.pagoWalletFlashMessage = pagoWalletFlashMessage;
    }

    public String getPagoConfirmationCode() {
        return pagoConfirmationCode;
    }

    public void setPagoConfirmationCode(String pagoConfirmationCode) {
        this.pagoConfirmationCode = pagoConfirmationCode;
    }

    public String getPagoMerchantTransactionId() {
        return pagoMerchantTransactionId;
    }

    public void setPagoMerchantTransactionId(String pagoMerchantTransactionId) {
        this.pagoMerchantTransactionId = pagoMerchantTransactionId;
    }

    public String getPagoCommittedTransactionId() {
        return pagoCommittedTransactionId;
    }

    public void setPagoCommittedTransactionId(String pagoCommittedTransactionId) {
        this.pagoCommittedTransactionId = pagoCommittedTransactionId;
    }

    public String getMsrpLabel() {
        return msrpLabel;
    }

    public void setMsrpLabel(String msrpLabel) {
        this.msrpLabel = msrpLabel;
    }

    public String getMsrpAmount() {
        return msrpAmount;
    }

    public void setMsrpAmount(String msrpAmount) {
        this.msrpAmount = msrpAmount;
    }
    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }
    public String getTxAmountFee() {
        return TxAmountFee;
    }

    public void setTxAmountFee(String txAmountFee) {
        TxAmountFee = txAmountFee;
    }

    public String getTipAmountFee() {
        return TipAmountFee;
    }

    public void setTipAmountFee(String tipAmountFee) {
        TipAmountFee = tipAmountFee;
    }

    public String getLTaxFee() {
        return LTaxFee;
    }

    public void setLTaxFee(String LTaxFee) {
        this.LTaxFee = LTaxFee;
    }

    public String getGTaxFee() {
        return GTaxFee;
    }

    public void setGTaxFee(String GTaxFee) {
        this.GTaxFee = GTaxFee;
    }
    /**
     * Items and their totals are each held as a single string; any structure inside them is built
     * and read by callers.
     */
    public String getItemsList() {
        return itemsList;
    }

    public void setItemsList(String itemsList) {
        this.itemsList = itemsList;
    }

    public String getItemsListTotalData() {
        return itemsListTotalData;
    }

    public void setItemsListTotalData(String itemsListTotalData) {
        this.itemsListTotalData = itemsListTotalData;
    }
    /**
     * Held as text like the other money fields and kept apart from discount and discountLabel;
     * nothing here combines them.
     */
    public String getCashDiscountValue() {
        return cashDiscountValue;
    }

    public void setCashDiscountValue(String cashDiscountValue) {
        this.cashDiscountValue = cashDiscountValue;
    }

}
