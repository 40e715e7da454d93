package com.fenterio.terminal.ingenico;

/**
 * Something that hands itself to the visitor method for its own kind.
 */
public interface ResponseHandler {
    void handle(ResponseVisitor visitor);
}
