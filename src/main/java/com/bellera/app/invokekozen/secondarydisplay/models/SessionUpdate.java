/*
 * Mutable bundle of changes for an active payment session: amount, tip, step label and QR content.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Update applied to an active payment session.
 */
public class SessionUpdate {
    /**
     * Every field starts null and has no default, so a reader cannot tell a field that was never
     * set from one set to null.
     */
    private MoneyAmount amount;
    private MoneyAmount tip;
    private String stepLabel;
    private QrUpdate qr;

    public MoneyAmount getAmount() { return amount; }
    public void setAmount(MoneyAmount amount) { this.amount = amount; }
    public MoneyAmount getTip() { return tip; }
    public void setTip(MoneyAmount tip) { this.tip = tip; }
    public String getStepLabel() { return stepLabel; }
    public void setStepLabel(String stepLabel) { this.stepLabel = stepLabel; }
    public QrUpdate getQr() { return qr; }
    public void setQr(QrUpdate qr) { this.qr = qr; }
}
