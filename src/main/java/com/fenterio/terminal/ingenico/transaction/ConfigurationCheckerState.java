/*
 * Base class for the configuration checker's steps: each step reports its flow state and starts
 * its own work. Message handling, error handling and the terminal and initial flags have defaults
 * that subclasses override as needed.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.ingenico.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConfigurationCheckerState {
    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandled(messageId);
    }

    protected void logUnhandled(MESSAGE_ID messageId) {
        log.debug(String.format("Message not handled by state (%s)", messageId));
    }

    public abstract ConfigurationCheckerFlowState getFlowState();

    public boolean handleError(IngenicoRbaWrapperError e) {
        return false;
    }

    public abstract void start();

    public boolean isTerminal() {
        return true;
    }

    /**
     * NotStartedState returns true here, which is the test ConfigurationCheckerFlow.start uses to
     * launch the checks.
     */
    public boolean isInitial() {
        return false;
    }
}
