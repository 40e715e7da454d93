/*
 * Holds the details of one payment transaction as a mutable record: card data, amounts, EMV
 * results, host replies, receipt text and status flags. Most fields are public, so callers can use
 * them directly or through the matching getter and setter, and both routes touch the same storage.
 * Private and package-private fields are reachable from other packages only through their
 * accessors. No method computes or checks anything, so every value, amounts included, stays
 * exactly as the caller stored it. Unset fields keep Java defaults: null, 0 or false.
 */
package com.bellera.app.top.business.models;

import java.io.Serializable;

/**
 * Implements Serializable so a whole instance can be written out and read back with Java object
 * serialization. Every field is a String, int, long or boolean, and none is transient, so all of
 * them travel with the object.
 */
public class Transaction implements Serializable {

    /**
     * Three ints declared together, each 0 until set. TraceNo is reached through getTraceNo and
     * setTraceNo despite its capital letter.
     */
    public int id,pinMode,TraceNo;
    /**
     * The host's response code, kept as text and stored apart from localResponse. Setting one
     * never changes the other.
     */
    public String responseCode;
    public int localResponse;
    public int txnCode ;
    public int txnType ;
    public String networkMode;
    public String emv_F55;
    public String pin;
    /**
     * Amounts are stored as Strings and never parsed here. Any format or arithmetic, such as
     * adding tip or fee, is left to whoever reads them.
     */
    public String amount;
    public String invoice;
    /**
     * The card number, its masked form and lastFourDigits are three independent fields. Setting
     * cardno fills in neither of the others.
     */
    public String cardno;
    public String cardMaskPan;
    public String phoneNumber;
    public String email;
    public String lastFourDigits;
    public String dueAmount;
    /**
     * Private, so it is read and written only through getGiftBalanceAmount and
     * setGiftBalanceAmount.
     */
    private String giftBalanceAmount;
    /**
     * A separate slot from cardMaskPan. Calling setCardMaskPan does not move the earlier value
     * here; a caller must copy it explicitly.
     */
    private String oldCardMaskPan;
    public String txnId;
    public String txnData;
    public String txnDateTime;
    public String rrnCode;
    public String cardHolderName;
    public String cardType;
    public String signatureLine;
    /**
     * Exposed through getSignaturePath and setSignaturePath rather than accessors named after the
     * field, and stored apart from signatureLine.
     */
    public String signatureUrl;
    public String tipAmount;
    public String transactionType;
    /**
     * Stored independently. Nothing here keeps it equal to amount plus tipAmount, so code that
     * changes either one must also update this field.
     */
    public String sumAmount;
    public String description;
    public String feeAmount;
    public String feeLabel;
    public String tipLine;
    public String externalRrn;
    public String spinRefId;
    public String aid;
    public String tvr;
    public String tsi;
    public String tc;
    public int pinPadRefId;
    public String refundPolicy1;
    public String refundPolicy2;
    
    /**
     * Package-private, so code in other packages must use isStatus and setStatus.
     */
    boolean status;

    /**
     * The first of three label and value pairs. Its accessors carry a 1 suffix, as in
     * getTagLabel1, while these two fields have none.
     */
    public String tagLabel;
    public String tagValue;
    public String tagLabel2;
    public String tagValue2;
    public String tagLabel3;
    public String tagValue3;
    /**
     * previousAdjustedTip, adjustedTip and currentAdjustedTip are three separate fields. No method
     * shifts a value from one to another when a new tip is set.
     */
    public String previousAdjustedTip;
    public String adjustedTip;
    /**
     * Held as a String, not a counter. Incrementing it means parsing and re-storing it in the
     * caller.
     */
    public String retryCount;

    private String feeType;

    public String getCurrentAdjustedTip() {
        return currentAdjustedTip;
    }

    public void setCurrentAdjustedTip(String currentAdjustedTip) {
        this.currentAdjustedTip = currentAdjustedTip;
    }

    public String currentAdjustedTip;
    
    /**
     * Public, so setCash_msg is optional for writers. The setter can assign without "this." only
     * because its parameter differs from the field in case.
     */
    public String Cash_msg;
    
    public String getCash_msg() {
		return Cash_msg;
	}

	/**
	 * If this parameter were renamed to Cash_msg, the assignment would write the parameter to
	 * itself and leave the field unchanged. The same applies to setTraceNo, setCashAdvanceAmnt and
	 * the boolean setters that assign without "this.".
	 */
	public void setCash_msg(String cash_msg) {
		Cash_msg = cash_msg;
	}

