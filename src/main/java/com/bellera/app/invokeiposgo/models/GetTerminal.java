package com.bellera.app.invokeiposgo.models;

/**
 * Request of ACTION_GET_TPN and ACTION_GET_DEVICE; applicationType picks the payment app.
 */
public class GetTerminal {

    private String applicationType;

    public String getApplicationType() {
        return applicationType;
    }
}
