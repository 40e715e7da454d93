package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityCancellationConfirmationResponse {
    private final boolean cancelledGratuity;
    public boolean didCancelGratuity() { return cancelledGratuity; }
    public IngenicoGratuityCancellationConfirmationResponse(boolean cancelledGratuity) { this.cancelledGratuity = cancelledGratuity; }
}
