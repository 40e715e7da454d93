package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityCancellationConfirmationResponse {
    private final boolean cancelledGratuity;
    public boolean didCancelGratuity() { return cancelledGratuity; }
    public IngenicoGratuityCancellationConfirmationResponse(boolean p0) { this.cancelledGratuity = p0; }
}
