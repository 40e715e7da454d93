/*
 * Checked exception carrying an IngenicoRbaWrapperError, set at construction and read through
 * getError; it sets no message or cause.
 */
package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class RbaWrapperException extends Exception {

    private static final long serialVersionUID = 6966087718455380850L;

    private final IngenicoRbaWrapperError error;

    public RbaWrapperException(IngenicoRbaWrapperError error) {
        this.error = error;
    }

    public IngenicoRbaWrapperError getError() {
        return error;
    }
}
