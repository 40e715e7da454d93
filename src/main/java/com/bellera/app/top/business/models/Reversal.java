/*
 * Holds one card-transaction record as a flat, mutable bag of values: amounts and fees, trace,
 * batch and invoice numbers, card data strings, issuer and clerk settings, contact details and
 * status flags. Nearly every field is public and also has a getter and setter, so code can read or
 * write it either way and both reach the same storage. No method computes, checks or converts
 * anything. Amounts stay as text, and a new instance starts with Java defaults (0, false, null),
 * so whatever fills the object decides every value and its format.
 */
package com.bellera.app.top.business.models;

/**
 * No constructor is declared, so only the implicit no-argument one exists and each field has to be
 * set after creation.
 */
public class Reversal {

    public int traceNo;
    /**
     * The explicit false on isTransactionUploaded matches the default, and isISOTipAdjusted and
     * tipAdjustTxnStatus also start false because booleans default to false.
     */
    public boolean isTransactionUploaded=false,isISOTipAdjusted,tipAdjustTxnStatus;
    public int localResponse;
    /**
     * Money values here and below are kept as String. No rounding or parsing happens in this
     * class, and a value that was never set reads as null, not zero.
     */
    public String tipAmount;
    /**
     * This field is package-private, unlike most fields, so code outside this package reaches it
     * only through isAllowTipAdjust and setAllowTipAdjust.
     */
    boolean allowTipAdjust;
    public String feeAmount;
    public String feeLabel;
    /**
     * The count is kept as text, so a caller that wants to increment it must parse the value and
     * store it again; an unset count is null.
     */
    public String retryCount;
    /**
     * baseFee, tipFee, localTaxFee and stateTaxFee are independent of feeAmount. Nothing sums
     * them, so a caller that changes one must update any total itself.
     */
    public String baseFee;
    public String tipFee;
    public String localTaxFee;
    public String stateTaxFee;

    public String batchNo;

    /**
     * Three String fields are declared together here, and each has its own getter and setter
     * further down.
     */
    public String cashAdvanceAmnt,discValue,discLabel;

    /**
     * Writes txnType, which is declared a few lines below; Java lets a method use a field that
     * appears later in the class.
     */
    public void setTxnType(int txnType) {
        this.txnType = txnType;
    }

    public int getTxnType() {
        return txnType;
    }

    /**
     * txnType and txnCode are separate ints with no link between them. Setting one leaves the
     * other at whatever it held, which is 0 if it was never set.
     */
    public int txnType;

    public String getCashAdvanceAmnt() {
        return cashAdvanceAmnt;
    }

    public void setCashAdvanceAmnt(String cashAdvanceAmnt) {
        this.cashAdvanceAmnt = cashAdvanceAmnt;
    }

    public boolean isAllowTipAdjust() {
        return allowTipAdjust;
    }