	/**
	 * Private; reachable only through the two accessors that follow.
	 */
	private String ebtCashBalance;

	public String getEbtCashBalance() {
		return ebtCashBalance;
	}

	public void setEbtCashBalance(String ebtCashBalance) {
		this.ebtCashBalance = ebtCashBalance;
	}

	public String getSignatureLine() {
        return signatureLine;
    }

    public void setSignatureLine(String signatureLine) {
        this.signatureLine = signatureLine;
    }


    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String profileName;

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    /**
     * Two independent longs, 0 until set. Nothing here computes a duration or checks that the end
     * time follows the start time.
     */
    public long txnStartTime;
    public long txnEndTime;
    public String surveyQuest;
    public String surveyAns;
    public String  customFee;
    public String surCharge;
    public String crData;

    /**
     * The field and the isGift() method share a name, which Java allows because fields and methods
     * live in separate namespaces. The setter is named setIsGift, not setGift.
     */
    public boolean isGift;
    /**
     * Package-private, like progress, imageStatus and several other flags further down. Other
     * packages reach it only through isAllowTipAdjust and setAllowTipAdjust.
     */
    boolean allowTipAdjust;

    public boolean isGift() {
        return isGift;
    }

    public void setIsGift(boolean isGift) {
        this.isGift = isGift;
    }

    public String getPreviousAdjustedTip() {
        return previousAdjustedTip;
    }

    public void setPreviousAdjustedTip(String previousAdjustedTip) {
        this.previousAdjustedTip = previousAdjustedTip;
    }

    public int getTraceNo() {
        return TraceNo;
    }

