package com.fenterio.terminal.ingenico.models;

public enum ConnectionState {
    CONNECTED, DISCONNECTED, DISCONNECTED_UPDATING;
}
