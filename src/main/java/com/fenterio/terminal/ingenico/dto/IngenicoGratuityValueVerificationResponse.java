package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityValueVerificationResponse {
    public boolean didAcceptAmount() { return false; }
    public IngenicoGratuityValueVerificationResponse(boolean p0) { }
}
