package com.printer.poslibrary.bean;

import android.bluetooth.BluetoothDevice;

/** A printer on classic Bluetooth (SPP). */
public class BluetoothEdrConfigBean {
    public BluetoothDevice mBluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.mBluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        return "Bluetooth " + mBluetoothDevice.getAddress();
    }
}
