package com.bellera.app.invokeiposgo.models;

/**
 * Request of ACTION_PERFORM_TRANSACTION and ACTION_ADJUST_TIP; applicationType picks the payment
 * app, the rest of the JSON goes to it unchanged.
 */
public class TransactionData {

    private String applicationType;

    public String getApplicationType() {
        return applicationType;
    }
}
