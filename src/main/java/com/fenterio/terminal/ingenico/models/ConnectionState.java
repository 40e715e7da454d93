package com.fenterio.terminal.ingenico.models;

public enum ConnectionState { //GEN
    CONNECTED, DISCONNECTED, DISCONNECTED_UPDATING;
}
