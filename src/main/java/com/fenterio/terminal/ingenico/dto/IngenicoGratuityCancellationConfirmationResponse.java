package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityCancellationConfirmationResponse {
    public boolean didCancelGratuity() { return false; } //GEN
    public IngenicoGratuityCancellationConfirmationResponse(boolean p0) { } //GEN
}
