package com.elo.device;

import android.content.Context;
import android.os.Build;

import com.elo.device.exceptions.UnsupportedEloPlatform;
import com.elo.device.inventory.Inventory;
import com.elo.device.peripherals.BarCodeReader;
import com.elo.device.peripherals.CFD;

/**
 * Stand-in for the Elo device SDK (no registry serves it; the device is not rebuilt). On a device
 * whose manufacturer is not Elo it throws UnsupportedEloPlatform, as the SDK does off Elo
 * hardware; on an Elo it answers one barcode reader and one customer display.
 */
public class DeviceManager {
    private static DeviceManager instance;
    private final BarCodeReader barCodeReader = new BarCodeReader();
    private final CFD cfd = new CFD();

    public static synchronized DeviceManager getInstance(Context context) {
        requireElo();
        if (instance == null) instance = new DeviceManager();
        return instance;
    }

    public static Inventory getInventory(Context context) {
        requireElo();
        return new Inventory();
    }

    public BarCodeReader getBarCodeReader() {
        return barCodeReader;
    }

    public CFD getCfd() {
        return cfd;
    }

    private static void requireElo() {
        if (!"Elo".equalsIgnoreCase(Build.MANUFACTURER)) throw new UnsupportedEloPlatform(Build.MANUFACTURER + " is not an Elo device");
    }
}