    public void setTraceNo(int traceNo) {
        TraceNo = traceNo;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String profileId;
    public String localTaxLabel;
    public String stateTaxLabel;
    public String localTax;
    public String stateTax;

    public String getLocalTaxLabel() {
        return localTaxLabel;
    }

    public void setLocalTaxLabel(String localTaxLabel) {
        this.localTaxLabel = localTaxLabel;
    }

    public String getStateTaxLabel() {
        return stateTaxLabel;
    }

    public void setStateTaxLabel(String stateTaxLabel) {
        this.stateTaxLabel = stateTaxLabel;
    }
    public int getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(int txnCode) {
        this.txnCode = txnCode;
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

    public int getTxnType() {
        return txnType;
    }

    public void setTxnType(int txnType) {
        this.txnType = txnType;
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

    public String DTI;

    public String getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(String feeMode) {
        this.feeMode = feeMode;
    }

    public String feeMode;

    public String getHost_txn_id() {
        return host_txn_id;
    }

    public void setHost_txn_id(String host_txn_id) {
        this.host_txn_id = host_txn_id;
    }

    public String host_txn_id;

    /**
     * Reads the unsuffixed tagLabel field, and setTagLabel1 writes it. Likewise getTagValue1 and
     * setTagValue1 use tagValue.
     */
    public String getTagLabel1() {
        return tagLabel;
    }

    public void setTagLabel1(String tagLabel1) {
        this.tagLabel = tagLabel1;
    }

    public String getTagValue1() {
        return tagValue;
    }

    public void setTagValue1(String tagValue1) {
        this.tagValue = tagValue1;
    }

    public String getTagLabel2() {
        return tagLabel2;
    }

    public void setTagLabel2(String tagLabel2) {
        this.tagLabel2 = tagLabel2;
    }

    public String getTagValue2() {
        return tagValue2;
    }

    public void setTagValue2(String tagValue2) {
        this.tagValue2 = tagValue2;
    }

    public String getTagLabel3() {
        return tagLabel3;
    }

    public void setTagLabel3(String tagLabel3) {
        this.tagLabel3 = tagLabel3;
    }

    public String getTagValue3() {
        return tagValue3;
    }

    public void setTagValue3(String tagValue3) {
        this.tagValue3 = tagValue3;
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

    public boolean isTipAdjustTxnStatus() {
        return tipAdjustTxnStatus;
    }

    public void setTipAdjustTxnStatus(boolean tipAdjustTxnStatus) {
        this.tipAdjustTxnStatus = tipAdjustTxnStatus;
    }

    /**
     * Independent of isISOTipAdjusted and allowTipAdjust. Updating one of these tip flags leaves
     * the others as they were.
     */
    public boolean tipAdjustTxnStatus;

    public boolean isISOTipAdjusted() {
        return isISOTipAdjusted;
    }

    public void setISOTipAdjusted(boolean ISOTipAdjusted) {
        isISOTipAdjusted = ISOTipAdjusted;
    }

    public boolean isISOTipAdjusted;

    public int getLocalResponse() {

        return localResponse;
    }

    public void setLocalResponse(int localResponse) {
        this.localResponse = localResponse;
    }

    /**
     * The explicit false matches the default a boolean field gets anyway. The accessors are
     * isTransactionUploaded() and setTransactionUploaded().
     */
    public boolean isTransactionUploaded = false;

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
        this.isTransactionUploaded = transactionUploaded;
    }

    public String getCardMaskPan() {
        return cardMaskPan;
    }

    public void setCardMaskPan(String cardMaskPan) {
        this.cardMaskPan = cardMaskPan;
    }

    public String getOldCardMaskPan() {
        return oldCardMaskPan;
    }

    public void setOldCardMaskPan(String oldCardMaskPan) {
        this.oldCardMaskPan = oldCardMaskPan;
    }


    public boolean isPreAuthTransaction;

    public boolean isPreAuthTransaction() {
        return isPreAuthTransaction;
    }

    public void setPreAuthTransaction(boolean preAuthTransaction) {
        isPreAuthTransaction = preAuthTransaction;
    }

    public String appCode;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public boolean isTransactionCompleted;

    public boolean isTransactionCompleted() {
        return isTransactionCompleted;
    }

    public void setTransactionCompleted(boolean transactionCompleted) {
        isTransactionCompleted = transactionCompleted;
    }
    public String getAdjustedTip() {
        return adjustedTip;
    }

    public void setAdjustedTip(String adjustedTip) {
        this.adjustedTip = adjustedTip;
    }

    public boolean isLocalTransaction() {
        return isLocalTransaction;
    }

    public void setLocalTransaction(boolean localTransaction) {
        isLocalTransaction = localTransaction;
    }

    public boolean isLocalTransaction;

    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }

    public String application_name;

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

    /**
     * Backed by txName, which is separate from transactionType and transactionMode. Setting the
     * title changes neither of those.
     */
    public String getTransactionTitle() {
        return txName;
    }

    public void setTransactionTitle(String txName) {
        this.txName = txName;
    }

    /**
     * Public, so direct writes to txName are what getTransactionTitle returns.
     */
    public String txName;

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

    public String transactionMode;

    public boolean isVoided() {
        return isVoided;
    }

    public void setVoided(boolean voided) {
        isVoided = voided;
    }

    /**
     * A boolean that is separate from the String voidFlag below. setVoided leaves voidFlag
     * untouched, and the reverse also holds.
     */
    public boolean isVoided;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected;

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }




    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getTxnData() {
        return txnData;
    }

    public void setTxnData(String txnData) {
        this.txnData = txnData;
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

    /**
     * Returns signatureUrl. The path and URL names refer to the same stored value.
     */
    public String getSignaturePath() {
        return signatureUrl;
    }

    public void setSignaturePath(String signaturePath) {
        this.signatureUrl = signaturePath;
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

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    boolean progress;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    String imageStatus;

    public String getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(String imageStatus) {
        this.imageStatus = imageStatus;
    }


    public boolean isAllowTipAdjust() {
        return allowTipAdjust;
    }

    public void setAllowTipAdjust(boolean allowTipAdjust) {
        this.allowTipAdjust = allowTipAdjust;
    }

    public String getCashAdvanceAmnt() {
        return CashAdvanceAmnt;
    }

    public void setCashAdvanceAmnt(String cashAdvanceAmnt) {
        CashAdvanceAmnt = cashAdvanceAmnt;
    }

    public String CashAdvanceAmnt;

    /**
     * Returns batchNo. setBatchNumber writes the same field that callers may also set directly.
     */
    public String getBatchNumber() {
        return batchNo;
    }

    public void setBatchNumber(String batchNo) {
        this.batchNo = batchNo;
    }

    public String batchNo;

    public String getPerformedBy() {
        return performedBy;
    }

    public void setPerformedBy(String performedBy) {
        this.performedBy = performedBy;
    }

    public String performedBy;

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
    public String getRspMsg() {
        return RspMsg;
    }

    public void setRspMsg(String rspMsg) {
        this.RspMsg = rspMsg;
    }

    /**
     * Public, with a capitalised name. setRspMsg assigns through "this.", so its lowercase
     * parameter does not clash with the field.
     */
    public String RspMsg;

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

    public String discount;
    public String discountLabel;

    public String getTipLine() {
        return tipLine;
    }

    public int getPinPadRefId() {
        return pinPadRefId;
    }

    public void setPinPadRefId(int pinPadRefId) {
        this.pinPadRefId = pinPadRefId;
    }

    public void setTipLine(String tipLine) {
        this.tipLine = tipLine;
    }

    public String getExternalRrn() {
        return externalRrn;
    }

    public void setExternalRrn(String externalRrn) {
        this.externalRrn = externalRrn;
    }

    public String getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(String emvTags) {
        this.emvTags = emvTags;
    }

    public String emvTags;

    public int getTxnIntegMode() {
        return txnIntegMode;
    }

    public void setTxnIntegMode(int txnIntegMode) {
        this.txnIntegMode = txnIntegMode;
    }

    /**
     * Private int, 0 until setTxnIntegMode is called.
     */
    private int txnIntegMode;

    public String getGiftBalanceAmount() {
        return giftBalanceAmount;
    }

    public void setGiftBalanceAmount(String giftBalanceAmount) {
        this.giftBalanceAmount = giftBalanceAmount;
    }

    /**
     * A boolean getter named with "get" rather than "is". Code that matches boolean properties
     * only by an "is" prefix will not pair it with setSignUploadReqFlag.
     */
    public boolean getSignUploadReqFlag() {
        return signUploadReqFlag;
    }

    public void setSignUploadReqFlag(boolean signUploadReqFlag) {
        this.signUploadReqFlag = signUploadReqFlag;
    }

    boolean signUploadReqFlag;

    public String getConditionCode() {
        return conditionCode;
    }

    public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }

    public String getApprovedAmount() {
        return approvedAmount;
    }

    public void setApprovedAmount(String approvedAmount) {
        this.approvedAmount = approvedAmount;
    }

    /**
     * Three String fields declared together. cvmStatus is reached through getCvmStatus and
     * setCvmStatus, which are defined further down.
     */
    public String conditionCode,approvedAmount,cvmStatus;

    public String getVoidFlag() {
        return voidFlag;
    }

    public void setVoidFlag(String voidFlag) {
        this.voidFlag = voidFlag;
    }

    /**
     * Package-private String, independent of the public boolean isVoided.
     */
    String voidFlag;



    public boolean isTreatDebitAsCashApplied() {
        return treatDebitAsCashApplied;
    }

    public void setTreatDebitAsCashApplied(boolean treatDebitAsCashApplied) {
        this.treatDebitAsCashApplied = treatDebitAsCashApplied;
    }

    /**
     * Package-private, reachable from other packages only through the accessors above.
     */
    boolean treatDebitAsCashApplied;

    public String getPrintSaveMsg() {
        return printSaveMsg;
    }

    public void setPrintSaveMsg(String printSaveMsg) {
        this.printSaveMsg = printSaveMsg;
    }

    String printSaveMsg;

    /**
     * The label and amount are stored separately. Neither accessor checks that one is set when the
     * other is.
     */
    private String msrpLabel;
    private String msrpAmount;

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

    /**
     * Private text, with a separately stored total in itemsListTotalData. Nothing here derives the
     * total from the list.
     */
    private String itemsList;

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

    private String itemsListTotalData;

    /**
     * Private, and separate from discount and discountLabel; no method relates them.
     */
    private String cashDiscountValue;

    public String getCashDiscountValue() {
        return cashDiscountValue;
    }

    public void setCashDiscountValue(String cashDiscountValue) {
        this.cashDiscountValue = cashDiscountValue;
    }

    public String getHCN() {
        return HCN;
    }

    public void setHCN(String HCN) {
        this.HCN = HCN;
    }

    /**
     * Private, so getHCN and setHCN are the only way in.
     */
    private String HCN;

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * Public pair stored as plain Strings, each null until assigned.
     */
    public String mid;
    public String tid;

    public String getCrData() {
        return crData;
    }

    public void setCrData(String crData) {
        this.crData = crData;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(String lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    public String getCvmStatus() {
        return cvmStatus;
    }

    public void setCvmStatus(String cvmStatus) {
        this.cvmStatus = cvmStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Two independent text slots, each null until set.
     */
    public String getRefundPolicy1() {
        return refundPolicy1;
    }

    public void setRefundPolicy1(String refundPolicy1) {
        this.refundPolicy1 = refundPolicy1;
    }

    public String getRefundPolicy2() {
        return refundPolicy2;
    }

    public void setRefundPolicy2(String refundPolicy2) {
        this.refundPolicy2 = refundPolicy2;
    }
}
