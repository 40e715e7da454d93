package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

/**
 * Combines the four parts of a cardholder verification result. All four are fixed at construction.
 */
public class CardholderVerification {

    private final CardholderValidationMethod method;
    private final CardholderValidationRule rule;
    private final CardholderValidationFailureAction failureAction;
    private final CardholderValidationResult result;

    public CardholderVerification(CardholderValidationMethod method, CardholderValidationRule rule,
                                  CardholderValidationFailureAction failureAction, CardholderValidationResult result) {
        this.method = method;
        this.rule = rule;
        this.failureAction = failureAction;
        this.result = result;
    }

    public CardholderValidationMethod getMethod() {
        return method;
    }

    public CardholderValidationRule getRule() {
        return rule;
    }

    public CardholderValidationFailureAction getFailureAction() {
        return failureAction;
    }

    public CardholderValidationResult getResult() {
        return result;
    }

    /**
     * Returns true when device information is available and the device supports signature capture.
     *
     * @return A boolean value indicating signature capture device state.
     */
    public boolean isSignatureCaptureAvailable() {
        // Looks up the held device information on every call, so the answer follows whatever is
        // current. Null information means no capture.
        IngenicoDeviceInformation devInfo = IngenicoDeviceHolder.getInstance().getDeviceInformation();
        return devInfo != null && devInfo.isSignatureCaptureSupported();
    }

    /**
     * Returns true when we couldn't read anything from CVM data.
     */
    public boolean isUnknown() {
        // True only when all four parts are UNKNOWN. One known part makes this false.
        return method == CardholderValidationMethod.UNKNOWN && rule == CardholderValidationRule.UNKNOWN
                && result == CardholderValidationResult.UNKNOWN && failureAction == CardholderValidationFailureAction.UNKNOWN;
    }

    /**
     * Returns true when the CVM validation has been successful.
     */
    public boolean isVerified() {
        // Listed methods count as verified whatever the result is. A PIN method with RESULT_FAILED
        // therefore makes both isVerified and isFailed true.
        return method == CardholderValidationMethod.NO_CVM_REQUIRED
                || method == CardholderValidationMethod.NO_CVM_PERFORMED
                || method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC
                || method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_ONLINE
                || result == CardholderValidationResult.RESULT_SUCCESSFUL;
    }

    /**
     * Returns true when the CVM validation has failed.
     */
    public boolean isFailed() {
        return method == CardholderValidationMethod.FAIL_CVM_PROCESSING || result == CardholderValidationResult.RESULT_FAILED;
    }

    /**
     * Returns true when a signature is required and the value is unknown yet.
     */
    public boolean requiresSignature() {
        // Only RESULT_UNKNOWN qualifies here. The UNKNOWN result that isUnknown checks does not.
        return (method == CardholderValidationMethod.SIGNATURE ||
                method == CardholderValidationMethod.ENCIPHERED_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE ||
                method == CardholderValidationMethod.PLAINTEXT_PIN_VERIFICATION_BY_ICC_AND_SIGNATURE)
                && result == CardholderValidationResult.RESULT_UNKNOWN;
    }

    /**
     * Returns true when a signature is required and the signature capture is available in the POS device.
     */
    public boolean requiresSignatureOnDevice() {
        // Stays false until IngenicoDeviceHolder has device information that reports signature
        // capture.
        return requiresSignature() && isSignatureCaptureAvailable();
    }
}
