/*
 * Reads the device's EMV terminal capabilities and hands them to a listener. start stores the
 * listener and builds an operation on the wrapper, and enter then reads the capabilities at once
 * and reports them. start must run before enter, because enter uses both fields that start sets.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.ValidationListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvTerminalCapabilitiesListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

public class EmvTerminalCapabilitiesState extends TransactionState implements ValidationListener {
    private EmvTerminalCapabilitiesListener listener = null;
    private IngenicoOperation operation = null;

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_TXN_TERMINAL_CAPABILITIES;
    }

    public void start(IngenicoRbaWrapper wrapper, EmvTerminalCapabilitiesListener listener) {
        this.listener = listener;
        this.operation = new IngenicoOperation(wrapper);
    }

    @Override
    public void enter() {
        sendCapabilities();
    }

    @Override
    public void handleMessage(MESSAGE_ID msgId) {
        logUnhandledMessage(msgId);
    }

    /**
     * The read returns its result directly, and that result goes straight to
     * onTerminalCapabilities.
     */
    private void sendCapabilities() {
        IngenicoEmvTerminalCapabilities capabilities = operation.readEmvTerminalCapabilities();
        listener.onTerminalCapabilities(capabilities);
    }

    /**
     * Any error becomes onTerminalCapabilitiesFailed, and the error detail is not passed on.
     */
    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onTerminalCapabilitiesFailed();
    }

    @Override
    public void onValidated() {

    }
}
