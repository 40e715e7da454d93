package com.fenterio.terminal.ingenico.dto;

public class IngenicoMacValueVerificationResponse {
    public IngenicoMacValueVerificationResponse(boolean p0) { }
}
