package com.torsabex.quanticpos.utils.usbSerialForAndroid.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/** A driver for one USB serial device: its ports. */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
