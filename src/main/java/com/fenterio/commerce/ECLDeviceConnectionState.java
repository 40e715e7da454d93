package com.fenterio.commerce;

public enum ECLDeviceConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED, UNKNOWN, UNSET;
}
