package com.fenterio.commerce;

import java.util.EnumSet;

public enum ECLDeviceConnectionType {
    WIRED, WIRELESS;
    public static EnumSet enumSetForAll() { return null; } //GEN??
}
