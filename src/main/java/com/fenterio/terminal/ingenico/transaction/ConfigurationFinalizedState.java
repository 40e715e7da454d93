/*
 * End state set by ConfigurationCheckerFlow.finishFlow; starting it does nothing, and advanceState
 * has no next step for it.
 */
package com.fenterio.terminal.ingenico.transaction;

public class ConfigurationFinalizedState extends ConfigurationCheckerState {
    @Override
    public ConfigurationCheckerFlowState getFlowState() {
        return ConfigurationCheckerFlowState.FINALIZED;
    }

    @Override
    public void start() {
        // no action
    }

    @Override
    public boolean isTerminal() {
        return true;
    }
}
