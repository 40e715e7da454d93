/*
 * Holds a payment type string and a transaction type string. There are no setters, so outside this
 * package both are fixed at construction.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.model;

public class SpinTypes {
    String paymentType;
    String transType;

    public SpinTypes(String paymentType, String transType) {
        this.paymentType = paymentType;
        this.transType = transType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getTransType() {
        return transType;
    }
}
