package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models;

import java.io.Serializable;

/**
 * A connection failure of the hosted payment page: code and message.
 */
public class ConnectionError implements Serializable {

    private int code;
    private String message;

    public ConnectionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
