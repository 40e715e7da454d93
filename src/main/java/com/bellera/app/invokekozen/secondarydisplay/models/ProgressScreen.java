/*
 * Mutable content for a screen shown during an intermediate payment step, pairing the step with an
 * optional message, amount and media asset.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import com.bellera.app.invokekozen.secondarydisplay.enums.PaymentStep;

/**
 * Intermediate-step progress screen.
 */
public class ProgressScreen {
    private PaymentStep step;
    private String message;
    private MoneyAmount amount;
    private MediaAsset media;

    /**
     * Only the step is given up front; message, amount and media start null, and setStep can later
     * replace the step, even with null.
     */
    public ProgressScreen(PaymentStep step) {
        this.step = step;
    }

    public PaymentStep getStep() { return step; }
    public void setStep(PaymentStep step) { this.step = step; }
    public MoneyAmount getAmount() { return amount; }
    public void setAmount(MoneyAmount amount) { this.amount = amount; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public MediaAsset getMedia() { return media; }
    public void setMedia(MediaAsset media) { this.media = media; }
}
