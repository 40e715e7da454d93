package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

/**
 * The result of a transaction as the gateway gave it: authorization result, the gateway's
 * transaction identifier, time, tender and amount, and what is still owed on it (a signature).
 */
public class ECLTransactionOutcome {

    private ECLTransactionAuthorizationResult authorizationResult;
    private final String identifier;
    private final Date dateTime;
    private final Object completionData;
    private final ECLTenderType tenderType;
    private final ECLMoney amount;

    private ECCError error;
    private boolean signatureNeeded;
    private boolean signatureSent;
    private ECCError signatureError;

    public ECLTransactionOutcome(ECLTransactionAuthorizationResult authorizationResult, String identifier, Date dateTime,
            Object completionData, ECLTenderType tenderType, ECLMoney amount) {
        this.authorizationResult = authorizationResult;
        this.identifier = identifier;
        this.dateTime = dateTime;
        this.completionData = completionData;
        this.tenderType = tenderType;
        this.amount = amount;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return authorizationResult;
    }

    /** Replaces the result, e.g. when the card declines what the host approved. */
    void updateResult(ECLTransactionAuthorizationResult authorizationResult) {
        this.authorizationResult = authorizationResult;
    }

    public boolean isApproved() {
        return authorizationResult == ECLTransactionAuthorizationResult.APPROVED
                || authorizationResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public Object getCompletionData() {
        return completionData;
    }

    public ECLTenderType getTenderType() {
        return tenderType;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    /** An error found while the result was read, e.g. a token that could not be stored. */
    public ECCError getError() {
        return error;
    }

    void setError(ECCError error) {
        this.error = error;
    }

    /** What the application should treat as the transaction's failure; null when it succeeded. */
    ECCError getOutcomeError() {
        if (error != null) {
            return error;
        }
        return isApproved() ? null : new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionDeclined);
    }

    public boolean isSignatureNeeded() {
        return signatureNeeded;
    }

    void setSignatureNeeded(boolean signatureNeeded) {
        this.signatureNeeded = signatureNeeded;
    }

    public boolean isSignatureSent() {
        return signatureSent;
    }

    void setSignatureSent(boolean signatureSent) {
        this.signatureSent = signatureSent;
    }

    public ECCError getSignatureError() {
        return signatureError;
    }

    void setSignatureError(ECCError signatureError) {
        this.signatureError = signatureError;
    }

    /** Complete once nothing more is owed: no signature, or the signature was sent. */
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return !signatureNeeded || signatureSent;
    }

    /** Lets the card reader finish its side of the transaction; only card outcomes need it. */
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader) {
    }
}
