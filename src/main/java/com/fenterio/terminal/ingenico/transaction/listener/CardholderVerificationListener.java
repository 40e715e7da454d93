/*
 * Callbacks for cardholder verification: a signature may be requested with a reason and then
 * captured, and errors also carry a boolean fallbackAllowed alongside the error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public interface CardholderVerificationListener extends BaseTransactionListener {
    void onSuccess();

    void onError(IngenicoRbaWrapperError error, boolean fallbackAllowed);

    void onCaptured(IngenicoSignatureCaptureResponse response);

    void onRequested(IngenicoSignatureRequestReason reason);
}
