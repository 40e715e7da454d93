package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models;

import java.io.Serializable;

/**
 * An error of the hosted payment page: code and message.
 */
public class ErrorData implements Serializable {

    private int errorCode;
    private String errorMessage;

    public ErrorData(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