    public void setAllowTipAdjust(boolean allowTipAdjust) {
        this.allowTipAdjust = allowTipAdjust;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getPartialApprovalVoid() {
        return partialApprovalVoid;
    }

    public void setPartialApprovalVoid(String partialApprovalVoid) {
        this.partialApprovalVoid = partialApprovalVoid;
    }

    /**
     * partialApprovalVoid is text, not a flag, so callers test its content instead of a boolean.
     */
    public String partialApprovalVoid;

    public int txnCode;

    public int getTxnCode() {
        return txnCode;
    }

    public void setTxnCode(int txnCode) {
        this.txnCode = txnCode;
    }

    /**
     * The date-time is stored exactly as given and no format is imposed, so readers must agree
     * with the writer on the pattern.
     */
    public String txnDateTime;
    /**
     * These four flags are declared together and stay false until set.
     */
    public boolean isSelected,isPreAuthTransaction,isTransactionCompleted,isLocalTransaction;


    public boolean isVoided;
    public String rrnCode;

    /**
     * The issuer and clerk values are plain public Strings with no checks. iss_identifier is
     * declared further down, and its accessors sit among these.
     */
    public String iss_id;
    public String iss_username;
    public String iss_userpwd;
    public String iss_mid;
    public String iss_location;
    public String clerk_id;
    public String clerk_key;

    public String getIss_id() {
        return iss_id;
    }

    public void setIss_id(String iss_id) {
        this.iss_id = iss_id;
    }

    public String getIss_identifier() {
        return iss_identifier;
    }

    public void setIss_identifier(String iss_identifier) {
        this.iss_identifier = iss_identifier;
    }

    public String iss_identifier;

    public String getIss_mid() {
        return iss_mid;
    }

    public void setIss_mid(String iss_mid) {
        this.iss_mid = iss_mid;
    }

    public String getClerk_id() {
        return clerk_id;
    }

    public void setClerk_id(String clerk_id) {
        this.clerk_id = clerk_id;
    }

    public String getClerk_key() {
        return clerk_key;
    }

    public void setClerk_key(String clerk_key) {
        this.clerk_key = clerk_key;
    }

    public String getIss_username() {
        return iss_username;
    }

    public void setIss_username(String iss_username) {
        this.iss_username = iss_username;
    }

    public String getIss_userpwd() {
        return iss_userpwd;
    }

    public void setIss_userpwd(String iss_userpwd) {
        this.iss_userpwd = iss_userpwd;
    }

    public String getIss_location() {
        return iss_location;
    }

    public void setIss_location(String iss_location) {
        this.iss_location = iss_location;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String profileId;

    public boolean isGiftMode() {
        return isGiftMode;
    }

    /**
     * setGiftMode and setIsGiftMode both assign the same isGiftMode field, so either has the same
     * effect and the last call wins.
     */
    public void setGiftMode(boolean giftMode) {
        isGiftMode = giftMode;
    }

    public void setIsGiftMode(boolean isGiftMode) {
        this.isGiftMode = isGiftMode;
    }

    public boolean isGiftMode;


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

    /**
     * localTax and stateTax are separate from localTaxFee and stateTaxFee near the top, and no
     * code here copies or compares them.
     */
    public String localTax;
    public String stateTax;

    public String getDiscValue() {
        return discValue;
    }

    public void setDiscValue(String discValue) {
        this.discValue = discValue;
    }

    public String getDiscLabel() {
        return discLabel;
    }

    public void setDiscLabel(String discLabel) {
        this.discLabel = discLabel;
    }

    public String getBaseFee() {
        return baseFee;
    }

    public void setBaseFee(String baseFee) {
        this.baseFee = baseFee;
    }

    public String getTipFee() {
        return tipFee;
    }

    public void setTipFee(String tipFee) {
        this.tipFee = tipFee;
    }

    public String getLocalTaxFee() {
        return localTaxFee;
    }

    public void setLocalTaxFee(String localTaxFee) {
        this.localTaxFee = localTaxFee;
    }

    public String getStateTaxFee() {
        return stateTaxFee;
    }

    public void setStateTaxFee(String stateTaxFee) {
        this.stateTaxFee = stateTaxFee;
    }
    public int getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(int traceNo) {
        this.traceNo = traceNo;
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
     * The method shares the field's name, which Java permits because fields and methods live in
     * separate namespaces; isTransactionUploaded below follows the same pattern.
     */
    public boolean isISOTipAdjusted() {
        return isISOTipAdjusted;
    }

    public void setISOTipAdjusted(boolean ISOTipAdjusted) {
        isISOTipAdjusted = ISOTipAdjusted;
    }

    public int getLocalResponse() {
        return localResponse;
    }

    public void setLocalResponse(int localResponse) {
        this.localResponse = localResponse;
    }

    public String phoneNumber;
    public String emailId;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public boolean isTransactionUploaded() {
        return isTransactionUploaded;
    }

    public void setTransactionUploaded(boolean transactionUploaded) {
        isTransactionUploaded = transactionUploaded;
    }

    public String cardMaskPan;

    public String getCardMaskPan() {
        return cardMaskPan;
    }

    public void setCardMaskPan(String cardMaskPan) {
        this.cardMaskPan = cardMaskPan;
    }


    public boolean isPreAuthTransaction() {
        return isPreAuthTransaction;
    }

    public void setPreAuthTransaction(boolean preAuthTransaction) {
        isPreAuthTransaction = preAuthTransaction;
    }

    public boolean isTransactionCompleted() {
        return isTransactionCompleted;
    }

    public void setTransactionCompleted(boolean transactionCompleted) {
        isTransactionCompleted = transactionCompleted;
    }

    /**
     * adjustedTip is its own field, so setting it does not change tipAmount or any fee value.
     */
    public String getAdjustedTip() {
        return adjustedTip;
    }

    public void setAdjustedTip(String adjustedTip) {
        this.adjustedTip = adjustedTip;
    }

    public String adjustedTip;

    public boolean isLocalTransaction() {
        return isLocalTransaction;
    }

    public void setLocalTransaction(boolean localTransaction) {
        isLocalTransaction = localTransaction;
    }

    public String application_name;
    public String getApplication_name() {
        return application_name;
    }

    public void setApplication_name(String application_name) {
        this.application_name = application_name;
    }
    /**
     * Returns the stored string unchanged. The fields that follow (emv_F55, aid, tvr, tsi, tc) are
     * passed through the same way, and nothing here parses or validates their content.
     */
    public String  getEmv_F55() {
        return emv_F55;
    }
    public void setEmv_F55(String emv_F55) {
        this.emv_F55 = emv_F55;
    }
    public String emv_F55;
    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
    public String aid;
    public String getTvr() {
        return tvr;
    }

    public void setTvr(String tvr) {
        this.tvr = tvr;
    }
    public String tvr;
    public String getTsi() {
        return tsi;
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }
    public String tsi;
    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }
    public String tc;
    /**
     * pinMode is an int whose meaning is decided by callers, and an unset value reads as 0.
     */
    public int getPinMode() {
        return pinMode;
    }

    public void setPinMode(int pinMode) {
        this.pinMode = pinMode;
    }
    public int pinMode;
    /**
     * sumAmount is stored, not derived, so it is not recomputed when the amount, tip or fee fields
     * change.
     */
    public String sumAmount;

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

    public String responseCode;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String transactionTitle;

    public String getTransactionTitle() {
        return transactionTitle;
    }

    public void setTransactionTitle(String transactionTitle) {
        this.transactionTitle = transactionTitle;
    }

    public String cardHolderName ;

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String transactionMode ;

    public String getTransactionMode() {
        return transactionMode;
    }

    public void setTransactionMode(String transactionMode) {
        this.transactionMode = transactionMode;
    }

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

    public String invoice;

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String txnId;

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    /**
     * id defaults to 0 until set, so a fresh object looks the same as one given id 0.
     */
    public int id;
    public String cardType;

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
    public String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Only a String is kept, and nothing here checks that it names an existing file.
     */
    public String signaturePath;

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
    /**
     * progress, status and success, declared at the end, are package-private and default to false.
     * These accessors are the only way other packages can reach them.
     */
    public boolean isProgress() {
        return progress;
    }
    public void setProgress(boolean progress) {
        this.progress = progress;
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }

    boolean progress;
    boolean status;
    boolean success;


}
