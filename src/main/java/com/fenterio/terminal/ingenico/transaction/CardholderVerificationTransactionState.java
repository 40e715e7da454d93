/*
 * Verifies the cardholder after a card read, handling only the signature case on the pin pad.
 * enter() checks the CardholderVerification result and either finishes, fails, skips the signature
 * or starts capture through IngenicoOperation. The capture result then arrives as an M20 message,
 * and the signature is read from terminal variables piece by piece. Capture failures and skips
 * still finish the state with a reason; the listener's onError is reached only from
 * dispatchVerification(), with false, and from handleError(), with true.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.rbaconnector.ParamData;
import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.CardholderVerification;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.RbaCallExecutor;
import com.fenterio.terminal.ingenico.operation.listeners.SignatureCallback;
import com.fenterio.terminal.ingenico.transaction.listener.CardholderVerificationListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.ArrayList;

/**
 * Class represents the state of transaction where the cardholder must be verified. Currently, only signature capture
 * on the RBA pin pad is supported.
 */
public class CardholderVerificationTransactionState extends TransactionState implements SignatureCallback {

    private CardholderVerificationListener listener = null;
    private CardholderVerification cardholderVerification;

    private IngenicoOperation session = null;
    private IngenicoRbaWrapper wrapper;
    private IngenicoCardData cardData;

    /**
     * Must run before enter(); cardData is read only when signature capture is available, so it
     * may be null otherwise.
     */
    public void start(IngenicoRbaWrapper wrapper, CardholderVerificationListener listener, CardholderVerification cardholderVerification,
                      IngenicoCardData cardData) {
        this.listener = listener;
        this.cardholderVerification = cardholderVerification;

        session = new IngenicoOperation(wrapper);
        session.setSignatureListener(this);
        this.wrapper = wrapper;
        this.cardData = cardData;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.CARDHOLDER_VERIFICATION;
    }

    @Override
    public void enter() {
        dispatchVerification();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        if (id == MESSAGE_ID.M20_SIGNATURE) {
            handleSignatureResponse();
        } else {
            logUnhandledMessage(id);
        }
    }

    /**
     * The checks run in order, so a result that is verified or unknown finishes without a
     * signature even if it also asks for one. Anything not verified, unknown or needing a
     * signature fails with CardholderVerificationFailed, and a null result fails with
     * CardholderVerificationNotSpecified.
     */
    private void dispatchVerification() {
        if (cardholderVerification != null) {
            if (cardholderVerification.isVerified()) {
                listener.onFinished();
            } else if (cardholderVerification.isUnknown()) {
                listener.onFinished();
            } else if (cardholderVerification.requiresSignature()) {
                startSignatureCapture();
            } else if (cardholderVerification.isFailed()) {
                listener.onError(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
            } else {
                listener.onError(IngenicoRbaWrapperError.TransactionError.CardholderVerificationFailed, false);
            }
        } else {
            listener.onError(IngenicoRbaWrapperError.TransactionError.CardholderVerificationNotSpecified, false);
        }
    }

    /**
     * Capture starts only when the verification allows it and the card was not read by chip
     * proximity; the other cases skip the signature and finish with the not-supported reason.
     */
    private void startSignatureCapture() {
        listener.onStatus(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_STARTED);
        // cardData must be non-null here. For CHIP_PROXIMITY no capture is started, and the
        // signature is skipped.
        if (cardholderVerification.isSignatureCaptureAvailable()) {
            IngenicoCardSource cardSource = cardData.getCardSource();
            if (cardSource != IngenicoCardSource.CHIP_PROXIMITY) {
                session.startSignature();
            } else {
                skipSignature();
            }
        } else {
            // skip signature, CVM required but cannot begin device capture
            skipSignature();
        }

    }

    /**
     * On ENTER the signature is collected: one variable gives the number of parts, then each part
     * is fetched by an id built as "70" plus the index (0 gives "700", 12 gives "7012") and
     * appended in order. The data format comes from a configuration parameter. Each value is read
     * right after its call, since the static getter takes no call handle. Any other status is
     * mapped to an error and handled by onError().
     */
    private void handleSignatureResponse() {
        IngenicoSignatureCaptureResponseStatus status = IngenicoSignatureCaptureResponseStatus.getStatusById
                (RbaOperation.getStringParam(PARAMETER_ID.P20_RES_STATUS));
        if (status == IngenicoSignatureCaptureResponseStatus.KEY_PRESSED_ENTER) {
            ArrayList<ParamData> params = new ArrayList<>();
            params.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "000712", 0));
            RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M29_GET_VARIABLE, params, null);
            String signatureSizeString = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
            // A blank count is treated as a capture failure, which still finishes the state.
            if (signatureSizeString == null || signatureSizeString.trim().isEmpty()) {
                onError(IngenicoRbaWrapperError.SignatureCaptureError.NoSignatureDataAvailable);
            } else {
                int signatureSize = new Integer(signatureSizeString);
                StringBuilder signature = new StringBuilder(5000);
                for (int i = 0; i < signatureSize; i++) {
                    ArrayList<ParamData> signaturePartParams = new ArrayList<>();
                    signaturePartParams.add(new ParamData(PARAMETER_ID.P29_REQ_VARIABLE_ID, "70" + i, 0));
                    RbaCallExecutor.INSTANCE.execute(wrapper, MESSAGE_ID.M29_GET_VARIABLE, signaturePartParams, null);
                    String signaturePart = RbaOperation.getStringParam(PARAMETER_ID.P29_RES_VARIABLE_DATA);
                    signature.append(signaturePart);
                }
                String signatureFormatString = getConfigHelper().readConfigurationParameter(wrapper, "9", "5");
                IngenicoSignatureCaptureDataFormat signatureFormat = IngenicoSignatureCaptureDataFormat.getDataFormatTypeById
                        (signatureFormatString);
                IngenicoSignatureCaptureResponse response = new IngenicoSignatureCaptureResponse(signatureFormat,
                        signature.toString());
                completeSignature(response);
            }
        } else {
            onError(IngenicoRbaErrorMapper.convertSignatureCaptureErrorToWrapperError(status));
        }
    }

    public void skipSignature() {
        listener.onSignatureRequestReason(IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
        listener.onFinished();
    }

    /**
     * Listener order: drawing completed, verification completed, the captured response, then
     * finished.
     */
    public void completeSignature(IngenicoSignatureCaptureResponse response) {
        listener.onStatus(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        listener.onStatus(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);
        listener.onSignatureCaptured(response);
        listener.onFinished();
    }

    @Override
    public void onSignatureDrawingStarted() {
        listener.onStatus(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_STARTED);
    }

    /**
     * A capture error does not fail the transaction: it closes the drawing and verification
     * statuses, reports the device-capture-error reason and finishes.
     */
    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onStatus(IngenicoRbaWrapperStatus.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
        listener.onStatus(IngenicoRbaWrapperStatus.SIGNATURE_VERIFICATION_COMPLETED);
        listener.onSignatureRequestReason(IngenicoSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR);
        listener.onFinished();
    }

    /**
     * Forwards the error with the flag set to true, unlike the false passed from
     * dispatchVerification(), and returns true.
     */
    @Override
    public boolean handleError(IngenicoRbaWrapperError error) {
        listener.onError(error, true);
        return true;
    }
}
