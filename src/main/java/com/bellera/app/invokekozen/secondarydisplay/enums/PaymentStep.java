package com.bellera.app.invokekozen.secondarydisplay.enums;

/**
 * Steps of a payment shown on the secondary display.
 */
public enum PaymentStep {
    PRESENT_CARD,
    CARD_READ,
    PIN_ENTRY,
    AUTHORIZING,
    COMPLETED
}
