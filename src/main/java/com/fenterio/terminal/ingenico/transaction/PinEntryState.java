/*
 * Runs PIN entry on the pinpad. start creates an operation that calls back into this state,
 * setAccountNumber supplies the account for the request and enter starts entry. When the device
 * answers with a PIN-entry message, handleMessage reads the result status: a successful entry is
 * parsed into IngenicoPinData for the listener, while each listed failure becomes a specific
 * PinEntryError, or GeneralError for UNKNOWN. The pinpad-ready callback reaches the listener as
 * PIN_ENTRY_STARTED.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPinDataBuilder;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.PinPadListener;
import com.fenterio.terminal.ingenico.transaction.listener.PinEntryListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class PinEntryState extends TransactionState implements PinPadListener {
    /**
     * One builder per state instance, reused for each PIN-entry result this state parses.
     */
    private final IngenicoPinDataBuilder pinDataReader = new IngenicoPinDataBuilder();

    private IngenicoRbaWrapper wrapper;
    private PinEntryListener listener = null;
    private IngenicoOperation rbaSession = null;
    private String accountNumber = null;

    public void start(IngenicoRbaWrapper wrapper, PinEntryListener listener) {
        this.listener = listener;
        this.wrapper = wrapper;

        rbaSession = new IngenicoOperation(wrapper);
        rbaSession.setPinEntryListener(this);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.PIN_ENTRY;
    }

    @Override
    public void enter() {
        sendPinEntryRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID msg) {
        // Only M31_PIN_ENTRY is acted on; all other messages are logged as unhandled.
        if (msg == MESSAGE_ID.M31_PIN_ENTRY) {
            IngenicoPinEntryResponseStatus pinEntryStatus = rbaSession.getPinEntryStatus();

            // A status outside these cases falls through with no callback.
            switch (pinEntryStatus) {
                case PIN_ENTERED:
                    deliverPinData();
                    break;

                case UNKNOWN:
                    // Each failure goes through onError, which forwards it to the listener.
                    onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
                    break;

                case CANCELLED_ON_DEVICE:
                    onError(IngenicoRbaWrapperError.PinEntryError.CancelledOnDevice);
                    break;

                case PIN_TOO_SHORT:
                    onError(IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort);
                    break;

                case INVALID_KEY_INDEX:
                    onError(IngenicoRbaWrapperError.PinEntryError.InvalidKeyIndex);
                    break;

                case PIN_KEY_PRESSED:
                    onError(IngenicoRbaWrapperError.PinEntryError.PinKeyPressed);
                    break;

                case INVALID_PROMPT:
                    onError(IngenicoRbaWrapperError.PinEntryError.InvalidPrompt);
                    break;

                case ACCOUNT_NUMBER_MISMATCH:
                    onError(IngenicoRbaWrapperError.PinEntryError.AccountNumberMismatch);
                    break;

                case REQUEST_DECLINED:
                    onError(IngenicoRbaWrapperError.PinEntryError.RequestDeclined);
                    break;
            }
        } else {
            logUnhandledMessage(msg);
        }
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * The account number is sent as last set, so setAccountNumber must come before enter to take
     * effect.
     */
    private void sendPinEntryRequest() {
        IngenicoPinEntryRequest req = new IngenicoPinEntryRequest();
        req.setAccountNumber(accountNumber);
        rbaSession.startPinEntry(req);
    }

    private void deliverPinData() {
        // Read the pin data and pass it off to listener
        IngenicoPinData pinData = pinDataReader.parsePinData(wrapper);
        // Without a listener the parsed data is discarded.
        if (listener != null) {
            listener.onPinData(pinData);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onPinPadReady() {
        listener.onStatus(IngenicoRbaWrapperStatus.PIN_ENTRY_STARTED);
    }
}
