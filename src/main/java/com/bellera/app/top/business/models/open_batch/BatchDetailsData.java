package com.bellera.app.top.business.models.open_batch;

import java.io.Serializable;

/**
 * One transaction of the open batch as the host lists it.
 */
public class BatchDetailsData implements Serializable {

    private String invoiceNumber;
    private String invoice;
    private String account;
    private String card;
    private String type;
    private double amount;
    private double baseAmount;
    private double tipAmount;
    private double tipTotal;
    private double sumAmount;
    private String externalRefId;
    private String rrn;
    private String appCode;

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getAccount() {
        return account;
    }

    public String getCard() {
        return card;
    }

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public double getBaseAmount() {
        return baseAmount;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getTipTotal() {
        return tipTotal;
    }

    public double getSumAmount() {
        return sumAmount;
    }

    public String getExternalRefId() {
        return externalRefId;
    }

    public String getRrn() {
        return rrn;
    }

    public String getAppCode() {
        return appCode;
    }
}
