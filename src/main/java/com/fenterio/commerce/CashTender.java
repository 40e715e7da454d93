package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

/**
 * Payment in cash. Cash needs nothing from a card reader, so none of the card requirements apply.
 */
class CashTender extends AbstractTender implements ECLCashTenderInterface {

    private ECLMoney amountTendered;

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CASH;
    }

    @Override
    public ECLMoney getAmountTendered() {
        return amountTendered;
    }

    @Override
    public void setAmountTendered(ECLMoney amountTendered) {
        this.amountTendered = amountTendered;
    }

    @Override
    public boolean isDigitalSignatureRequired() {
        return false;
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        return null;
    }

    @Override
    public boolean isCardDataRequired() {
        return false;
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return null;
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return ECLVoiceReferralRequirement.NOT_REQUIRED;
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return ECLSignatureVerificationRequirement.NOT_REQUIRED;
    }

    @Override
    public boolean canCancelSignature() {
        return false;
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        return false;
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        return ECLEmvApplicationSelectionRequirement.NOT_REQUIRED;
    }

    @Override
    public ECCError getLastSignatureError() {
        return null;
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return null;
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return false;
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return ECLCardReaderConfigurationSessionKeysRequirement.NOT_REQUIRED;
    }

    @Override
    public boolean requiresAvs() {
        return false;
    }
}
