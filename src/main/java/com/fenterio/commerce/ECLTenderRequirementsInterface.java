package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECLTenderRequirementsInterface {
    boolean isDigitalSignatureRequired();
    ECLDimension getMinimumDigitalSignatureSize();
    boolean isCardDataRequired();
    String getVoiceReferralPhoneNumber();
    ECLVoiceReferralRequirement getRequiresVoiceReferral();
    ECLSignatureVerificationRequirement getRequiresSignatureVerification();
    boolean canCancelSignature();
    boolean isEmvApplicationSelectionRequired();
    ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement();
    ECCError getLastSignatureError();
    ECCError getLastVoiceReferralError();
    boolean requiresSpecifyingCardPresence();
    boolean requiresCardReaderConfigurationSessionKeys();
    ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement();
    boolean requiresAvs();
}
