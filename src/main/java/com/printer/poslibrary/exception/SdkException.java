/*
 * Checked exception for SDK errors; each constructor passes its arguments straight to the matching
 * Exception constructor and adds no state.
 */
package com.printer.poslibrary.exception;

/**
 * SDK abnormal information
 */
public class SdkException extends Exception {

    public SdkException() {
    }

    public SdkException(String s) {
        super(s);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public SdkException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
