package com.fenterio.terminal.ingenico;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

public class IngenicoRbaWrapperException extends Exception {
    private IngenicoRbaWrapperError error;
    public IngenicoRbaWrapperError getError() { return error; } //GEN??
    public IngenicoRbaWrapperException(String string0) { } //GEN
    public IngenicoRbaWrapperException(String string0, CommunicationError communicationError) { } //GEN
}
