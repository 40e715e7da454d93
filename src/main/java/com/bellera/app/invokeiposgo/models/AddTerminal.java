package com.bellera.app.invokeiposgo.models;

/**
 * Request of ACTION_ADD_TERMINAL; applicationType picks the payment app (IPOSGO or DVPAYLITE).
 */
public class AddTerminal {

    private String applicationType;

    public String getApplicationType() {
        return applicationType;
    }
}
