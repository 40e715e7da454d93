package com.fenterio.terminal.ingenico.gratuity;

public class CompletedState extends BaseGratuityState {
    @Override
    public GratuityFlowState getState() { return null; }
}
