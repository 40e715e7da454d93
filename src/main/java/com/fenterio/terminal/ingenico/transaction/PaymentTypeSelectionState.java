package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.rbaconnector.RbaOperation;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.PaymentTypeSelectionStartListener;
import com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeSelectionListener;
import com.ingenico.rba_sdk.MESSAGE_ID;
import com.ingenico.rba_sdk.PARAMETER_ID;

import java.util.Set;
import java.util.TreeSet;

/**
 * The payment type selection operation invokes the payment type selection screen on the device.
 * <p/>
 * Flow Overview:
 * <ol>
 * <li>Call {@code addPaymentTypes*} methods as needed</li>
 * <li>Call {@link #start(IngenicoRbaWrapper, com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeSelectionListener)}</li>
 * <li>Call {@link #enter()}</li>
 * <li>Send {@link #handleMessage(com.ingenico.rba_sdk.MESSAGE_ID)} events as they arrive</li>
 * </ol>
 * <p/>
 * See {@link IngenicoOperation#startPaymentTypeSelection(IngenicoPaymentTypeSelectionRequest)}.
 */
public class PaymentTypeSelectionState extends TransactionState implements PaymentTypeSelectionStartListener {
    private PaymentTypeSelectionListener listener = null;
    private IngenicoOperation operation = null;
    /**
     * The TreeSet keeps the types sorted and collapses duplicates, so this order is what the
     * request receives.
     */
    private final Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<>();

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.PAYMENT_TYPE_SELECTION;
    }

    /**
     * Start the payment type selection operation.
     *
     * @param wrapper  the device wrapper
     * @param listener the payment type selection operation result listener
     */
    public void start(IngenicoRbaWrapper wrapper, PaymentTypeSelectionListener listener) {
        // start must run before enter. Otherwise listener and operation are null when enter runs.
        this.listener = listener;
        this.operation = new IngenicoOperation(wrapper);
        this.operation.setPaymentTypeListener(this);
    }

    @Override
    public void enter() {
        selectPaymentType();
    }

    /**
     * This callback method receives the asynchronously received messages that are relevant to the current transaction state.
     * <p/>
     * Invoke the payment type selection event listener
     *
     * @param msgId the incoming message ID
     */
    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        if (msgId == MESSAGE_ID.M24_FORM_ENTRY) {
            final String strExit = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            final IngenicoShowFormExitStatus status = IngenicoShowFormExitStatus.getExitStatusById(strExit);
            if (status == IngenicoShowFormExitStatus.SUCCESS) {
                final String liveKeyValue = RbaOperation.getStringParam(PARAMETER_ID.P24_RES_KEYID);
                // Keys "A" to "E" are mapped to a payment type by the same id. An empty key or any
                // other key is reported as CancelledOnDevice.
                switch (liveKeyValue) {
                    case "A":
                    case "B":
                    case "C":
                    case "D":
                    case "E":
                        listener.onPaymentTypeSelected(IngenicoPaymentType.getPaymentTypeById(liveKeyValue));
                        break;
                    case "":
                    default:
                        listener.onError(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice);

                }
            } else if (!"8".equals(strExit)) {
                final IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(status);
                listener.onError(error);
            }
        } else {
            logUnhandledMessage(msgId);
        }
    }

    /**
     * Add selectable payment types.
     *
     * @param paymentTypes the payment types
     */
    public void addPaymentTypes(Set<IngenicoPaymentType> paymentTypes) {
        // Types build up across calls and are never cleared, so a reused instance keeps the
        // earlier types.
        allowedPaymentTypes.addAll(paymentTypes);
    }

    private void selectPaymentType() {
        // With exactly one type, that type is chosen without prompting the device. An empty set or
        // several types still send a request.
        if (allowedPaymentTypes.size() == 1) {
            listener.onPaymentTypeSelected(allowedPaymentTypes.iterator()
                    .next());
        } else {
            IngenicoPaymentTypeSelectionRequest request = new IngenicoPaymentTypeSelectionRequest();
            request.addAllowedPaymentType(allowedPaymentTypes);
            operation.startPaymentTypeSelection(request);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onPaymentTypeSelectionStarted() {
        listener.onStatus(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_STARTED);
    }
}
