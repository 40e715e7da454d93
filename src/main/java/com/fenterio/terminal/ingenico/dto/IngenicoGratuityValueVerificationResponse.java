package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityValueVerificationResponse {
    public boolean didAcceptAmount() { return false; } //GEN
    public IngenicoGratuityValueVerificationResponse(boolean p0) { } //GEN
}
