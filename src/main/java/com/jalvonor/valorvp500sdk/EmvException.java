/*
 * Checked exception carrying a message and, optionally, its underlying cause.
 */
package com.jalvonor.valorvp500sdk;

public final class EmvException extends Exception {

    public EmvException(String message) {
        super(message);
    }

    public EmvException(String message, Throwable cause) {
        super(message, cause);
    }
}
