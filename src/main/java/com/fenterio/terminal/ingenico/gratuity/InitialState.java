package com.fenterio.terminal.ingenico.gratuity;

public class InitialState extends BaseGratuityState {
    @Override
    public GratuityFlowState getState() { return null; }
}
