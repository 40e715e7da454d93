/*
 * Checked exception that carries only the message passed to Exception.
 */
package com.bellera.app.top.uilayer.sdk.exceptions;

public class TransactionException extends Exception {

    private String errorMessage, errorCode;

    public TransactionException(String message) {
        super(message);
    }
}
