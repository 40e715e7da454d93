/*
 * Holds the Bluetooth configuration bean passed to its constructor in a public field.
 */
package com.printer.poslibrary.driver.bluetooth;

import com.printer.poslibrary.bean.BluetoothEdrConfigBean;

public class BleDriver {
    public BluetoothEdrConfigBean config;

    public BleDriver(BluetoothEdrConfigBean config) {
        this.config = config;

    }
}
