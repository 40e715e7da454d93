/*
 * Base class of the transaction states: each subclass supplies its id and an enter action, and may
 * override the hooks for device messages, card responses, events, parameters and errors. The
 * defaults log unhandled messages and responses at debug level, ignore events and parameters,
 * return null extra data and false from handleError. They also report the state as ready and
 * retryable but neither interruptible nor persistent.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardReadResponse;
import com.fenterio.terminal.ingenico.CardStatusEvent;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHolder;
import com.fenterio.terminal.ingenico.ResponseHandler;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.ingenico.rba_sdk.MESSAGE_ID;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TransactionState {
    /**
     * Built from getClass, so entries are logged under the concrete subclass name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Fetched once per instance, when the state is constructed.
     */
    private final IngenicoConfigurationHelper configHelper = IngenicoConfigurationHolder.getConfigurationHelper();

    public void handleMessage(MESSAGE_ID msg) {
        logUnhandledMessage(msg);
    }

    public void handleResponse(CardReadResponse response) {
        logUnhandledResponse(response);
    }

    /**
     * A CardReadResponse reaches here as a ResponseHandler and is logged through its toString
     * form.
     */
    private void logUnhandledResponse(ResponseHandler response) {
        log.debug("Response not handled by state ({})", response);
    }

    protected void logUnhandledMessage(MESSAGE_ID msg) {
        log.debug(String.format("Message not handled by state (%s)", msg));
    }

    IngenicoConfigurationHelper getConfigHelper() {
        return configHelper;
    }

    public void onEvent(CardStatusEvent event) {/* Do nothing by default */}

    public void handleParams(Map<String, Object> params) {
        /* Do nothing by default */
    }

    public boolean isReady() {
        return true;
    }

    public abstract TransactionStateId getStateId();

    public abstract void enter();

    public Map<String, Object> getExtraData(boolean includeSensitiveData) {
        return null;
    }

    public boolean handleError(IngenicoRbaWrapperError error) {
        return false;
    }

    public boolean isInterruptible() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isRetryable() {
        return true;
    }

    public void onResume() {
    }
}
