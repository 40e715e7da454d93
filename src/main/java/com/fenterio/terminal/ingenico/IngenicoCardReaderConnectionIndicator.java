package com.fenterio.terminal.ingenico;

public enum IngenicoCardReaderConnectionIndicator {
    UNSET, DISCONNECTED, CONNECTING, CONNECTED; //GEN
}
