package com.bellera.app.invokeiposgo.models;

/**
 * Request of ACTION_SETTLE; applicationType picks the payment app.
 */
public class SettleBatch {

    private String applicationType;

    public String getApplicationType() {
        return applicationType;
    }
}
