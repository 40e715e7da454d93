/*
 * Placeholder state that a ConfigurationCheckerFlow starts in. It does nothing when started, and
 * its isInitial returning true is what lets the flow's first start run the checks.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.ingenico.rba_sdk.MESSAGE_ID;

public class NotStartedState extends ConfigurationCheckerState {
    @Override
    public ConfigurationCheckerFlowState getFlowState() {
        return ConfigurationCheckerFlowState.NOT_STARTED;
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        logUnhandled(messageId);
    }

    @Override
    public void start() {
        // no action
    }

    @Override
    public boolean isInitial() {
        return true;
    }
}
