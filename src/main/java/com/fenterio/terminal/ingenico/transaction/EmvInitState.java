/*
 * Runs the EMV transaction-initiation step: step ids gathered through recordStep are passed to
 * IngenicoOperation.startEmvTransactionInitiation on enter, and the outcome returns through the
 * TimeoutListener callbacks. start must run before enter, because it creates the IngenicoOperation
 * that enter uses and registers this object as that operation's initiation listener. A timeout is
 * treated as the normal finish, reporting SMARTCARD_PROCESSING and then onReady, while errors go
 * straight to the same listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listeners.TimeoutListener;
import com.fenterio.terminal.ingenico.transaction.listener.ReadyListener;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public class EmvInitState extends TransactionState implements TimeoutListener {

    private ReadyListener listener = null;
    private IngenicoOperation emvSession = null;

    private final SortedSet<String> stepIds = new TreeSet<>();

    public void start(IngenicoRbaWrapper wrapper, ReadyListener listener) {
        this.listener = listener;
        this.emvSession = new IngenicoOperation(wrapper);
        this.emvSession.setTransactionInitiationListener(this);
    }

    public void recordStep(IngenicoEmvTransactionStep stepId) {
        // Ids are uppercased and kept in a TreeSet, so recording "ab" and then "AB" leaves a
        // single sorted entry "AB".
        String stepIdStr = stepId.getId().toUpperCase();
        stepIds.add(stepIdStr);
    }

    private Collection<String> getStepIds() {
        return stepIds;
    }

    @Override
    public TransactionStateId getStateId() {
        return TransactionStateId.EMV_INIT;
    }

    @Override
    public void enter() {
        sendStepIds();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        // Only the initiation message is expected in this state; any other id is logged as
        // unhandled.
        if (id != MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION) {
            logUnhandledMessage(id);
        }
    }

    private void sendStepIds() {
        emvSession.startEmvTransactionInitiation(getStepIds());
    }


    @Override
    public void onError(IngenicoRbaWrapperError error) {
        listener.onError(error);
    }

    @Override
    public void onTimeout() {
        listener.onStatus(IngenicoRbaWrapperStatus.SMARTCARD_PROCESSING);
        listener.onReady();
    }
}
