package com.bellera.app.top.business.models.send_link;

/**
 * An expiry choice of a payment link: its label and its number of days.
 */
public class ExpiryOptions {

    private String data;
    private int value;

    public ExpiryOptions(String data, int value) {
        this.data = data;
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public int getValue() {
        return value;
    }
}
