package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.EnumSet;
import java.util.List;

/**
 * Payment by card, read by a card reader, keyed or tokenized.
 */
public interface ECLCardTenderInterface extends ECLTenderInterface {
    ECLSignatureData getDigitalSignature();
    boolean isGenerateToken();
    boolean isAddToken();
    List<ECLEmvApplication> getEmvApplications();
    ECLEmvApplication getSelectedEmvApplication();
    boolean isPartialApprovalAllowed();
    void setRequiredAvsFields(EnumSet<ECLAVSField> avsFields);
    void setCardPresent(ECLTriState present);
    void setAllowedCardTypes(EnumSet<ECLCardType> allowedCardTypes);
    void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> allowedCardEntryTypes);
    void setSelectedEmvApplication(ECLEmvApplication selectedEmvApplication);
    void cancelEmvApplicationSelection();
    void setDigitalSignature(ECLSignatureData signatureData);
    void cancelSignature();
    void setSignatureVerificationHandledAndVerified();
    void setSignatureVerificationHandledAndUnverified();
    void requiresVoiceReferral();
    void setVoiceReferralHandledAndApproved(String authorizationCode);
    void setVoiceReferralHandledAndDenied();
    void setGenerateToken(boolean allowTokenGeneration);
    void setAddToken(boolean generateToken);
    void setTokenizedCardNumber(String tokenizedCardNumber);
    void setTokenExpirationDate(String tokenExpirationDate);
    void setPartialApprovalAllowed(boolean allowed);
}
