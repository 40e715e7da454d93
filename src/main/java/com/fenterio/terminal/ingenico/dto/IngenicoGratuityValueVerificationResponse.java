package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityValueVerificationResponse {
    private final boolean acceptedAmount;
    public boolean didAcceptAmount() { return acceptedAmount; }
    public IngenicoGratuityValueVerificationResponse(boolean acceptedAmount) { this.acceptedAmount = acceptedAmount; }
}
