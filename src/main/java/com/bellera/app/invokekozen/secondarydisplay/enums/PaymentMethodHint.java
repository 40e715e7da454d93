package com.bellera.app.invokekozen.secondarydisplay.enums;

/**
 * Payment methods the customer is prompted for.
 */
public enum PaymentMethodHint {
    ANY,
    CARD,
    CONTACTLESS,
    QR
}
