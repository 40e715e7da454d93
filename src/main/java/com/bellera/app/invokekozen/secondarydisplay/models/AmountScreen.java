/*
 * Holds the content of an amount screen: a money amount passed at construction, plus an optional
 * order reference, merchant name and subtitle, all of which can be changed through setters.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Screen content showing a payment amount.
 */
public class AmountScreen {
    private MoneyAmount amount;
    private String orderReference;
    private String merchantName;
    private String subtitle;

    /**
     * Only the amount is set here; order reference, merchant name and subtitle stay null until
     * their setters run.
     */
    public AmountScreen(MoneyAmount amount) {
        this.amount = amount;
    }

    public MoneyAmount getAmount() { return amount; }
    public void setAmount(MoneyAmount amount) { this.amount = amount; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public String getOrderReference() { return orderReference; }
    public void setOrderReference(String orderReference) { this.orderReference = orderReference; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
}
