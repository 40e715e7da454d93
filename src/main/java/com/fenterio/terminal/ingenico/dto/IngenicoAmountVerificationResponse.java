package com.fenterio.terminal.ingenico.dto;

public class IngenicoAmountVerificationResponse {
    public boolean didAcceptAmount() { return false; }
    public IngenicoAmountVerificationResponse(boolean p0) { }
}
