package com.fenterio.terminal.ingenico.gratuity;

/** The flow before it starts: no screen is up, so a start shows the first one. */
public class InitialState extends BaseGratuityState {
    @Override
    public GratuityFlowState getState() { return null; }

    @Override
    public boolean isComplete() { return true; }
}
