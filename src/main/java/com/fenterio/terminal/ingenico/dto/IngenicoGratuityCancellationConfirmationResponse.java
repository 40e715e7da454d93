package com.fenterio.terminal.ingenico.dto;

public class IngenicoGratuityCancellationConfirmationResponse {
    public boolean didCancelGratuity() { return false; }
    public IngenicoGratuityCancellationConfirmationResponse(boolean p0) { }
}
