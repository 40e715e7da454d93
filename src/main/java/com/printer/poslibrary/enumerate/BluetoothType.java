package com.printer.poslibrary.enumerate;

/**
 * Type of Bluetooth
 */
public enum BluetoothType {

    /**
     * Regular Bluetooth
     */
    BLUETOOTH_EDR,

    /**
     * Low Energe Bluetooth
     */
    BLUETOOTH_BLE
}
