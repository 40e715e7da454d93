/*
 * Runs the terminal configuration check as a sequence of ConfigurationCheckerState steps: not
 * started, session keys, US common debit settings, then finalized. start registers a message queue
 * with the terminal connection and enqueues the first step. Each step reports through its own
 * listener, and on success advanceState picks the next step from the current state's flow state.
 * Offline and hard-reset device events from the queue are either routed to the current state or
 * reported as errors. Results reach a single TransactionSessionListener, with completion signalled
 * through its onTimeout method.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.HardReset;
import com.fenterio.terminal.ingenico.IngenicoMessageQueue;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.NoOpResponseVisitor;
import com.fenterio.terminal.ingenico.OfflineResponse;
import com.fenterio.terminal.ingenico.TerminalCommand;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerFlow {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationCheckerFlow.class);

    /**
     * Created on the first start and cleared by stop; commands are dropped while it is null.
     */
    private IngenicoMessageQueue transactionProcessor = null;
    /**
     * Begins as NotStartedState so that only a start made from the initial state actually launches
     * the checks.
     */
    private ConfigurationCheckerState currentState = new NotStartedState();

    private TransactionSessionListener transactionListener = null;
    private final IngenicoRbaWrapper wrapper;
    private final EventCallbackHandler terminalConnection;

    public ConfigurationCheckerFlow(IngenicoRbaWrapper RbaWrapper, EventCallbackHandler terminalConnection) {
        this.wrapper = RbaWrapper;
        this.terminalConnection = terminalConnection;
    }

    public void start() {
        // Reuses an existing queue, so a repeated start does not register a second processor with
        // the terminal connection.
        if (transactionProcessor == null) {
            transactionProcessor = new IngenicoMessageQueue(new DeviceEventHandler());
            terminalConnection.addProcessor(transactionProcessor);
        }
        // The initial-state test runs when the queued command executes; if the flow has already
        // left NotStartedState, the listener gets onCancel instead of a second run.
        sendCommand(() -> {
            if(currentState.isInitial()) {
                notifyStatus(IngenicoRbaWrapperStatus.CONFIGURATION_CHECKER_STARTED);
                runSessionKeysCheck();
            } else {
                transactionListener.onCancel();
            }
        });
    }

    public void setListener(TransactionSessionListener listener) {
        transactionListener = listener;
    }

    private void notifyStatus(IngenicoRbaWrapperStatus status) {
        if(transactionListener != null) {
            transactionListener.onStatus(status);
        }
    }

    /**
     * Completion is reported through onTimeout, and ConfigurationCheckerTransactionState turns
     * that into onCompleted for its own listener.
     */
    private void notifyCompleted() {
        if(transactionListener != null) {
            transactionListener.onTimeout();
        }
    }

    private void notifyError(IngenicoRbaWrapperError e) {
        if(transactionListener != null) {
            transactionListener.onError(e);
        }
    }

    private void sendCommand(TerminalCommand command) {
        if(transactionProcessor != null) {
            transactionProcessor.addCommand(command);
        } else {
            log.error("no processor for command");
        }
    }

    /**
     * Chooses the next step from the state that just succeeded: session keys leads to the US debit
     * check, and that check leads to finishFlow. Any other flow state, such as NOT_STARTED or
     * FINALIZED, matches no case and nothing happens.
     */
    private void advanceState() {
        log.debug("[INGENICO] - ConfigurationCheckerFlow :: gotoNextState :: currentState == {}", currentState.getFlowState());
        switch (currentState.getFlowState()) {
            case CHECK_FOR_SESSION_KEYS:
                runUsCommonDebitCheck();
                break;
            case CHECK_FOR_US_COMMON_DEBIT_SETTINGS:
                finishFlow();
                break;
        }
    }

    private void finishFlow() {
        setState(new ConfigurationFinalizedState());
        notifyCompleted();
    }

    /**
     * Package-private teardown that detaches the queue from the terminal connection, stops it and
     * clears the field, so a later start builds a fresh one.
     */
    void stop() {
        if (transactionProcessor != null) {
            terminalConnection.removeProcessor(transactionProcessor);
            transactionProcessor.stop();
            transactionProcessor = null;
        }
    }

    private void runSessionKeysCheck() {
        SessionKeysCheckListener listener = new SessionKeysCheckListener() {
            @Override
            public void onSessionKeysRequired(EnumSet<ECLSessionKeyType> sessionKeysTypeSet) {
                log.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys");
                // When keys are required the flow does not advance here; CheckSessionKeysState
                // reports onSuccess later, once the keys have been loaded.
                transactionListener.onSessionKeys(sessionKeysTypeSet);
            }

            @Override
            public void onSuccess() {
                log.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - Success");
                onNextState();
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                log.error("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysFailed -> " + e);
                notifyError(e);
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onNextState() {
                // Overriding onNextState matters because the interface default does nothing, so
                // without it a successful check would never move the flow on.
                advanceState();
            }
        };

        // The state is made current and given its listener before start, because start may call
        // onSuccess synchronously and advanceState reads currentState to choose the next step.
        CheckSessionKeysState state = new CheckSessionKeysState();
        setState(state);
        state.setListener(listener);
        state.start();
    }

    /**
     * Null values are only logged; the assignment still happens.
     */
    private void setState(ConfigurationCheckerState newState) {
        if (this.currentState == null) {
            log.error("unexpected null for currentConfigurationCheckerState");
        }
        if (newState == null) {
            log.error("setting currentConfigurationCheckerState to null");
        }
        log.debug("set currentConfigurationCheckerState to {} from {}", newState, this.currentState);
        this.currentState = newState;
    }

    private void runUsCommonDebitCheck() {
        final UsCommonDebitCheckListener listener = new UsCommonDebitCheckListener() {
            @Override
            public void onSuccess() {
                log.debug("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings - Success");
                onNextState();
            }

            @Override
            public void onError(IngenicoRbaWrapperError e) {
                log.error("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings -> " + e);
                notifyError(e);
            }

            @Override
            public void onStatus(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onNextState() {
                advanceState();
            }
        };

        // As with the session-key step, the state is made current and set up before start, since
        // start can succeed at once and advanceState must see CHECK_FOR_US_COMMON_DEBIT_SETTINGS.
        UsCommonDebitState state = new UsCommonDebitState();
        setState(state);
        state.setup(wrapper, listener);
        state.start();
    }

    /**
     * Handles device events taken from the message queue; only hard-reset and offline events are
     * overridden here.
     */
    private class DeviceEventHandler extends NoOpResponseVisitor {
        @Override
        public void visitHardReset(HardReset response) {
            // A hard reset is reported as an error whichever step is running.
            notifyError(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);
        }

        @Override
        public void visitOffline(OfflineResponse response) {
            if (currentState != null) {
                // Offline notices drive UsCommonDebitState, which writes its parameters on the
                // first one and reports success on the next; the other states only log them.
                currentState.handleMessage(MESSAGE_ID.M00_OFFLINE);
            } else {
                super.visitOffline(response);
            }
        }
    }
}
