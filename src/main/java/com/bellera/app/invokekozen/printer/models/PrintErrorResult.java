package com.bellera.app.invokekozen.printer.models;

/**
 * Result of a failed print: code, message and the class of failure.
 */
public class PrintErrorResult {

    private int errorCode;
    private String errorMessage;
    private Exception errorException;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Exception getErrorException() {
        return errorException;
    }

    public void setErrorException(Exception errorException) {
        this.errorException = errorException;
    }
}
