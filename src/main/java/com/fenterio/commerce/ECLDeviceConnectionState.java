package com.fenterio.commerce;

public enum ECLDeviceConnectionState { //GEN
    CONNECTED, CONNECTING, DISCONNECTED, UNKNOWN, UNSET;
}
