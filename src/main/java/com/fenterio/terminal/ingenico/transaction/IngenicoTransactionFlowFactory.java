/*
 * Creates transaction flows that all share the event callback handler given at construction, and
 * each call returns a new DefaultTransactionFlow.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.EventCallbackHandler;

public class IngenicoTransactionFlowFactory {
    private final EventCallbackHandler eventCallbackHandler;

    public IngenicoTransactionFlowFactory(final EventCallbackHandler eventCallbackHandler) {
        this.eventCallbackHandler = eventCallbackHandler;
    }

    public DefaultTransactionFlow getDefaultTransactionFlow() {
        return new DefaultTransactionFlow(eventCallbackHandler);
    }
}
