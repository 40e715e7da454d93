package com.torsabex.quanticpos.utils.usbSerialForAndroid.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/** Finds the driver for a USB device from a probe table. */
public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    /** The FTDI serial chips (vendor 0x0403) that scales and serial devices use. */
    public static UsbSerialProber getDefaultProber() {
        ProbeTable table = new ProbeTable();
        for (int product : new int[]{0x6001, 0x6010, 0x6011, 0x6014, 0x6015}) {
            table.addProduct(0x0403, product, FtdiSerialDriver.class);
        }
        return new UsbSerialProber(table);
    }

    /** The drivers of every attached device that the probe table knows. */
    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        if (usbManager == null) return drivers;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) drivers.add(driver);
        }
        return drivers;
    }

    /** A driver for the device, or null when none is known for it. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device == null) return null;
        Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device);
        if (driverClass == null) return null;
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (Exception e) {
            return null;
        }
    }
}
