/*
 * Callbacks for cardholder verification: a signature may be requested with a reason and then
 * captured, and errors also carry a boolean fallbackAllowed alongside the error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardholderVerificationListener extends BaseTransactionListener {
    default void onSuccess() {}

    @Override
    default void onFinished() {
        onSuccess();
    }

    default void onError(IngenicoRbaWrapperError error, boolean fallbackAllowed) {
        onFailure(error, fallbackAllowed);
    }

    default void onCaptured(IngenicoSignatureCaptureResponse response) {
        onSignatureCaptureDataAvailable(response);
    }

    default void onRequested(IngenicoSignatureRequestReason reason) {
        onSignatureRequired(reason);
    }

    default void onFailure(IngenicoRbaWrapperError error, boolean bAbortTransaction) {}
    default void onStateFinished() {}
    default void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureData) {}
    default void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason) {}
    default void onSignatureRequestReason(IngenicoSignatureRequestReason reason) {
        onSignatureRequired(reason);
    }
    default void onSignatureCaptured(IngenicoSignatureCaptureResponse response) {
        onSignatureCaptureDataAvailable(response);
    }
}
