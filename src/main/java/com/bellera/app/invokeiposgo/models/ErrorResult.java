package com.bellera.app.invokeiposgo.models;

/**
 * Error handed to the listeners, and read from ERROR_RESULT of the payment app.
 */
public class ErrorResult {

    private int error_code;
    private String error_message;

    public ErrorResult(int error_code, String error_message) {
        this.error_code = error_code;
        this.error_message = error_message;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_message() {
        return error_message;
    }
}
