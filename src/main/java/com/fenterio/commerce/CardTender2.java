package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.EnumSet;
import java.util.List;

/**
 * A card tender: what the card reader read (swipe or EMV data), or a token or keyed card, plus the
 * signature, voice referral and EMV application choices made while the transaction runs.
 */
public class CardTender2 extends AbstractTender implements ECLCardTenderInterface {

    private final ECLDimension minimumSignatureSize;
    private boolean createdByProcessor;

    private ECLMagStripeCardData magStripeCardData;
    private ECLEmvCardData emvCardData;
    private ECLCardReaderTransactionInterface cardReaderTransaction;

    private EnumSet<ECLCardType> allowedCardTypes;
    private EnumSet<ECLCardEntryType> allowedCardEntryTypes;
    private EnumSet<ECLAVSField> requiredAvsFields = EnumSet.noneOf(ECLAVSField.class);
    private ECLTriState cardPresent = ECLTriState.UNKNOWN;

    private List<ECLEmvApplication> emvApplications;
    private ECLEmvApplication selectedEmvApplication;
    private boolean applicationSelectionPending;

    private boolean signatureRequired;
    private ECLSignatureData digitalSignature;
    private ECLSignatureVerificationRequirement signatureVerification = ECLSignatureVerificationRequirement.NOT_REQUIRED;

    private ECLVoiceReferralRequirement voiceReferralRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
    private String approvalCode;
    private boolean forceRequested;

    private boolean generateToken;
    private boolean addToken;
    private String token;
    private String tokenExpirationDate;
    private boolean partialApprovalAllowed;
    private boolean cardReaderBypassed;

