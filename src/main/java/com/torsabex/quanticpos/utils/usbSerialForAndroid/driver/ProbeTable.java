package com.torsabex.quanticpos.utils.usbSerialForAndroid.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

/** Which driver serves which USB vendor and product IDs. */
public class ProbeTable {
    private final Map<String, Class<? extends UsbSerialDriver>> table = new HashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        table.put(vendorId + ":" + productId, driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return table.get(device.getVendorId() + ":" + device.getProductId());
    }
}
