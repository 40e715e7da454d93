/*
 * Wraps another ECLTenderRequirementsInterface so that its card-data and digital-signature
 * requirements can be switched off locally, while every other query goes straight to the delegate.
 * The overrides form an EnumSet of two flags. A set flag makes isCardDataRequired or
 * isDigitalSignatureRequired answer false, and a cleared flag defers to the delegate. The
 * package-level setters only toggle these flags, so the latest call for a flag decides its state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.EnumSet;

class TenderRequirementsWrapper implements ECLTenderRequirementsInterface {

    private ECLTenderRequirementsInterface delegate;

    /**
     * Starts empty, so a new wrapper answers exactly as its delegate does.
     */
    private EnumSet<RequirementOverride> overrides;

    private enum RequirementOverride {
        BlockCardDataRequired,
        BlockDigitalSignature
    }

    TenderRequirementsWrapper(ECLTenderRequirementsInterface delegate) {
        this.delegate = delegate;
        this.overrides = EnumSet.noneOf(RequirementOverride.class);
    }

    /**
     * Adding or removing is idempotent: setting a flag twice or clearing one that is absent
     * changes nothing.
     */
    private void setOverride(boolean set, RequirementOverride override) {
        if (set) {
            overrides.add(override);
        } else {
            overrides.remove(override);
        }
    }

    void setCardDataBlocked(boolean blocked) {
        setOverride(blocked, RequirementOverride.BlockCardDataRequired);
    }

    void setSignatureBlocked(boolean blocked) {
        setOverride(blocked, RequirementOverride.BlockDigitalSignature);
    }

    /** Card data is asked for only where the tender is expected to carry it. */
    void setCardDataExpected(boolean expected) {
        // Inverted on purpose: expected false sets the block, and expected true clears it.
        setCardDataBlocked(!expected);
    }

    /** Completing or deleting a pre-auth needs neither card data nor a signature. */
    void setPreAuthModification(boolean modification) {
        // One argument drives both flags; a later setCardDataExpected(true) after
        // setPreAuthModification(true) leaves only the signature blocked.
        setCardDataBlocked(modification);
        setSignatureBlocked(modification);
    }

    @Override
    public boolean isDigitalSignatureRequired() {
        // An override can only turn the requirement off; it never makes a signature required when
        // the delegate says it is not.
        if (overrides.contains(RequirementOverride.BlockDigitalSignature)) {
            return false;
        }

        return delegate.isDigitalSignatureRequired();
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        // Still forwarded when signatures are blocked, so callers should check
        // isDigitalSignatureRequired first.
        return delegate.getMinimumDigitalSignatureSize();
    }

    @Override
    public boolean isCardDataRequired() {
        if (overrides.contains(RequirementOverride.BlockCardDataRequired)) {
            return false;
        }

        return delegate.isCardDataRequired();
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return delegate.getVoiceReferralPhoneNumber();
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return delegate.getRequiresVoiceReferral();
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return delegate.getRequiresSignatureVerification();
    }

    @Override
    public boolean canCancelSignature() {
        return delegate.canCancelSignature();
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        return delegate.isEmvApplicationSelectionRequired();
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        return delegate.getEmvApplicationSelectionRequirement();
    }

    @Override
    public ECCError getLastSignatureError() {
        return delegate.getLastSignatureError();
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return delegate.getLastVoiceReferralError();
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        return delegate.requiresSpecifyingCardPresence();
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return delegate.requiresCardReaderConfigurationSessionKeys();
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return delegate.getCardReaderConfigurationSessionKeysRequirement();
    }

    @Override
    public boolean requiresAvs() {
        return delegate.requiresAvs();
    }
}