    public CardTender2(ECLDimension minimumSignatureSize) {
        this.minimumSignatureSize = minimumSignatureSize;
    }

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CARD;
    }

    void setCreatedByProcessor(boolean createdByProcessor) {
        this.createdByProcessor = createdByProcessor;
    }

    boolean isCreatedByProcessor() {
        return createdByProcessor;
    }

    // card data

    public ECLMagStripeCardData getMagStripeCardData() {
        return magStripeCardData;
    }

    void setMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
        this.magStripeCardData = magStripeCardData;
    }

    public ECLEmvCardData getEmvCardData() {
        return emvCardData;
    }

    void setEmvCardData(ECLEmvCardData emvCardData) {
        this.emvCardData = emvCardData;
    }

    /** Forgets what the reader read, so a refund or reversal reads the card afresh. */
    void clearEmvDeviceResult() {
        emvCardData = null;
        magStripeCardData = null;
    }

    @Override
    public boolean hasMagStripeData() {
        return magStripeCardData != null;
    }

    @Override
    public boolean hasEmvData() {
        return emvCardData != null;
    }

    @Override
    public boolean isTokenizedCard() {
        return token != null && !token.isEmpty() && !hasMagStripeData() && !hasEmvData();
    }

    @Override
    public boolean isCreditCard() {
        return !isDebitCard();
    }

    @Override
    public boolean isDebitCard() {
        if (magStripeCardData != null) {
            return magStripeCardData.getCardType() == ECLCardType.DEBIT;
        }
        return allowedCardTypes != null && allowedCardTypes.size() == 1 && allowedCardTypes.contains(ECLCardType.DEBIT);
    }

    @Override
    public boolean isManualCardEntry() {
        return magStripeCardData != null && magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED;
    }

    boolean isManuallyEntered() {
        return isManualCardEntry();
    }

    boolean isManuallyKeyed() {
        return isManualCardEntry();
    }

    /** Card data is needed until a reader, a key entry or a token provides it. */
    @Override
    public boolean isCardDataRequired() {
        return !hasMagStripeData() && !hasEmvData() && !isTokenizedCard() && !cardReaderBypassed;
    }

    boolean isCardReaderBypassed() {
        return cardReaderBypassed;
    }

    public ECLCardReaderTransactionInterface getCardReaderTransaction() {
        return cardReaderTransaction;
    }

    void setCardReaderTransaction(ECLCardReaderTransactionInterface cardReaderTransaction) {
        this.cardReaderTransaction = cardReaderTransaction;
    }

    // card types and entry types

    @Override
    public void setAllowedCardTypes(EnumSet<ECLCardType> allowedCardTypes) {
        this.allowedCardTypes = allowedCardTypes == null ? null : EnumSet.copyOf(allowedCardTypes);
    }

    @Override
    public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> allowedCardEntryTypes) {
        this.allowedCardEntryTypes = allowedCardEntryTypes == null ? null : EnumSet.copyOf(allowedCardEntryTypes);
    }

    /** The supported types the application also allows; all of them when it set none. */
    EnumSet<ECLCardType> filterCardTypes(EnumSet<ECLCardType> supported) {
        EnumSet<ECLCardType> result = EnumSet.copyOf(supported);
        if (allowedCardTypes != null) {
            result.retainAll(allowedCardTypes);
        }
        return result;
    }

    EnumSet<ECLCardEntryType> filterCardEntryTypes(EnumSet<ECLCardEntryType> supported) {
        EnumSet<ECLCardEntryType> result = EnumSet.copyOf(supported);
        if (allowedCardEntryTypes != null) {
            result.retainAll(allowedCardEntryTypes);
        }
        return result;
    }

    @Override
    public void setCardPresent(ECLTriState cardPresent) {
        this.cardPresent = cardPresent;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    /** A keyed card must say whether the card was at hand. */
    @Override
    public boolean requiresSpecifyingCardPresence() {
        return isManualCardEntry() && cardPresent == ECLTriState.UNKNOWN;
    }

    // AVS

    @Override
    public void setRequiredAvsFields(EnumSet<ECLAVSField> avsFields) {
        this.requiredAvsFields = avsFields == null ? EnumSet.noneOf(ECLAVSField.class) : EnumSet.copyOf(avsFields);
    }

    /** True while a required AVS field has no value yet. */
    @Override
    public boolean requiresAvs() {
        for (ECLAVSField field : requiredAvsFields) {
            if (!hasAvsData(field)) {
                return true;
            }
        }
        return false;
    }

    // EMV application selection

    @Override
    public List<ECLEmvApplication> getEmvApplications() {
        return emvApplications;
    }

    void setEmvApplications(List<ECLEmvApplication> emvApplications) {
        this.emvApplications = emvApplications;
        this.selectedEmvApplication = null;
    }

    @Override
    public ECLEmvApplication getSelectedEmvApplication() {
        return selectedEmvApplication;
    }

    @Override
    public void setSelectedEmvApplication(ECLEmvApplication selectedEmvApplication) {
        this.selectedEmvApplication = selectedEmvApplication;
        this.applicationSelectionPending = selectedEmvApplication != null;
        this.emvApplications = null;
    }

    @Override
    public void cancelEmvApplicationSelection() {
        this.emvApplications = null;
        this.selectedEmvApplication = null;
        this.applicationSelectionPending = true;
    }

    boolean hasPendingApplicationSelection() {
        return applicationSelectionPending;
    }

    void clearPendingApplicationSelection() {
        applicationSelectionPending = false;
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        return emvApplications != null && !emvApplications.isEmpty() && selectedEmvApplication == null;
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        return isEmvApplicationSelectionRequired() ? ECLEmvApplicationSelectionRequirement.REQUIRED : ECLEmvApplicationSelectionRequirement.NOT_REQUIRED;
    }

    // signature

    void setSignatureRequired(boolean signatureRequired) {
        this.signatureRequired = signatureRequired;
    }

    /** A signature was asked for and is not yet given. */
    @Override
    public boolean isDigitalSignatureRequired() {
        return signatureRequired && digitalSignature == null;
    }

    boolean isAwaitingSignature() {
        return signatureRequired;
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        return minimumSignatureSize;
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        return digitalSignature;
    }

    @Override
    public void setDigitalSignature(ECLSignatureData signatureData) {
        this.digitalSignature = signatureData;
    }

    @Override
    public void cancelSignature() {
        this.digitalSignature = ECLSignatureData.createEmpty();
    }

    @Override
    public boolean canCancelSignature() {
        return true;
    }

    @Override
    public void setSignatureVerificationHandledAndVerified() {
        signatureVerification = ECLSignatureVerificationRequirement.NOT_REQUIRED;
    }

    @Override
    public void setSignatureVerificationHandledAndUnverified() {
        signatureVerification = ECLSignatureVerificationRequirement.NOT_REQUIRED;
        signatureRequired = false;
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return signatureVerification;
    }

    @Override
    public ECCError getLastSignatureError() {
        return null;
    }

    // voice referral

    @Override
    public void requiresVoiceReferral() {
        voiceReferralRequirement = ECLVoiceReferralRequirement.REQUIRED;
    }

    @Override
    public void setVoiceReferralHandledAndApproved(String authorizationCode) {
        voiceReferralRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
        approvalCode = authorizationCode;
        forceRequested = true;
    }

    @Override
    public void setVoiceReferralHandledAndDenied() {
        voiceReferralRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
        approvalCode = null;
        forceRequested = false;
    }

    ECLVoiceReferralRequirement getVoiceReferralRequirement() {
        return voiceReferralRequirement;
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return voiceReferralRequirement;
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return null;
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return null;
    }

    boolean isForceRequested() {
        return forceRequested;
    }

    boolean hasAuthorizationCode() {
        return approvalCode != null && !approvalCode.isEmpty();
    }

    String getApprovalCode() {
        return approvalCode;
    }

    // tokens

    @Override
    public boolean isGenerateToken() {
        return generateToken;
    }

    @Override
    public void setGenerateToken(boolean generateToken) {
        this.generateToken = generateToken;
    }

    @Override
    public boolean isAddToken() {
        return addToken;
    }

    @Override
    public void setAddToken(boolean addToken) {
        this.addToken = addToken;
    }

    @Override
    public void setTokenizedCardNumber(String tokenizedCardNumber) {
        this.token = tokenizedCardNumber;
    }

    String getToken() {
        return token;
    }

    @Override
    public void setTokenExpirationDate(String tokenExpirationDate) {
        this.tokenExpirationDate = tokenExpirationDate;
    }

    String getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    @Override
    public boolean isPartialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    @Override
    public void setPartialApprovalAllowed(boolean allowed) {
        this.partialApprovalAllowed = allowed;
    }

    // session keys

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return false;
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return ECLCardReaderConfigurationSessionKeysRequirement.NOT_REQUIRED;
    }
}
