package com.fenterio.terminal.ingenico.dto;

public class IngenicoAmountVerificationResponse {
    public boolean didAcceptAmount() { return false; } //GEN
    public IngenicoAmountVerificationResponse(boolean p0) { } //GEN
}
