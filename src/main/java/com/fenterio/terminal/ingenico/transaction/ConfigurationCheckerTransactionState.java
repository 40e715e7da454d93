/*
 * Transaction state that hosts a ConfigurationCheckerFlow and acts as its session listener,
 * translating flow events into calls on a ConfigurationCheckerTransactionListener. start builds
 * the flow and must run before enter, which launches it; onResume stops it. Flow completion,
 * delivered as onTimeout, becomes onCompleted, and a request for session keys becomes
 * onSessionKeysRequired.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.listener.ConfigurationCheckerTransactionListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerTransactionState extends TransactionState implements TransactionSessionListener {
    private static final Logger log2 = LoggerFactory.getLogger(ConfigurationCheckerTransactionState.class);

    private ConfigurationCheckerTransactionListener listener = null;
    private ConfigurationCheckerFlow flow = null;

    /**
     * Only stores the listener and builds the flow; nothing reaches the terminal until enter.
     */
    public void start(IngenicoRbaWrapper wrapper, ConfigurationCheckerTransactionListener listener, EventCallbackHandler terminalConnection) {
        this.listener = listener;

        flow = new ConfigurationCheckerFlow(wrapper, terminalConnection);
        flow.setListener(this);
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.CONFIGURATION_CHECKER;
    }

    @Override
    public void enter() {
        runFlow();
    }

    /**
     * Stops the flow, which removes its queue from the terminal connection.
     */
    @Override
    public void onResume() {
        flow.stop();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        // Any message arriving here is logged as an error, since the flow receives device events
        // through its own queue.
        log2.error("*** ConfigurationCheckerTransactionState - Unexpected Message: " + messageId.name());
    }

    private void runFlow() {
        flow.start();
    }

    @Override
    public void onSessionKeys(EnumSet<ECLSessionKeyType> sessionKeysTypeSet) {
        listener.onSessionKeysRequired(sessionKeysTypeSet);
    }

    @Override
    public void onReady() {
        // no-op
    }

    /**
     * The onCancel sent by a repeated flow start is ignored here.
     */
    @Override
    public void onCancel() {
        // no-op
    }

    @Override
    public void onStatus(IngenicoRbaWrapperStatus status) {
        listener.onStatus(status);
    }

    @Override
    public void onTimeout() {
        listener.onCompleted();
    }

    @Override
    public void onError(IngenicoRbaWrapperError e) {
        listener.onError(e);
    }
}
