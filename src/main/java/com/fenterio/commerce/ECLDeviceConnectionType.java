package com.fenterio.commerce;

import java.util.EnumSet;

/** How a device is attached: by wire (USB, serial, audio jack) or wirelessly (Bluetooth, network). */
public enum ECLDeviceConnectionType {
    WIRED, WIRELESS;

    public static EnumSet<ECLDeviceConnectionType> enumSetForAll() {
        return EnumSet.allOf(ECLDeviceConnectionType.class);
    }
}
