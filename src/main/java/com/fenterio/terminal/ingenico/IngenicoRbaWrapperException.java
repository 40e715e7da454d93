package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * A wrapper operation failed; the wrapper error says how, when it is known.
 */
public class IngenicoRbaWrapperException extends RuntimeException {
    private final IngenicoRbaWrapperError error;

    public IngenicoRbaWrapperException(String message) {
        this(message, IngenicoRbaWrapperError.GeneralError.GeneralError);
    }

    public IngenicoRbaWrapperException(String message, IngenicoRbaWrapperError error) {
        super(message);
        this.error = error;
    }

    public IngenicoRbaWrapperError getError() {
        return error;
    }
}
