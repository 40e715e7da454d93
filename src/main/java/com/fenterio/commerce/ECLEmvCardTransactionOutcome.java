package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.Date;
import java.util.EnumSet;

/**
 * The result of a chip or contactless card transaction: the card outcome plus the ICC data the
 * card and the issuer exchanged, and what is still to be sent back to the gateway afterwards
 * (the final TSI and issuer script results, or a reversal when the card declined).
 */
public class ECLEmvCardTransactionOutcome extends ECLCardTransactionOutcome {

    private String iccCardType;
    private ECLCardholderVerificationMethod iccCardholderVerificationMethodResult;
    private String iccAid;
    private String iccTerminalVerificationResult;
    private String iccTransactionStatusInfo;
    private String iccAppName;
    private String iccIssuerAuthorization;
    private String iccApplicationTransactionCounter;
    private String iccCardSequenceNumber;
    private ECLIssuerScript iccIssuerScript;
    private ECCSensitiveData macValue;
    private String macAmount;
    private String systemTraceAuditNumber;
    private String retrievalReferenceNumber;
    private String debitProcessingCode;
    private String debitResponseCode;

    private String iccIssuerScriptResults;
    private String iccFinalTsi;
    private final EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags =
            EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);

    private boolean updateRequired;
    private ECCError updateTransactionError;
    private boolean reversed;
    private boolean reversalPending;
    private ECCError reversalError;

    public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult authResult, ECLTransactionState state, String authCode,
            String reference, String maskPan, ECLCardTenderScheme cardScheme, Date transactionDate, Object transactionCompletionData,
            boolean keyUpdateNeeded, String token, String iccCardType, ECLCardholderVerificationMethod cardholderVerificationMethod,
            String iccAid, String iccTvr, String iccTsi, String iccAppName, String iccIssuerAuthorization, String issuerResponse,
            String iccApplicationTransactionCounter, String iccCardSequenceNumber, ECLIssuerScript issuerScript,
            ECCSensitiveData macValue, String macAmount, String systemTraceAuditNumber, String retrievalReferenceNumber,
            String debitProcessingCode, String debitResponseCode, ECLResponseCode responseCode, ECLCardEntryType cardEntryType,
            ECLMoney balanceDue, ECLMoney amount, ECLMoney amountRequested, String languageCode) {
        super(authResult, state, responseCode, issuerResponse, authCode, reference, maskPan, cardScheme, transactionDate,
                transactionCompletionData, keyUpdateNeeded, false, token, cardEntryType, toCardType(iccCardType),
                ECLAccountType.UNKNOWN, balanceDue, amount, amountRequested, languageCode);
        this.iccCardType = iccCardType;
        this.iccCardholderVerificationMethodResult = cardholderVerificationMethod;
        this.iccAid = iccAid;
        this.iccTerminalVerificationResult = iccTvr;
        this.iccTransactionStatusInfo = iccTsi;
        this.iccAppName = iccAppName;
        this.iccIssuerAuthorization = iccIssuerAuthorization;
        this.iccApplicationTransactionCounter = iccApplicationTransactionCounter;
        this.iccCardSequenceNumber = iccCardSequenceNumber;
        this.iccIssuerScript = issuerScript;
        this.macValue = macValue;
        this.macAmount = macAmount;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.retrievalReferenceNumber = retrievalReferenceNumber;
        this.debitProcessingCode = debitProcessingCode;
        this.debitResponseCode = debitResponseCode;
    }

    /** An outcome the card decided alone, without an answer from the host. */
    public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult authResult, Date transactionDate, String iccFinalTsi) {
        super(authResult, ECLTransactionState.UNKNOWN, null, null, null, null, null, null, transactionDate, null,
                false, false, null, ECLCardEntryType.UNKNOWN, ECLCardType.UNKNOWN, ECLAccountType.UNKNOWN, null, null, null, null);
        this.iccFinalTsi = iccFinalTsi;
    }

    private static ECLCardType toCardType(String iccCardType) {
        if (iccCardType != null) {
            for (ECLCardType type : ECLCardType.values()) {
                if (type.name().equalsIgnoreCase(iccCardType.trim())) {
                    return type;
                }
            }
        }
        return ECLCardType.UNKNOWN;
    }

    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader) {
        cardReader.receivedEmvOutcomeForTransaction(cardReaderTransaction, this);
    }

    public String getIccCardType() { return iccCardType; }
    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() { return iccCardholderVerificationMethodResult; }
    public String getIccAid() { return iccAid; }
    public String getIccTerminalVerificationResult() { return iccTerminalVerificationResult; }
    public String getIccTransactionStatusInfo() { return iccTransactionStatusInfo; }
    public String getIccAppName() { return iccAppName; }
    public String getIccIssuerAuthorization() { return iccIssuerAuthorization; }
    public String getIccApplicationTransactionCounter() { return iccApplicationTransactionCounter; }
    public String getIccCardSequenceNumber() { return iccCardSequenceNumber; }
    public ECLIssuerScript getIccIssuerScript() { return iccIssuerScript; }
    public ECCSensitiveData getMacValue() { return macValue; }
    public String getMacAmount() { return macAmount; }
    public String getSystemTraceAuditNumber() { return systemTraceAuditNumber; }
    public String getRetrievalReferenceNumber() { return retrievalReferenceNumber; }
    public String getDebitProcessingCode() { return debitProcessingCode; }
    public String getDebitResponseCode() { return debitResponseCode; }

    public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags() {
        return authorizationResponseFlags;
    }

    void addProcessingResponseFlag(ECLTransactionProcessingResponseFlag flag) {
        authorizationResponseFlags.add(flag);
    }

    public String getIccIssuerScriptResults() {
        return iccIssuerScriptResults;
    }

    /** The card's results for the issuer scripts; they are sent back in an update. */
    void setIccIssuerScriptResults(String iccIssuerScriptResults) {
        this.iccIssuerScriptResults = iccIssuerScriptResults;
        if (iccIssuerScriptResults != null && !iccIssuerScriptResults.isEmpty()) {
            updateRequired = true;
        }
    }

    public String getIccFinalTsi() {
        return iccFinalTsi;
    }

    void setIccFinalTsi(String iccFinalTsi) {
        this.iccFinalTsi = iccFinalTsi;
        if (iccFinalTsi != null && !iccFinalTsi.isEmpty() && getIdentifier() != null) {
            updateRequired = true;
        }
    }

    boolean isUpdateRequired() {
        return updateRequired;
    }

    void updateFinished() {
        updateRequired = false;
    }

    void setUpdateTransactionError(ECCError updateTransactionError) {
        this.updateTransactionError = updateTransactionError;
    }

    public ECCError getUpdateTransactionError() {
        return updateTransactionError;
    }

    /** The card turned down what the host approved: the approval is to be reversed. */
    void reverse() {
        reverse(ECLTransactionAuthorizationResult.DECLINED_BY_CARD);
    }

    void reverse(ECLTransactionAuthorizationResult result) {
        reversalPending = isApproved();
        reversed = true;
        updateResult(result);
    }

    public boolean isReversed() {
        return reversed;
    }

    void reverseFinished() {
        reversalPending = false;
    }

    boolean isReversalPending() {
        return reversalPending;
    }

    void setReversalError(ECCError reversalError) {
        this.reversalError = reversalError;
    }

    public ECCError getReversalError() {
        return reversalError;
    }
}
