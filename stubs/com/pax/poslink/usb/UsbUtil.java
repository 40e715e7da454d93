package com.pax.poslink.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/** Stand-in for the PAX POSLink SDK's USB helper (no registry serves the SDK): the first attached USB device. */
public class UsbUtil {
    public static UsbDevice getDevice(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList().isEmpty()) return null;
        return manager.getDeviceList().values().iterator().next();
    }

    /** Asks for permission to the device when it lacks it; true when it already has it. */
    public static boolean requestUSBPermissionIfNeed(Context context) {
        UsbDevice device = getDevice(context);
        if (device == null) return false;
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager.hasPermission(device)) return true;
        manager.requestPermission(device, android.app.PendingIntent.getBroadcast(context, 0,
                new android.content.Intent("com.pax.poslink.USB_PERMISSION"), android.app.PendingIntent.FLAG_IMMUTABLE));
        return false;
    }
}
