package com.fenterio.terminal.ingenico;

/**
 * A reader status value as the reader reports it.
 */
public enum IngenicoCardReaderConnectionIndicator {
    UNSET, UNKNOWN, DISCONNECTED, CONNECTING, CONNECTED
}
